// Stand-in for Google Play services' sign-in client builder; it is only passed along.
package auth;

public final class SignInClientBuilder {
}
