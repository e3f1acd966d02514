/*
 * Lists player positions across several sports, each tied to the exact title string sent for it.
 * getServerTitle gives the title of a constant, and getPlayerPositionByServerTitle turns a title
 * back into a constant, so the two must agree title by title.
 */
package com.pelsanix.consumer.core.enumeration;

public enum PlayerPosition {
    
        /**
         * Several titles differ only in spelling, spacing or a hyphen, such as Fullback and Full
         * Back, Full Forward and Full-Forward, or Center and Centre. Each is its own constant, so
         * they are not interchangeable.
         */
        attack ("Attack"),
        attacker ("Attacker"),
        backPocket ("Back Pocket"),
        backRow ("Back Row"),
        center ("Center"),
        centre ("Centre"),
        centreHalfBack ("Centre Half-Back"),
        centreHalfForward ("Centre Half-Forward"),
        cornerBack ("Cornerback"),
        defence ("Defence"),
        defender ("Defender"),
        defensiveEnd ("Defensive End"),
        defensiveTackle ("Defensive Tackle"),
        faceOffSpecialist ("Face Off Specialist"),
        forwardPocket ("Forward Pocket"),
        frontRow ("Front Row"),
        fullback ("Fullback"),
        fullBack ("Full Back"),
        fullForward ("Full Forward"),
        fullForwardAR ("Full-Forward"),
        goalie ("Goalie"),
        goalKeeper ("Goalkeeper"),
        guardAF ("Guard"),
        halfBack ("Half Back"),
        halfBackFlank ("Half-Back Flank"),
        halfForward ("Half Forward"),
        halfForwardFlank ("Half-Forward Flank"),
        halves ("Halves"),
        inner ("Inner"),
        lsm ("LSM"),
        middleLineBacker ("Middle Linebacker"),
        midfield ("Midfield"),
        midfielder ("Midfielder"),
        offensiveTackle ("Offensive Tackle"),
        outHalf ("Out Half"),
        outsideLinebacker ("Outside Linebacker"),
        player ("Player"),
        quarterback ("Quarterback"),
        rover ("Rover"),
        ruckman ("Ruckman"),
        ruckRover ("Ruck Rover"),
        runningBack ("Running Back"),
        safety ("Safety"),
        scrumHalf ("Scrum Half"),
        secondRow ("Second Row"),
        sweeper ("Sweeper"),
        threequarters ("Threequarters"),
        tightEnd ("Tight End"),
        wideReceiver ("Wide Receiver"),
        wing ("Wing");


    /**
     * No two constants share a title, which lets the lookup switch map each title to exactly one
     * constant.
     */
    private String serverTitle;

    PlayerPosition(String title) {
        serverTitle = title;
    }

    /**
     * Returns the string the constant was declared with, which the lookup maps back. For example,
     * fullForwardAR gives Full-Forward, and Full-Forward returns fullForwardAR.
     */
    public String getServerTitle () {
        return serverTitle;
    }

    /**
     * Matching is exact and case-sensitive, so attack, or Attack with a trailing space, does not
     * match Attack. A null value throws NullPointerException, because a switch on a String
     * dereferences it.
     */
    public static PlayerPosition getPlayerPositionByServerTitle (String value) {

        // Every constant has a case here that mirrors its constructor title. A constant added
        // without a case can still be created, but its title will come back as frontRow.
        switch (value) {
            case "Attack":
                return attack;

            case "Attacker":
                return attacker;

            case "Back Pocket":
                return backPocket;

            case "Back Row":
                return backRow;

            case "Center":
                return center;

            case "Centre":
                return centre;

            case "Centre Half-Back":
                return centreHalfBack;

            case "Centre Half-Forward":
                return centreHalfForward;

            case "Cornerback":
                return cornerBack;

            case "Defence":
                return defence;

            case "Defender":
                return defender;

            case "Defensive End":
                return defensiveEnd;

            case "Defensive Tackle":
                return defensiveTackle;

            case "Face Off Specialist":
                return faceOffSpecialist;

            case "Forward Pocket":
                return forwardPocket;

            case "Front Row":
                return frontRow;

            // Fullback and Full Back reach different constants, fullback and fullBack, whose names
            // differ only in letter case.
            case "Fullback":
                return fullback;

            case "Full Back":
                return fullBack;

            case "Full Forward":
                return fullForward;

            case "Full-Forward":
                return fullForwardAR;

            case "Goalie":
                return goalie;

            case "Goalkeeper":
                return goalKeeper;

            case "Guard":
                return guardAF;

            case "Half Back":
                return halfBack;

            case "Half-Back Flank":
                return halfBackFlank;

            case "Half Forward":
                return halfForward;

            case "Half-Forward Flank":
                return halfForwardFlank;

            case "Halves":
                return halves;

            case "Inner":
                return inner;

            case "LSM":
                return lsm;

            case "Middle Linebacker":
                return middleLineBacker;

            case "Midfield":
                return midfield;

            case "Midfielder":
                return midfielder;

            case "Offensive Tackle":
                return offensiveTackle;

            case "Out Half":
                return outHalf;

            case "Outside Linebacker":
                return outsideLinebacker;

            case "Player":
                return player;

            case "Quarterback":
                return quarterback;

            case "Rover":
                return rover;

            case "Ruckman":
                return ruckman;

            case "Ruck Rover":
                return ruckRover;

            case "Running Back":
                return runningBack;

            case "Safety":
                return safety;

            case "Scrum Half":
                return scrumHalf;

            case "Second Row":
                return secondRow;

            case "Sweeper":
                return sweeper;

            case "Threequarters":
                return threequarters;

            case "Tight End":
                return tightEnd;

            case "Wide Receiver":
                return wideReceiver;

            case "Wing":
                return wing;
        }
        // Any title without a case, such as Striker or Lock, falls back to frontRow rather than
        // null, so callers cannot tell an unknown title from a real Front Row.
        return frontRow;
    }
}
