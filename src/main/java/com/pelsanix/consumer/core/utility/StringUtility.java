/*
 * Holds string and byte helpers: joining byte arrays, a case-insensitive JSON key lookup,
 * title-casing, splitting camel case, and finding a localised string resource from a prefix plus
 * the lower-cased value. The lookup and JSON helpers catch their own exceptions and return a
 * fallback instead of throwing.
 */
package com.pelsanix.consumer.core.utility;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelsanix.consumer.PelsaNixApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class StringUtility {

    //the prefixes for the string resource lookup reflection
    public static String ABBR_POSITION_PREFIX = "position_abbrv_";
    public static String GENDER_PREFIX = "gender_";
    public static String METRIC_PREFIX = "metric_";
    public static String POSITION_PREFIX = "setting_position_";

    /**
     * The result is array1's bytes followed by array2's.
     */
    public static byte[] appendByteArray(byte[] array1, byte[] array2)  {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
        try {
            outputStream.write( array1 );
            outputStream.write( array2 );
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        return outputStream.toByteArray( );
    }

    /**
     * Returns the value of the first key that matches when both are lower-cased, so "UserId" finds
     * "userid". If no key matches, or the value is not of the requested JsonElement type (the cast
     * throws and is caught), it returns null.
     */
    public static <T> T getIgnoreCase(Class<T> type, JsonObject jsonObject, String key)
    {
        try {
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                if (entry.getKey().toLowerCase().equals(key.toLowerCase())) {
                    return type.cast(entry.getValue());
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return  null;
    }

    public static String toTitleCase(String s) {
        if (s == null) {
            return null;
        }

        boolean capNext = true;
        StringBuilder sb = new StringBuilder(s);

        // Only whitespace starts a new word, so "hELLO wORLD" becomes "Hello World" but "jean-luc"
        // becomes "Jean-luc". Leading whitespace is skipped until the first letter.
        for (int i = 0, len = sb.length(); i < len; i++) {
            char c = sb.charAt(i);
            if (capNext) {
                if ( !Character.isWhitespace(c) ) {
                    sb.setCharAt(i, Character.toTitleCase(c)); // capitalize first character of each word
                    capNext = false;
                }
            } else if (Character.isWhitespace(c)) {
                capNext = true;
            } else {
                sb.setCharAt(i, Character.toLowerCase(c)); // ensure the rest of the word is lowercase
            }
        }

        System.out.println(sb.toString());
        return sb.toString();
    }

    public static String splitCamelCase(String s) {
        // Three zero-width boundaries: an uppercase run before a capitalised word, a
        // lowercase-to-uppercase change, and a letter followed by a non-letter.
        // "parseHTTPResponse2" becomes "parse HTTP Response 2".
        return s.replaceAll(
                String.format("%s|%s|%s",
                        "(?<=[A-Z])(?=[A-Z][a-z])",
                        "(?<=[^A-Z])(?=[A-Z])",
                        "(?<=[A-Za-z])(?=[^A-Za-z])"
                ),
                " "
        );
    }
     
    public static String getStringResourceByName(String value, String prefix) {
        try {
            // The prefix "gender_" with the value "Male" builds the key "gender_male". An unknown
            // key makes getIdentifier return 0 and getString throw, so the original value is
            // returned. A null value also ends in the catch and returns null.
            String key = prefix.concat(value.toLowerCase().replaceAll("/", ""));

            String packageName = PelsaNixApplication.getAppContext().getPackageName();
            int id = PelsaNixApplication.getAppContext().getResources().getIdentifier(key, "string", packageName);
            value = PelsaNixApplication.getAppContext().getString(id);
        } catch (Exception ex) {
            // Ignore all errors that could happen if the string value can't be resolved from the value provided
        }

        return value;
    }


}
