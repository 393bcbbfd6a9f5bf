// Stand-in for Play services' Scope: an access scope asked for at sign-in, by name.
package com.google.android.gms.common.api;

public class Scope {
    public final String name;

    public Scope(String name) {
        this.name = name;
    }
}
