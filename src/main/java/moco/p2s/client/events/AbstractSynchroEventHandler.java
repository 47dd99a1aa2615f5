/*
 * Drains the event queue of a SynchroHandler and sends each event to the abstract hooks that
 * subclasses implement. pollSynchroEvents empties the queue into a local list while holding the
 * queue's monitor, then handles the events in arrival order.
 */
package moco.p2s.client.events;

import java.util.ArrayList;

import moco.p2s.client.SynchroHandler;

public abstract class AbstractSynchroEventHandler {

	protected SynchroHandler synchro;

	public AbstractSynchroEventHandler(SynchroHandler synchro) {
		this.synchro = synchro;
	}

	public void pollSynchroEvents() {
		handleSynchroEvents(synchro.getEventQueue());
	}

	private void handleSynchroEvents(Fifo<SynchroEvent> fifo) {
		ArrayList<SynchroEvent> events = new ArrayList<SynchroEvent>();

		// Events are copied out first, so the handlers run after the monitor is released and a
		// slow handler does not keep it held.
		synchronized (fifo) {
			while (fifo.hasNext()) {
				SynchroEvent event = fifo.pop();
				events.add(event);
			}
		}

		for (SynchroEvent event : events) {
			handleSynchroEvent(event);
		}
	}

	/**
	 * The message checks form one chain, most specific type first, so an ErrorEvent goes to
	 * handleErrorMessageEvent and then, through the separate check below, also to
	 * handleErrorEvent.
	 */
	protected void handleSynchroEvent(SynchroEvent event) {
		if (event instanceof ErrorMessageEvent) {
			handleErrorMessageEvent((ErrorMessageEvent) event);
		} else if (event instanceof WarningMessageEvent) {
			handleWarningMessageEvent((WarningMessageEvent) event);
		} else if (event instanceof MessageEvent) {
			handleMesssageEvent((MessageEvent) event);
		}
		if (event instanceof SynchroStatusEvent) {
			handleSynchroStatusEvent((SynchroStatusEvent) event);
		}
		if (event instanceof ErrorEvent) {
			handleErrorEvent((ErrorEvent) event);
		}
	}

	protected abstract void handleErrorEvent(ErrorEvent event);

	protected abstract void handleErrorMessageEvent(ErrorMessageEvent event);

	protected abstract void handleMesssageEvent(MessageEvent event);

	protected abstract void handleSynchroStatusEvent(SynchroStatusEvent event);

	protected abstract void handleWarningMessageEvent(WarningMessageEvent event);
}
