/*
 * Holds the sign-in API key, created as a SignInClientKey typed to SignInOptions and
 * DefaultOptions; the static block builds profile and email scopes when the class loads.
 */
package app.signin;

import com.google.android.gms.common.api.Scope;

import app.api.ApiDefinitions;
import app.signin.client.SignInOptions;

/**
 * Used for SignIn
 */
public final class AuthConstants {

    public static final ApiDefinitions.ApiKey<SignInOptions, DefaultOptions> SCOPE_API = new SignInClientKey();

    static {
        new Scope("profile");
        new Scope("email");
    }
}
