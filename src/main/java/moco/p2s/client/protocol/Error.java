/*
 * Singleton protocol whose id and action are both "error" and whose run does nothing.
 */
package moco.p2s.client.protocol;

public final class Error extends SuperProtocol {

	public final static Error INSTANCE = new Error();

	private Error() {
		this.action = "error";
	}

	@Override
	public String getProtocolId() {
		return "error";
	}

	@Override
	public void run() {
	}

}
