/*
 * Marker interface that adds no members to ApiDefinitions.ApiSpec.
 */
package app.signin;

import app.api.ApiDefinitions;

public interface SignInApi extends ApiDefinitions.ApiSpec {

}
