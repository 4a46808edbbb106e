/*
 * Shows a prompt to join or decline a peer's group sync invitation, and accepts only once the
 * invited tour revision is stored locally. On create it starts the revision download if needed,
 * shows the invitation dialog and registers on StoreBus. Join sets joinClicked, and each
 * DidStoreRevision event checks again, so acceptance happens whichever of the two finishes last.
 * joinClicked is kept in the saved state, so a recreated screen skips the dialog and goes on
 * waiting. Finishing without having accepted sends a decline to SyncService.
 */
package com.belvevan.detour.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.LinearLayout
import com.belvevan.detour.R
import com.belvevan.detour.store.StoreBus
import com.belvevan.detour.store.TourStore
import com.belvevan.detour.sync.SyncService
import com.squareup.otto.Subscribe

class GroupSyncInvitationActivity : AppCompatActivity(), InvitationDialogFragment.Delegate {

    /**
     * These values are read from the extras that launch puts in; starting the activity with no
     * extras makes the !! throw.
     */
    val invitingPeerId by lazy { intent.extras!!.getString(INVITING_PEER_ID_EXTRA) }
    val groupID by lazy { intent.extras!!.getString(GROUP_ID_EXTRA) }
    val tourID by lazy { intent.extras!!.getString(TOUR_ID_EXTRA) }
    val revisionID by lazy { intent.extras!!.getString(REVISION_ID_EXTRA) }
    val isTourOwned by lazy { intent.extras!!.getBoolean(IS_TOUR_OWNED_EXTRA) }
    private var joinClicked = false
    private var invitationAccepted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_sync_invitation)

        // Starts the download before the user answers, so that Join may find the revision already
        // there.
        if (!isRevisionDownloaded()) {
            TourStore.loadTourRevisionWithIdentifier(revisionID, null)
        }

        joinClicked = savedInstanceState?.getBoolean(JOIN_CLICKED_KEY) ?: false
        if (joinClicked) {
            acceptIfReady()
        } else if (supportFragmentManager.findFragmentByTag("INVITATION") == null) {
            InvitationDialogFragment.newInstance(invitingPeerId).show(supportFragmentManager, "INVITATION")
        }

        StoreBus.get().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        StoreBus.get().unregister(this)
        // isFinishing is false for a configuration change, so rotating does not decline; Decline,
        // cancel and back all finish and end up here.
        if (isFinishing && !invitationAccepted) {
            SyncService.get().declineInvitationFromPeer(invitingPeerId)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(JOIN_CLICKED_KEY, joinClicked)
    }

    private fun isRevisionDownloaded() = isRevisionDownloaded(revisionID)

    override fun onJoinClicked() {
        joinClicked = true
        acceptIfReady()
    }

    override fun onDeclineClicked() {
        finish()
    }

    /**
     * When the revision is missing, the spinner fades in after 500 ms and the next
     * DidStoreRevision event calls this again.
     */
    private fun acceptIfReady() {
        if (joinClicked) {
            if (isRevisionDownloaded()) {
                SyncService.get().acceptInvitationFromPeer(invitingPeerId, groupID, tourID, revisionID, isTourOwned)
                // Set before finish so that onDestroy does not also send a decline.
                invitationAccepted = true
                finish()
            } else {
                (findViewById(R.id.downloadSpinner) as LinearLayout).animate().alpha(1f).setStartDelay(500).start()
            }
        }
    }

    /**
     * Runs for every stored revision, not just this one; acceptIfReady filters by revisionID.
     */
    @Subscribe
    fun onTourRevisionUpdated(event: TourStore.TourStoreEvent.DidStoreRevision) {
        acceptIfReady()
    }

    companion object {

        private val JOIN_CLICKED_KEY = "JOIN_CLICKED_KEY"
        internal val INVITING_PEER_ID_EXTRA = "INVITING_PEER_ID_EXTRA"
        internal val GROUP_ID_EXTRA = "GROUP_ID_EXTRA"
        internal val TOUR_ID_EXTRA = "TOUR_ID_EXTRA"
        internal val REVISION_ID_EXTRA = "REVISION_ID_EXTRA"
        internal val IS_TOUR_OWNED_EXTRA = "IS_TOUR_OWNED_EXTRA"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen, and the screen
         * stays out of the recents list.
         */
        fun launch(context: Context, invitingPeerId: String, groupId: String, tourId: String, revisionId: String, isTourOwned: Boolean) {
            val intent = Intent(context, GroupSyncInvitationActivity::class.java)
            intent.action = GroupSyncInvitationActivity::class.java.name
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            intent.putExtra(INVITING_PEER_ID_EXTRA, invitingPeerId)
            intent.putExtra(GROUP_ID_EXTRA, groupId)
            intent.putExtra(TOUR_ID_EXTRA, tourId)
            intent.putExtra(REVISION_ID_EXTRA, revisionId)
            intent.putExtra(IS_TOUR_OWNED_EXTRA, isTourOwned)
            context.startActivity(intent)
        }

        /**
         * A revision counts as downloaded only if it exists and hasContents; an unknown identifier
         * gives false.
         */
        private fun isRevisionDownloaded(revisionId: String): Boolean {
            val revision = TourStore.tourRevisionForIdentifier(revisionId)
            return revision?.hasContents ?: false
        }
    }
}
