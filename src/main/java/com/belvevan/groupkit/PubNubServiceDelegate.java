package com.belvevan.groupkit;

/**
 * The delegate is informed when a new message is received. It is assumed that only one
 * subscriber can watch a <c>PubNubService</c> object at a time.
 */
interface PubNubServiceDelegate {
	/**
	 * The returned value becomes the error in the reply. DuplicateMessage suppresses the reply
	 * altogether.
	 */
	SessionError pubNubServiceDidReceiveMessage(PubNubService service, Message message);
}
