// Stand-in for the Facebook SDK's LoginBehavior: how the login screen is shown (the stand-in shows one screen either way).
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    WEB_ONLY
}
