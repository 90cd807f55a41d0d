/** Stand-in for Play services' Api (stubs/): a named handle for an API a GoogleApiClient can use; O is its options type. */
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
