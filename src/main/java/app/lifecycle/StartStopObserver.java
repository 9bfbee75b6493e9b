/*
 * Copies a lifecycle's started state into a shared StartStopHost. ON_START sets the host's started
 * flag, ON_STOP clears it, and any other event leaves the flag unchanged.
 */
package app.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class StartStopObserver implements LifecycleEventObserver
	{
		public final StartStopHost host;

		public StartStopObserver(
			StartStopHost host)
			{this.host = host;
			}

		@Override public final void onStateChanged(
			LifecycleOwner owner,
			Lifecycle.Event event)
			{
				StartStopHost handler = host;
				if (event == Lifecycle.Event.ON_START)
					handler.started = true;
				else if (event == Lifecycle.Event.ON_STOP)
					handler.started = false;
			}
	}
