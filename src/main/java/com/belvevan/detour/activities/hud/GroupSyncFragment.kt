/*
 * Shows the group-sync screen. When not in a group it shows the local peer's QR code; in a group
 * it lists the local peer plus joined and invited peers, with buttons to scan a friend's code,
 * leave the group or exit. onViewCreated wires up the views and registers on the app bus and the
 * session's notification bus, and onDestroyView undoes both registrations. Each peer-change
 * notification refreshes the footer, the QR frame and the list. The list adapter reads the shared
 * groupPeerIDs list, which reloadPeers rebuilds in place. A scanned code returns through
 * onActivityResult and becomes either an invitation request or a direct invite.
 */
package com.belvevan.detour.activities.hud

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.transition.TransitionManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout

import com.belvevan.detour.R
import com.belvevan.detour.activities.getStatusBarHeight
import com.belvevan.detour.activities.barcodereader.BarcodeCaptureActivity
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.service.EventService
import com.belvevan.detour.sync.SyncService
import com.belvevan.groupkit.PeerInfo
import com.belvevan.groupkit.PeerState
import com.belvevan.groupkit.Session
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.vision.barcode.Barcode
import com.squareup.otto.Subscribe

import kotlinx.android.synthetic.main.fragment_group_sync.*
import kotlinx.android.synthetic.main.peer_list_cell.view.*

class GroupSyncFragment : Fragment() {

    // Implemented by the hosting activity; the exit button is the only caller.
    interface Delegate {
        fun onGroupSyncExitPressed()
    }

    // region Members
    private var syncService: SyncService = SyncService.get()
    // Re-evaluated on each access, so it is null while detached or when the activity does not
    // implement Delegate, and the exit press then does nothing.
    private val delegate get() = (activity as? Delegate)
    // Read once on first use; falls back to 0 when the fragment has no arguments.
    private val tourColor: Int by lazy { arguments?.getInt(TOUR_COLOR_KEY) ?: 0 }
    private val canInvite: Boolean by lazy { arguments?.getBoolean(CAN_INVITE_KEY) ?: false }
    /**
     * [groupPeerListAdapter] is backed by [groupPeerIDs].
     */
    private val groupPeerIDs: MutableList<String> = arrayListOf()
    // The adapter holds this same list instance, so reloadPeers must clear and refill it rather
    // than assign a new list.
    private val groupPeerListAdapter = PeerListAdapter(groupPeerIDs)
    // endregion

    // region Lifecycle Overrides
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_group_sync, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setUpGroupList already calls reloadPeers; the second call at the end runs after bus
        // registration, so the list reflects the current session.
        setUpTitleBar()
        updateQRImage()
        setUpAddAFriendButton()
        setUpGroupList()
        setUpLeaveGroupButton()
        setUpInstructions()

        AppBus.get().register(this)

        exitButton.setOnClickListener { delegate?.onGroupSyncExitPressed() }

        // If the session is null, the safe call skips registration, and this screen then gets no
        // peer-change notifications from the session.
        registerForSessionNotifications()

        reloadPeers()

