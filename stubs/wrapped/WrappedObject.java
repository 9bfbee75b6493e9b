// Stand-in for Google Play services' IObjectWrapper: an object passed across a binder.
package wrapped;

import android.os.IInterface;

public interface WrappedObject extends IInterface {
}
