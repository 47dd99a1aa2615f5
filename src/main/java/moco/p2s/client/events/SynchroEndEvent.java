/*
 * Status event for completion: 100 of 100 for both stages gives 100 percent each.
 */
package moco.p2s.client.events;

public class SynchroEndEvent extends SynchroStatusEvent implements SynchroEvent {

	private static final long serialVersionUID = 3286647181340883693L;

	public SynchroEndEvent() {
		super(100, 100, 100, 100);
	}
}
