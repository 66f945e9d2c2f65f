/*
 * Receives a Communicator's outcome: data or failure on its worker thread, and interruption on the
 * thread that called interrupt.
 */
package com.belnovo.icity.application.data;

public interface CommunicatorDelegate {
	// delegates returns
	public void communicatorDataReceived(Communicator c);
	public void communicatorDataNotReceived(Communicator c);
	public void communicatorInterrupted(Communicator c);
}
