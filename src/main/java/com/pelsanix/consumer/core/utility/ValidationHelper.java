/*
 * Checks the length and format of user-entered strings. Each method returns false as soon as one
 * rule fails.
 */
package com.pelsanix.consumer.core.utility;

import android.text.TextUtils;
import android.util.Patterns;

public class ValidationHelper {

    public static boolean isEmailValid(String email) {

          // The pattern is checked before the length. Addresses longer than 254 characters fail
          // even when they match the pattern.
          if(!Patterns.EMAIL_ADDRESS.matcher(email).matches() || email.length() > 254){
            return false;
        }
        return true;
    }

    public static boolean isPasswordValid(String password) {
          // TextUtils.isEmpty covers null, so a null password returns false. Lengths from 6 to 20
          // inclusive pass.
          if(TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
            return false;
        }

        return true;
    }

    public static boolean isNameValid(String firstname) {
          // isEmpty is called directly, so a null name throws. Lengths from 1 to 50 pass, and
          // whitespace counts.
          if(firstname.isEmpty() || firstname.length() < 1 || firstname.length() > 50)
        {
            return false;
        } else return true;
    }

    public static boolean isDisplayNameValid(String displayname) {
        // Lengths from 1 to 20 pass. A null name throws here too.
        if(displayname.isEmpty() || displayname.length() < 1 || displayname.length() > 20)
        {
            return false;
        } else return true;
    }
}
