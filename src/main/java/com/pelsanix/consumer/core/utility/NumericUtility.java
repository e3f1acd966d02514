package com.pelsanix.consumer.core.utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.inject.Singleton;

@Singleton
public class NumericUtility {

    /*
     * Converts one int from one set to another e.g base16 to base10
     */
    public static int changeSet(int number, int base) {
        // Reads the decimal digits of number as if written in base, e.g. changeSet(10, 16) returns
        // 16; digits not valid in that base throw NumberFormatException.
        return Integer.valueOf(String.valueOf(number), base);
    }

    /*
     * Estimates the number of sms messages required to split a message
     */
    public static int estimateMessageCount(int length) {
        // Zero or negative length gives 0.
        int numberOfSMSMessages = 0;
        if(length > 0) {
            Double doubleMessageLength = new Double(length);
            // Example: length 300 gives 300/1.5+0.5 = 200.5, truncated to 200; the +0.5 rounds to
            // the nearest value.
            doubleMessageLength = doubleMessageLength / 1.5 + 0.5;
            int messageLength = doubleMessageLength.intValue();

            Double doubleNumberInPlan = new Double(messageLength);
            doubleNumberInPlan = doubleNumberInPlan / 100 + 0.5;
            int numberInPlan = doubleNumberInPlan.intValue();

            // 200/100+0.5 = 2.5 truncates to 2, giving 210; lengths under about 75 round to 0 and
            // return 0.
            numberOfSMSMessages = 105 * numberInPlan;
        }

        return numberOfSMSMessages;
    }

    /*
     * if precision isn't known, determine it from the value
     * see getRoundedFormattedValue(double d, int precision) method
     */
    public static String getRoundedFormattedValue(double d) {
        return getRoundedFormattedValue(d, getPrecision(d));
    }

    public static String getRoundedFormattedValue(double d, int precision) {
        // Precision 0 is not honoured as "no decimals"; it is replaced by the magnitude-based
        // precision.
        if (precision == 0) {
            //this means that the formatted string will decide how many decimal place details to show
            precision = getPrecision(d);
        }

        try {
            String result = String.format(Locale.US, "%." + precision + "f", d);

            //no extra decimal if there's only .00
            if (!result.contains("."))
                return result;

            //use the regex to remove zeros
            return result.replaceAll("\\.?0*$", "");
        } catch(Exception ex) {
            return Double.toString(d);
        }
    }

    /*
     * Formats double values to string to remove
     * the un-needed characters such as commas on
     * large values
     */
    public static String getFormattedValue(double d) {
        try {
            DecimalFormat df = new DecimalFormat();
            df.setDecimalSeparatorAlwaysShown(false);
            // US symbols, as in getRoundedFormattedValue: the comma is only ever the grouping
            // separator removed here, and the decimal separator stays a point.
            df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            return String.valueOf(df.format(d)).replaceAll(",","");
        } catch(Exception ex) {
            return Double.toString(d);
        }
    }

    /*
     * Rounds a value to the given number of decimal places
     */
    public static double round(double value, int places) {
        // Cast to int overflows for places above 9.
        int multiplier = (int) Math.pow(10, places);
        return (double) Math.round(value * multiplier) / multiplier;
    }

    public static int getMinutesFromMillis(long millis){
        // The division is done on the long, so durations beyond the int range of milliseconds
        // still give their minutes.
        return (int)(millis / 60000);
    }

    //removes the unwanted negatives as well as signed bytes
    public static int UInt(byte b) { return b & 0xff; }

    public static long getMillisFromMinutes(int minutes) {
        // The multiplication is done in long, so large minute counts do not overflow.
        return minutes * 60000L;
    }

    /*
     * Returns the preferred number of decimal places based on the size of the number
     */
    public static int getPrecision(double value) {
        // 100 and above shows 0 places, 10 to below 100 shows 1, everything else including
        // negatives shows 2.
        if ( value >= 100 ) {
            return 0;
        }
        if ( value >= 10 ) {
            return 1;
        }
        return 2;
    }


    public static double roundDown(double value, double precision)
    {
        // precision is a scale factor, not a number of places: roundDown(1.239, 100) gives 1.23.
        // The long cast truncates toward zero, so negatives round up.
        return ((long)(value * precision))/precision;
    }

}
