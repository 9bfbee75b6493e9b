// Stand-in for Google Play services' SignInOptions; the default options are only passed along.
package signin;

public final class SignInOptions {
  /**
   * Carries no settings, unlike Play services' SignInOptions.
   */
  public static final SignInOptions defaultOptions = new SignInOptions();
}
