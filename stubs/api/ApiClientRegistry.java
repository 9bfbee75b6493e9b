// Stand-in for GoogleApiClient's static set of all clients.
package api;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class ApiClientRegistry {
  public static final Set clients = Collections.newSetFromMap(new WeakHashMap());
}
