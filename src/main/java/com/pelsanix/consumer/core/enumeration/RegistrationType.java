/*
 * Maps registration type codes 1 (manual), 3 (Google) and 4 (Facebook) to constants and back.
 */
package com.pelsanix.consumer.core.enumeration;

public enum RegistrationType {

    MANUAL(1),
    GOOGLE(3),
    FACEBOOK(4);

    private int registrationType;

    RegistrationType(int type) {
        registrationType = type;
    }

    public int getRegistrationType() {
        return registrationType;
    }

    /**
     * Code 2 has no constant. It and every other unmatched code, such as 0, map to MANUAL, so
     * reading back through getRegistrationType gives 1.
     */
    public static RegistrationType getTypeFromInt(int input) {
        RegistrationType returnType;
        switch (input) {
            case 1:
                returnType = MANUAL;
                break;
            case 3:
                returnType = GOOGLE;
                break;
            case 4:
                returnType = FACEBOOK;
                break;
            default:
                returnType = MANUAL;
                break;
        }
        return returnType;
    }
}
