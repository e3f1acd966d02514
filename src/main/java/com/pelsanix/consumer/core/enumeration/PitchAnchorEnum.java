/*
 * Names the eight anchor points of a pitch, four corners numbered 0 to 3 and four sides numbered 4
 * to 7. rawValue and getByInt convert between these numbers and the constants.
 */
package com.pelsanix.consumer.core.enumeration;

public enum PitchAnchorEnum {
    cornerBottomRight(0),
    cornerBottomLeft(1),
    cornerTopLeft(2),
    cornerTopRight(3),
    sideBottom(4),
    sideLeft(5),
    sideTop(6),
    sideRight(7);

    private int pitchAnchor;

    PitchAnchorEnum(int result) {
        pitchAnchor = result;
    }

    public int rawValue() {
        return pitchAnchor;
    }

    /**
     * 0 has no case of its own. It reaches cornerBottomRight through the default, as do
     * out-of-range values such as -1 or 8, so the result is never null.
     */
    public static PitchAnchorEnum getByInt(int value) {
        PitchAnchorEnum anchor;
        switch(value) {
            case 1:
                anchor = cornerBottomLeft;
                break;
            case 2:
                anchor = cornerTopLeft;
                break;
            case 3:
                anchor = cornerTopRight;
                break;
            case 4:
                anchor = sideBottom;
                break;
            case 5:
                anchor = sideLeft;
                break;
            case 6:
                anchor = sideTop;
                break;
            case 7:
                anchor = sideRight;
                break;
            default:
                anchor = cornerBottomRight;
                break;
        }
        return anchor;
    }
}
