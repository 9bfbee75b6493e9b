// Stand-in for Google Play services' sign-in API holder (its client builder and Api).
package signin;

import api.Api;

import auth.SignInClientBuilder;

import builder.ClientBuilder;

public final class SignInApi {
  public static final SignInClientBuilder clientBuilder = new SignInClientBuilder();
  public static final Api api = new Api(new ClientBuilder());
}
