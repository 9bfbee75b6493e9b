// Stand-in for GoogleApiAvailability; its instance is only passed along.
package availability;

public final class ApiAvailability {
  public static final ApiAvailability instance = new ApiAvailability();
}
