/*
 * Wraps a binder as a RemoteProxy for the remote map delegate interface descriptor, passing 3 to
 * the superclass.
 */
package app.maps.stub;

import android.os.IBinder;

import binder.RemoteProxy;

public final class GoogleMapProxy extends RemoteProxy
	{
		/**
		 * The descriptor must match the remote interface exactly for calls to be accepted.
		 */
		public GoogleMapProxy(IBinder b)
			{super(b, "com.google.android.gms.maps.internal.IGoogleMapDelegate", 3);}
	}
