// Stand-in for Google Play services' ConnectionResult; only named as a parameter type.
package u0;

public final class ConnectionStatus {
}
