/*
 * Stand-in for Google Play services' ConnectionResult (play-services-basement), which this machine
 * cannot have: the outcome of connecting a GoogleApiClient.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int statusCode;
    private final String errorMessage;

    public ConnectionResult(int statusCode, String errorMessage) {
        this.statusCode = statusCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + ", message=" + errorMessage + "}";
    }
}
