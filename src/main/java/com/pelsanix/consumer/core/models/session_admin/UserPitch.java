package com.pelsanix.consumer.core.models.session_admin;

import android.support.annotation.NonNull;

import com.pelsanix.consumer.core.models.Tuple;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class UserPitch implements Comparator<UserPitch>, Comparable<UserPitch> {

    /**
     * -1 marks a pitch with no ID yet; defaults describe a 120 by 90 pitch at the origin with no
     * rotation.
     */
    public int pitchID = -1;
    public String title;
    public int length = 120;
    public int width = 90;
    public float rotation = 0;
    public float centreXPosition = 0;
    public float centreYPosition = 0;
    public String url;
    public int pitchTypeID = 1;

    // Returns the four corners of the rotated pitch, followed by the midpoints of its sides
    public List<Tuple<Double, Double>> calculateAnchors() {
        // width and length are halved as doubles, so an odd 91 gives 45.5. With 120 by 90, h
        // is sqrt(45² + 60²) = 75.
        double h = Math.sqrt((width / 2.0) * (width / 2.0) + (length / 2.0) * (length / 2.0));
        // Angle from the centre to a corner, against the width axis; atan2(60, 45) is about 0.927
        // rad.
        double yaw = Math.atan2(length / 2.0, width / 2.0);
        // rotation is taken as radians and offset by a quarter turn.
        double baseAngle = -(Math.PI / 2 - rotation);
        List<Tuple<Double, Double>> anchors = new LinkedList<>();
        double vh = (centreXPosition + Math.cos(baseAngle - yaw) * -h);
        double vi = (centreYPosition + Math.sin(baseAngle - yaw) * -h);
        double vj = (centreXPosition + Math.cos(baseAngle + yaw) * h);
        double vk = (centreYPosition + Math.sin(baseAngle + yaw) * h);
        double vl = (centreXPosition + Math.cos(baseAngle - yaw) * h);
        double vm = (centreYPosition + Math.sin(baseAngle - yaw) * h);
        double vn = (centreXPosition + Math.cos(baseAngle + yaw) * -h);
        double vo = (centreYPosition + Math.sin(baseAngle + yaw) * -h);

        // Corners are added in turn around the rectangle, so each pair below shares a side.
        anchors.add(new Tuple<>(vh, vi));
        anchors.add(new Tuple<>(vj, vk));
        anchors.add(new Tuple<>(vl, vm));
        anchors.add(new Tuple<>(vn, vo));

        // Midpoints follow the corner order, closing from the last corner back to the first.
        anchors.add(new Tuple<>((vh + vj) / 2, (vi + vk) / 2));
        anchors.add(new Tuple<>((vj + vl) / 2, (vk + vm) / 2));
        anchors.add(new Tuple<>((vl + vn) / 2, (vm + vo) / 2));
        anchors.add(new Tuple<>((vn + vh) / 2, (vo + vi) / 2));
        return anchors;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * Orders by title ignoring case; a null title throws.
     */
    @Override
    public int compare(UserPitch pitch, UserPitch pitch2) {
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

    /**
     * Matches compare, so sorting does not agree with equals, which uses the ID.
     */
    @Override
    public int compareTo(@NonNull UserPitch another) {
        return title.compareToIgnoreCase(another.title);
    }
}
