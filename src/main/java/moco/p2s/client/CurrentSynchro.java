package moco.p2s.client;

import moco.p2s.client.events.SynchroEvent;

/**
 * Holds the handler of the running synchro, so protocols can reach it. Only one synchro runs at
 * a time.
 */
public final class CurrentSynchro {

	/**
	 * The client version sent with every request.
	 */
	private static final String VERSION = "1.0";

	private static volatile SynchroHandler current;

	private CurrentSynchro() {
	}

	/**
	 * Null clears it at the end of a synchro.
	 */
	public static void set(SynchroHandler synchroHandler) {
		current = synchroHandler;
	}

	public static SynchroHandler get() {
		return current;
	}

	/**
	 * Does nothing while no synchro runs.
	 */
	public static void fireEvent(SynchroEvent event) {
		SynchroHandler synchroHandler = current;
		if (synchroHandler != null) {
			synchroHandler.fireEvent(event);
		}
	}

	public static String getVersion() {
		return VERSION;
	}
}
