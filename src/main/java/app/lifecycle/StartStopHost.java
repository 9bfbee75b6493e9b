/*
 * A single public mutable flag; nothing in this class guards or updates it.
 */
package app.lifecycle;

/**
 * Holds whether the owner is between ON_START and ON_STOP; StartStopObserver keeps it current.
 */
public final class StartStopHost
	{
		public boolean started;
	}
