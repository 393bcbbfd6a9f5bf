package app.signin;

import app.api.ApiDefinitions;
import app.signin.client.SignInOptions;

/**
 * Key of the sign-in API.
 */
public final class SignInClientKey extends ApiDefinitions.ApiKey<SignInOptions, DefaultOptions> {
}
