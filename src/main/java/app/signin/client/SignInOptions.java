package app.signin.client;

/**
 * The sign-in client's type, named by the sign-in API key.
 */
public class SignInOptions {
}
