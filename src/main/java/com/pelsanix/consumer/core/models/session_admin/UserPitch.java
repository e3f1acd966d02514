/*
 * Describes a pitch rectangle by its size, centre and rotation, and computes the positions of its
 * corners and edge midpoints from those values. Equality and hashing use pitchID only, while
 * compare and compareTo order by title, ignoring case. So two pitches with the same title but
 * different IDs compare as 0 yet are not equal.
 */
package com.pelsanix.consumer.core.models.session_admin;

import android.support.annotation.NonNull;

import com.pelsanix.consumer.core.models.Tuple;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class UserPitch implements Comparator<UserPitch>, Comparable<UserPitch> {

    public int pitchID = -1;
    public String title;
    /**
     * The defaults give a 120 by 90 pitch centred at the origin, with no rotation and pitchTypeID
     * 1.
     */
    public int length = 120;
    public int width = 90;
    public float rotation = 0;
    public float centreXPosition = 0;
    public float centreYPosition = 0;
    public String url;
    public int pitchTypeID = 1;

    // Returns the four corners of the rotated pitch, followed by the midpoints of its sides, in
    // PitchAnchorEnum order
    public List<Tuple<Double, Double>> calculateAnchors() {
        // width and length are halved as doubles, so an odd 91 gives 45.5. With 120 by 90, the half
        // diagonal is sqrt(45² + 60²) = 75.
        double halfDiagonal = Math.sqrt((width / 2.0) * (width / 2.0) + (length / 2.0) * (length / 2.0));
        // yaw is the diagonal's angle from the width axis; for 120 by 90, atan2(60, 45) has cos
        // 0.6 and sin 0.8.
        double yaw = Math.atan2(length / 2.0, width / 2.0);
        // rotation is combined with π, so it is read as radians; at rotation 0, baseAngle is -π/2.
        double baseAngle = -(Math.PI / 2 - rotation);
        List<Tuple<Double, Double>> anchors = new LinkedList<>();
        // Each corner is the centre plus or minus the half diagonal along baseAngle ± yaw, so
        // opposite corners mirror through the centre. At rotation 0, centre 0 and 120 by 90, the
        // corners are bottom right (60, 45), bottom left (60, -45), top left (-60, -45) and top
        // right (-60, 45).
        double bottomRightX = (centreXPosition + Math.cos(baseAngle - yaw) * -halfDiagonal);
        double bottomRightY = (centreYPosition + Math.sin(baseAngle - yaw) * -halfDiagonal);
        double bottomLeftX = (centreXPosition + Math.cos(baseAngle + yaw) * halfDiagonal);
        double bottomLeftY = (centreYPosition + Math.sin(baseAngle + yaw) * halfDiagonal);
        double topLeftX = (centreXPosition + Math.cos(baseAngle - yaw) * halfDiagonal);
        double topLeftY = (centreYPosition + Math.sin(baseAngle - yaw) * halfDiagonal);
        double topRightX = (centreXPosition + Math.cos(baseAngle + yaw) * -halfDiagonal);
        double topRightY = (centreYPosition + Math.sin(baseAngle + yaw) * -halfDiagonal);

        anchors.add(new Tuple<>(bottomRightX, bottomRightY));
        anchors.add(new Tuple<>(bottomLeftX, bottomLeftY));
        anchors.add(new Tuple<>(topLeftX, topLeftY));
        anchors.add(new Tuple<>(topRightX, topRightY));

        // Each midpoint averages two neighbouring corners; in that example the first is (60, 0).
        anchors.add(new Tuple<>((bottomRightX + bottomLeftX) / 2, (bottomRightY + bottomLeftY) / 2));
        anchors.add(new Tuple<>((bottomLeftX + topLeftX) / 2, (bottomLeftY + topLeftY) / 2));
        anchors.add(new Tuple<>((topLeftX + topRightX) / 2, (topLeftY + topRightY) / 2));
        anchors.add(new Tuple<>((topRightX + bottomRightX) / 2, (topRightY + bottomRightY) / 2));
        return anchors;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public int compare(UserPitch pitch, UserPitch pitch2) {
        // A null title on either pitch throws NullPointerException here and in compareTo.
        return pitch.title.compareToIgnoreCase(pitch2.title);
    }

    /**
     * Only pitchID is compared, so two unsaved pitches at -1 are equal; hashCode agrees.
     */
    @Override
    public boolean equals(Object another) {
        // Compares only the ID
        return another instanceof UserPitch && ((UserPitch) another).pitchID == this.pitchID;

    }

    @Override
    public int hashCode() {
        return pitchID;
    }

    @Override
    public int compareTo(@NonNull UserPitch another) {
        return title.compareToIgnoreCase(another.title);
    }
}
