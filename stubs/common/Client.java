// Stand-in for Google Play services' Api.Client; without Play services there is nothing to bind.
package common;

public final class Client {
}