        updateFooterView()
    }

    override fun onResume() {
        // Logged on every resume, including returns from the barcode scanner, not only the first
        // display.
        EventService.logEvent("sync_group_viewed")
        super.onResume()
    }

    private fun setUpInstructions() {
        groupSyncInstructions.text = if (canInvite) {
            getString(R.string.form_group_instructions)
        } else {
            getString(R.string.join_group_instructions)
        }
    }

    override fun onDestroyView() {
        AppBus.get().unregister(this)
        unregisterFromSessionNotifications()
        super.onDestroyView()
    }
    // endregion

    // region UI Helpers
    private fun updateFooterView() {
        // Animates the leave button appearing or collapsing within the footer.
        TransitionManager.beginDelayedTransition(groupSyncButtonRoot)
        leave_group_button.visibility = if (getIsInGroup()) View.VISIBLE else View.GONE
        groupSyncButtonRoot.requestLayout()
    }

    private fun setUpGroupList() {
        group_peer_list.adapter = groupPeerListAdapter
        reloadPeers()
    }

    private fun setUpLeaveGroupButton() {
        leave_group_button.setOnClickListener {
            leaveGroup()
        }
    }

    private fun leaveGroup() {
        // Nothing on screen changes here; the screen refreshes only when a peer-change
        // notification arrives.
        syncService.leaveGroup()
    }

    private fun setUpAddAFriendButton() {
        if (canInvite) {
            group_sync_add_a_friend.setOnClickListener {
                val intent = Intent()
                // The result comes back in onActivityResult, matched by RC_BARCODE_CAPTURE.
                intent.setClass(activity, BarcodeCaptureActivity::class.java)
                intent.putExtra("AutoFocus", true)
                intent.putExtra("UseFlash", false)
                startActivityForResult(intent, RC_BARCODE_CAPTURE)
            }
            // mutate() gives this view its own drawable state, so setting the colour does not tint
            // other views sharing the same background.
            group_sync_add_a_friend.background.mutate()
            // Assumes the layout's background is a GradientDrawable; any other type throws here.
            val bgShape = group_sync_add_a_friend.background as GradientDrawable
            bgShape.setColor(tourColor)
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            group_sync_add_a_friend_root.visibility = View.INVISIBLE
        }
    }

    private fun updateQRImage() {
        // Also called from notifications, which can arrive when no view exists; the synthetic view
        // lookups below need one.
        view ?: return
        if (getIsInGroup()) {
            group_sync_qr_frame.visibility = View.GONE
        } else {
            val info = syncService.localPeerInfo()
            // The peer info is drawn as a 500 by 500 pixel bitmap.
            val bitmap = info.createBitmap(500, 500)
            val drawable = BitmapDrawable(resources, bitmap)
            group_sync_qr_image.setImageDrawable(drawable)
            group_sync_qr_frame.visibility = View.VISIBLE
            group_sync_your_name.text = info.displayName
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun registerForSessionNotifications() {
        syncService.session?.notificationBus?.register(this)
    }

    private fun unregisterFromSessionNotifications() {
        syncService.session?.notificationBus?.unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    val barcode = data.getParcelableExtra<Barcode>("Barcode")
                    Log.d("Detour", "Barcode read: " + barcode.displayValue)
                    // Strings that fail validation give null, so an unrelated barcode is logged
                    // and then ignored.
                    val peerInfo = if (PeerInfo.isValidQRString(barcode.displayValue)) PeerInfo.fromQRString(barcode.displayValue) else null
                    if (peerInfo != null) {
                        // A follower asks for an invitation. Otherwise the peer is added to the
                        // session first, so it exists there before the invitation is sent.
                        if (syncService.isFollower) {
                            syncService.requestInvitationForPeerInfo(peerInfo, true)
                        } else {
                            syncService.session.addPeer(peerInfo.peerId, peerInfo.displayName, peerInfo.discoveryInfo)
                            syncService.sendInvitationToPeer(peerInfo.peerId, true)
                        }
                    }
                } else {
                    Log.d("Detour", "No barcode captured, intent data is null")
                }
            } else {
                // Any non-success result code is turned into readable text and logged; the user
                // sees nothing.
                val errorString = String.format(getString(R.string.barcode_error),
                        CommonStatusCodes.getStatusCodeString(resultCode))
                Log.e("Detour", errorString)
            }
        } else {
            // Other request codes are passed to the superclass.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
    // endregion

    // region Event Handlers

    private fun setUpTitleBar() {
        // Falls back to 0 when the fragment is detached.
        val statusBarHeight = activity?.getStatusBarHeight() ?: 0
        // If the title bar's params are not LinearLayout params, the margin stays unchanged.
        val params = group_sync_title_bar.layoutParams as? LinearLayout.LayoutParams
        params?.topMargin = statusBarHeight
    }

    // Otto calls this for each PeerDidChangeNotification posted on a bus this fragment is
    // registered with.
    @Subscribe
    fun onPeerDidChangeNotification(notification: Session.PeerDidChangeNotification) {
        updateFooterView()
        updateQRImage()
        reloadPeers()
    }

    private fun reloadPeers() {
        if (getIsInGroup()) {
            val session = syncService.session
            // The list is rebuilt as joined then invited peers, sorted together, with the local
            // peer put at index 0. Example: joined [c, a] and invited [b] become [a, b, c], then
            // [local, a, b, c].
            this.groupPeerIDs.clear()
            this.groupPeerIDs.addAll(session.getPeersWithState(PeerState.Joined))
            this.groupPeerIDs.addAll(session.getPeersWithState(PeerState.Invited))
            groupPeerIDs.sort()
            this.groupPeerIDs.add(0, session.localPeerId) // Insert local peer id, so it's at the top of the list

            // Safe calls because this also runs from notifications when the view may be gone.
            group_sync_group_frame?.visibility = View.VISIBLE
            groupSyncInstructions?.visibility = View.INVISIBLE
        } else {
            this.groupPeerIDs.clear()
            group_sync_group_frame?.visibility = View.INVISIBLE
            groupSyncInstructions?.visibility = View.VISIBLE
        }

        // Needed after every in-place change so the ListView does not keep stale rows or counts.
        this.groupPeerListAdapter.notifyDataSetChanged()
    }
    // endregion

    // region Private Helpers
    private fun getIsInGroup(): Boolean {
        // In a group means at least one joined or one invited peer; for example, 0 joined and 1
        // invited gives true.
        val joinedCount = syncService.joinedPeerCount
        val invitedCount = syncService.session.getPeersWithState(PeerState.Invited).size
        return joinedCount > 0 || invitedCount > 0
    }
    // endregion

    // region Constants
    companion object {
        private const val TOUR_COLOR_KEY: String = "TOUR_COLOR"
        private const val CAN_INVITE_KEY: String = "CAN_INVITE"
        /**
         * Request code that ties the scanner result back to this fragment.
         */
        private const val RC_BARCODE_CAPTURE: Int = 9001

        /**
         * Arguments are stored in a Bundle, and the lazy properties read them back.
         */
        fun newInstance(tourColor: Int, canInvite: Boolean): GroupSyncFragment {
            val fragment = GroupSyncFragment()
            val args = Bundle()
            args.putInt(TOUR_COLOR_KEY, tourColor)
            args.putBoolean(CAN_INVITE_KEY, canInvite)
            fragment.arguments = args
            return fragment
        }
    }
    // endregion

    // region Helper Classes
    inner class PeerListAdapter(val peerIds: MutableList<String>) : BaseAdapter() {
        override fun getCount() = this.peerIds.size
        override fun getItem(position: Int) = peerIds[position]
        /**
         * Derived from the peer ID string, so the same peer keeps the same ID across reloads.
         */
        override fun getItemId(position: Int) = peerIds[position].hashCode().toLong()
        override fun getView(position: Int, existingView: View?, parent: ViewGroup): View {
            // Reuses a recycled cell when one is given, so every setter below must set both the
            // shown and the hidden state.
            val view = existingView ?: LayoutInflater.from(parent.context).inflate(R.layout.peer_list_cell, parent, false)
            val peerId = getItem(position)
            // With no session the cell is returned without binding.
            val session = syncService.session ?: return view
            setUpDisplayName(view, peerId, session)
            setUpRemovePeerButton(view, peerId, session)
            setUpStatusIcon(view, peerId, session)
            setUpLeaderLabel(view, peerId, session)
            return view
        }

        private fun setUpLeaderLabel(view: View, peerID: String, session: Session) {
            // Only the row whose ID matches the session's leader shows the label.
            if (peerID == session.leaderId) {
                view.leaderTextView.visibility = View.VISIBLE
            } else {
                view.leaderTextView.visibility = View.GONE
            }
        }

        private fun setUpDisplayName(view: View, peerID: String, session: Session) {
            if (isPeerMe(peerID, session)) {
                view.peer_display_name.text = resources.getString(R.string.group_sync_you)
            } else {
                view.peer_display_name.text = session.getPeerDisplayName(peerID)
            }
        }

        private fun isPeerMe(peerID: String, session: Session): Boolean {
            return session.localPeerId == peerID
        }

        private fun setUpRemovePeerButton(view: View, peerID: String, session: Session) {
            // The remove action appears only when the local device leads the group, and never on
            // its own row.
            if (!session.isLeader || session.localPeerId == peerID) {
                view.removeFromGroupButton.visibility = View.GONE
                view.isClickable = false
            } else {
                view.removeFromGroupButton.visibility = View.VISIBLE
                view.setOnClickListener {
                    // The peer's state is checked at click time, so a peer that joined after the
                    // row was bound is removed rather than having its invitation cancelled.
                    if (session.getPeerState(peerID) == PeerState.Joined) {
                        session.removePeer(peerID)
                    } else {
                        session.cancelInvitation(peerID)
                    }
                }
                view.isClickable = true
            }
        }

        private fun setUpStatusIcon(view: View, peerID: String, session: Session) {
            var iconAlpha: Float
            var spinnerAlpha: Float
            if (isPeerMe(peerID, session)) {
                iconAlpha = 1f
                spinnerAlpha = 0f
                view.peer_status_icon.setImageResource(R.drawable.group_synced_you)
            } else if (session.getPeerState(peerID) == PeerState.Joined) {
                iconAlpha = 1f
                spinnerAlpha = 0f
                view.peer_status_icon.setImageResource(R.drawable.group_synced)
            } else {
                // Any peer that is not local and not joined, such as an invited one, shows the
                // spinner; the icon keeps its last image but is faded to transparent.
                iconAlpha = 0f
                spinnerAlpha = 1f
            }
            view.peer_status_icon.animate().alpha(iconAlpha)
            // The icon fades at once, while the spinner waits 500 ms before its fade starts.
            view.invitation_spinner.animate().alpha(spinnerAlpha).setStartDelay(500).start()
        }
    }
    // endregion
}
