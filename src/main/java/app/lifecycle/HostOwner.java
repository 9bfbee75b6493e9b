package app.lifecycle;

import androidx.lifecycle.LifecycleOwner;

/**
 * Lifecycle owner that provides a StartStopHost.
 */
public interface HostOwner extends LifecycleOwner
{
	/**
	 * This host's started flag can be kept in step with ON_START and ON_STOP by a
	 * StartStopObserver.
	 */
	StartStopHost getHost();
}
