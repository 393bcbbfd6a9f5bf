// Stand-in for Google Play Billing's obfuscated result type (f_2): its response code is field a.
package com.android.billingclient.api;

public class f_2 {
    public int a;
}
