package com.belvevan.groupkit;

/**
 * Delegate for an individual <c>Peer</c> object. This allows a <c>SessionDelegate</c> to observe state
 * changes on the invitation for a <c>Peer</c>, and the changes to state that occur sometime after
 * an invitation is delivered.
 */

public interface PeerDelegate {
	/**
	 * This is an indication that the invitation message was delivered to the peer successfully.
	 * Does not mean that the end-user has seen the message.
	 *
	 * @param peer This peer that was invited.
	 */
	void peerInvitationDelivered(Peer peer);

	/**
	 * This is an indication that a peer has failed to respond to an invitation within sufficient
	 * time to allow a second invitation to be issued.
	 * @param peer
	 */
	void peerInvitationExpired(Peer peer);

	/**
	 * Fired when the state of a peer changes. See <see cref="PeerState"/> for
	 * a description of valid state transitions.
	 * @param peer
	 * @param state
	 */
	void peerDidChangeState(Peer peer, PeerState state);
}
