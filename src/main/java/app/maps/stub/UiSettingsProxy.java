/*
 * Wraps a binder as a RemoteProxy for the IUiSettingsDelegate descriptor, with constant 3.
 */
package app.maps.stub;

import android.os.IBinder;

import binder.RemoteProxy;

public final class UiSettingsProxy extends RemoteProxy
	{
		public UiSettingsProxy(IBinder b)
			{super(b, "com.google.android.gms.maps.internal.IUiSettingsDelegate", 3);}
	}
