/*
 * Stand-in for Google Play services' Api (play-services-base): names an API a GoogleApiClient is
 * built with (here only LocationServices.API).
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    public interface ApiOptions {
        interface NoOptions extends ApiOptions {
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
