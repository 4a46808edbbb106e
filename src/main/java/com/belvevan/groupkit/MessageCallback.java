package com.belvevan.groupkit;

/**
 * Called when a message that was sent to a peer is delivered or encounters an error.
 */

public interface MessageCallback {
	/**
	 * messageId matches getMessageId of the message that was sent.
	 */
	void onComplete(String messageId, SessionError sessionError);
}
