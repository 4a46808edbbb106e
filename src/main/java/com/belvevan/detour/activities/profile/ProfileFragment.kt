/*
 * Shows the signed-in user's profile: their name, a referral code that can be copied or shared, a
 * QR code built from the sync service's local peer info, and buttons that open the download,
 * account and help screens. onCreateView only inflates the layout. onViewCreated then wires
 * everything through the view-lookup properties, which work only once that view exists. With no
 * current user, onViewCreated returns before any wiring, but onResume still selects the profile
 * tab.
 */
package com.belvevan.detour.activities.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.belvevan.detour.R
import com.belvevan.detour.activities.NavigationController
import com.belvevan.detour.core.ShareController
import com.belvevan.detour.core.UserClient
import com.belvevan.detour.core.IntercomManager
import com.belvevan.detour.service.EventService
import com.belvevan.detour.sync.SyncService

import org.json.JSONObject

class ProfileFragment : Fragment() {
  /**
   * Each view is looked up in the fragment's current view on every access.
   * Touching one before onCreateView has returned a view throws.
   */
  private val profileQRCode get() = view!!.findViewById<ImageView>(R.id.profile_qr_code)
  private val profileName get() = view!!.findViewById<TextView>(R.id.profile_name)
  private val referralCodeLabel get() = view!!.findViewById<TextView>(R.id.referral_code_label)
  private val referralCodeContainer get() = view!!.findViewById<LinearLayout>(R.id.referral_code_container)
  private val referralShareButton get() = view!!.findViewById<ImageButton>(R.id.referral_share_button)
  private val downloadButton get() = view!!.findViewById<RelativeLayout>(R.id.download_button)
  private val accountButton get() = view!!.findViewById<RelativeLayout>(R.id.account_button)
  private val helpButton get() = view!!.findViewById<RelativeLayout>(R.id.help_button)
  private val bottomNavBar get() = view!!.findViewById<BottomNavigationView>(R.id.bottom_navigation)
  private val mainContent get() = view!!.findViewById<ConstraintLayout>(R.id.main_content)
  private val headerGuideline get() = view!!.findViewById<Guideline>(R.id.header_right_guideline)

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_profile, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Without a user, nothing below runs: the navigation bar is not configured, no listeners are
    // attached and the QR image is left as the layout defines it.
    val user = UserClient.currentUser ?: return

    NavigationController.configureNavigationBar(bottomNavBar, mainContent.id)

    profileName.text = user.fullName

    val referralCode = user.referralCode
    // A missing referral link falls back to the detour_home string, so Uri.parse below always gets
    // a non-null string.
    val referralLink = user.referralLink ?: getString(R.string.detour_home)

    referralCodeLabel.text = referralCode
    // Parsed once and captured by both click listeners, so copying and sharing always use the same
    // Uri.
    val link = Uri.parse(referralLink)

    referralCodeContainer.setOnClickListener {
      val context = requireContext()
      val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
      // The link is stored as a raw URI clip item under the profile_referral_link_label text,
      // replacing whatever the clipboard held.
      val clip = ClipData.newRawUri(getString(R.string.profile_referral_link_label), link)
      clipboard.primaryClip = clip

      Toast.makeText(context, getString(R.string.profile_referral_link_copied), Toast.LENGTH_LONG)
        .show()

      val properties = JSONObject()
      properties.put("referral_code", referralCode)
      EventService.logEvent("referral_code_copied", properties)
    }
    referralShareButton.setOnClickListener {
      val context = requireContext()
      val intent = ShareController.getShareIntent(
        context,
        R.string.referral_share_action_title,
        link
      )

      val properties = JSONObject()
      properties.put("referral_code", referralCode)

      // The event is logged before the intent is started, so the chosen share target is not known
      // here and both type fields are sent as "unknown".
      properties.put("activity_type", "unknown")
      properties.put("share_activity_type", "unknown")
      EventService.logEvent("referral_code_shared", properties)

      startActivity(intent)
    }

    // The bitmap is generated at size plus padding and then cropped by the padding on every side.
    // For example, a size of 200 and padding of 20 give 220, and the crop starts at (20, 20) and
    // spans 220 - 40 = 180 pixels. The shown code therefore ends up at size minus padding.
    val qrCodeSize =
      resources.getDimensionPixelSize(R.dimen.profile_qr_code_size) + resources.getDimensionPixelSize(
        R.dimen.profile_qr_code_padding_size
      )
    val paddingSize = resources.getDimensionPixelSize(R.dimen.profile_qr_code_padding_size)
    val origQRBitmap = SyncService.get().localPeerInfo().createBitmap(qrCodeSize, qrCodeSize)
    val qrCode =
      Bitmap.createBitmap(
        origQRBitmap,
        paddingSize,
        paddingSize,
        qrCodeSize - 2 * paddingSize,
        qrCodeSize - 2 * paddingSize
      )
    // The uncropped bitmap is recycled once the crop exists, and only qrCode is handed to the
    // ImageView.
    origQRBitmap.recycle()
    profileQRCode.setImageDrawable(BitmapDrawable(resources, qrCode))

    val percentageTypedValue = TypedValue()
    // resolveRefs follows a resource reference to its final value, and the value is read as a raw
    // float rather than a pixel dimension.
    resources.getValue(R.dimen.golden_ratio, percentageTypedValue, /* resolveRefs= */true)
    val percentage = percentageTypedValue.float
    val layoutParams = headerGuideline.layoutParams as ConstraintLayout.LayoutParams
    // guidePercent places the guideline at this fraction of the parent. The params are assigned
    // back so that the layout picks up the change.
    layoutParams.guidePercent = percentage
    headerGuideline.layoutParams = layoutParams

    downloadButton.setOnClickListener {
      val context = requireContext()
      val intent = TourDownloadActivity.getIntent(context)
      startActivity(intent)
    }
    accountButton.setOnClickListener {
      val context = requireContext()
      val intent = AccountActivity.getIntent(context)
      startActivity(intent)
    }
    helpButton.setOnClickListener {
      IntercomManager.presentMessenger()
    }

  }

  override fun onResume() {
    super.onResume()

    // Runs on every resume, so the profile tab is highlighted again after the user returns from
    // one of the activities started above.
    NavigationController.selectItem(bottomNavBar, R.id.nav_profile)
  }

  companion object {

    private val TAG = ProfileFragment::class.java.simpleName

    fun newInstance(): ProfileFragment {
      val fragment = ProfileFragment()
      val args = Bundle()
      // The arguments bundle is empty, and nothing in this class reads it.
      fragment.arguments = args

      return fragment
    }
  }
}
