package com.pelsanix.consumer.core.webinterface;

public class RestErrors {

    /**
     * Errors the API may return, keyed by their error strings.
     */
    public enum ApiErrors {

        Cancelled("cancelled"),
        ConnectionError("error.connection"),
        CredentialsError("server.error.invalid.credentials"),
        DeviceOwned("server.error.device.owned"),
        EmailInUse("server.error.email.already.used"),
        InternalError("server.error.internal"),
        InvalidIdError("server.error.invalid.id"),
        LoginError("server.error.login.incorrect"),
        NoSessions("no.sessions"),
        ParametersError("server.error.parameters.format"),
        SaveFailed("server.error.save.failed"),
        ServerDeniedError("server.error.access.denied"),
        UnknownError("error.unknown"),
        /**
         * The strings must match the backend's error keys exactly, apart from case; renaming a
         * constant is harmless but changing its string is not.
         */
        VersionError("server.error.invalid.version");

        private String errorString;

        ApiErrors(String errorString) {
            this.errorString = errorString;
        }

        public String errorString() {
            return errorString;
        }

    }


    /**
     * Determines the error which was just received.
     * @param errorString The string representation of the unexpected error.
     * @return The ApiErrors enum value to determine the error.
     */
    public static ApiErrors determineError(String errorString) {

        for(ApiErrors error : ApiErrors.values()) {
            // The match ignores case, so "SERVER.ERROR.LOGIN.INCORRECT" gives LoginError. A null
            // errorString throws NullPointerException here rather than giving UnknownError.
            if(error.errorString().toLowerCase().equals(errorString.toLowerCase())) {
                return error;
            }
        }
        // No known error matched.
        return ApiErrors.UnknownError;

    }

}
