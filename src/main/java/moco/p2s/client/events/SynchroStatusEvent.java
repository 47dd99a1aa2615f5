/*
 * Converts done and total counts for a major and a minor stage into whole percentages once, at
 * construction.
 */
package moco.p2s.client.events;

public class SynchroStatusEvent implements SynchroEvent {

	private static final long serialVersionUID = -9122222571976126430L;
	protected int majorProcess;
	protected int minorProcess;

	public SynchroStatusEvent(int doneMAJOR, int totalMAJOR, int doneMINOR,
			int totalMINOR) {
		if (totalMAJOR < 0 || doneMAJOR < 0) {
			majorProcess = -1;
		} else {
			// A negative count gives -1 and a zero total gives 0; otherwise the float ratio is
			// scaled and truncated, so 1 of 3 gives 33, and done above total is not capped.
			majorProcess = (totalMAJOR == 0) ? 0 : (int) (((float) doneMAJOR / (float) totalMAJOR) * 100.0f);
		}
		if (totalMINOR < 0 || doneMINOR < 0) {
			minorProcess = -1;
		} else {
			minorProcess = (totalMINOR == 0) ? 0 : (int) (((float) doneMINOR / (float) totalMINOR) * 100.0f);
		}
	}

	public int getMajorProcess() {
		return this.majorProcess;
	}

	public int getMinorProcess() {
		return this.minorProcess;
	}

}
