package com.belvevan.groupkit;

/**
 * Represents the current state of a peer.
 *
 * <ul>
 *     <li><c>Available</c> - The peer is available to be invited to the group.</li>
 *     <li><c>Invited</c> - The peer is currently being invited to join the group.</li>
 *     <li><c>Joined</c> - The peer has successfully joined the group and the group may send application-defined
 *     messages to the peer.</li>
 * </ul>
 */

public enum PeerState
{
	/**
	 * The Peer constructor starts every peer here. Peers must reach Available before invite will
	 * act.
	 */
	NotAvailable,  // Peer on local discovery list, but not in gaggle
	Available,  // Peer gaggle list, but not in session
	Invited,    // Peer has been invited to session
	Joined;      // Peer has joined session (leader has information)
}
