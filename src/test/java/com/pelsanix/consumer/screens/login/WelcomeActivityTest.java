/*
 * Checks that the welcome screen's sign-up button and login label each start their screen.
 */
package com.pelsanix.consumer.screens.login;

import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.screens.registration.RegistrationActivity;

import org.junit.Test;

public class WelcomeActivityTest extends JobTest {

    @Test
    public void signUpOpensRegistrationAndLoginOpensLogin() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        welcome.findViewById(R.id.welcomeSignUpButton).performClick();
        follow(welcome, RegistrationActivity.class);
        // The welcome screen is still used after registration was followed, so its login label
        // must keep responding.
        welcome.findViewById(R.id.welcomeLoginLabel).performClick();
        follow(welcome, LoginActivity.class);
    }
}
