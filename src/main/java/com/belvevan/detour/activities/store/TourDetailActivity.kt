/*
 * Shows one tour's store page: header and publisher images, names, a start-location map, markdown
 * description, tips, credits, duration, distance away, buy and save buttons, and an audio or video
 * preview. The tour is looked up in TourStore on every access, using the id in the current intent,
 * so each getter reflects the store at that moment. A draggable card driven by DragSheetBehavior
 * sits over the header. Its callback turns the slide offset into alphas, colors and header height;
 * with a video preview it also plays or pauses the video as the card collapses, rests or expands.
 * Purchases and saves go through IabManager, and afterwards ownerships are reloaded so the button
 * titles are recomputed.
 */
package com.belvevan.detour.activities.store

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.graphics.drawable.AnimatedVectorDrawableCompat
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.CardView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import at.grabner.circleprogress.CircleProgressView
import com.belvevan.detour.R
import com.belvevan.detour.activities.ExpandableWebView
import com.belvevan.detour.activities.ProgressFragment
import com.belvevan.detour.activities.getActionBarSize
import com.belvevan.detour.activities.tourplayer.AudioPreviewPlayer
import com.belvevan.detour.activities.tourplayer.TourPlayerActivity
import com.belvevan.detour.apiclient.models.Ownership
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.DistanceFormatter
import com.belvevan.detour.core.DurationFormatter
import com.belvevan.detour.core.SensorManager
import com.belvevan.detour.core.ShareController
import com.belvevan.detour.extensions.ImgixFormat
import com.belvevan.detour.extensions.darken
import com.belvevan.detour.extensions.htmlDocumentForMarkdown
import com.belvevan.detour.extensions.imgixImage
import com.belvevan.detour.extensions.imgixLogo
import com.belvevan.detour.extensions.replaceAlpha
import com.belvevan.detour.extensions.TimeIntervalUtils
import com.belvevan.detour.extensions.formattedPrice
import com.belvevan.detour.extensions.purchaseActionForOwnership
import com.belvevan.detour.extensions.saveActionForOwnership
import com.belvevan.detour.extensions.TourPurchaseAction
import com.belvevan.detour.extensions.TourSaveAction
import com.belvevan.detour.iab.IabManager
import com.belvevan.detour.service.EventService
import com.belvevan.detour.store.OwnershipStore
import com.belvevan.detour.store.TourStore
import com.belvevan.detour.ui.DragSheetBehavior
import com.belvevan.detour.ui.TextureVideoView
import com.belvevan.detour.utils.ArgbEvaluator
import com.belvevan.detour.utils.Constants
import com.belvevan.detour.utils.MapMarkerGenerator
import com.belvevan.detour.utils.slideGenerator
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.squareup.otto.Subscribe
import com.squareup.picasso.Picasso
import java.util.Timer
import java.util.TimerTask
import org.joda.time.DateTime
import org.joda.time.Period
import org.joda.time.PeriodType
import org.json.JSONObject

/**
 * The setup calls in onCreate wire the views once. onResume recomputes the buttons and retries the
 * video load each time the screen returns, and onPause undoes the bus, billing and playback work
 * begun in onResume.
 */
class TourDetailActivity : AppCompatActivity() {
  /**
   * Ticks once a second while the video plays. It is replaced on every start, and cancelled and
   * cleared on pause, so at most one timer posts progress updates at a time.
   */
  private var videoProgressTimer: Timer? = null
  /**
   * Looked up by the MAP_FRAGMENT tag before a new one is added, so a fragment restored by the
   * fragment manager after recreation is reused instead of a second map being stacked into the
   * container.
   */
  private var mapFragment: SupportMapFragment? = null
  /**
   * False from the moment a play is requested until the Started event arrives. stopAudioPreview
   * reads it to decide whether it must reset the button itself, because no Started event was seen.
   */
  private var isAudioPreviewLoaded = false
  /**
   * Set when the video view reports prepared. While it is true, loadVideoPreview returns early, so
   * a resume keeps the already loaded source.
   */
  private var isVideoPreviewLoaded = false

  // Keep track of when we started and finished loading the video preview so that we can log the
  // preview start event when it is played.
  private var videoLoadStart: DateTime? = null
  /**
   * Stays null until onVideoPrepared runs. logPreviewStartedEvent returns without logging while
   * either timestamp is null.
   */
  private var videoLoadEnd: DateTime? = null

  /**
   * Cleared on every load and every pause, and saved across recreation. When it is true at prepare
   * time, onVideoPrepared starts playback at once.
   */
  private var isAutoPlayEnabled = false

  /**
   * Each view is found on first access, so no lazy view may be touched before setContentView in
   * onCreate.
   */
  private val toolbarTitle by lazy { findViewById<TextView>(R.id.toolbar_title) }
  private val marketNameLabel by lazy { findViewById<TextView>(R.id.market_name_label) }
  private val tourNameLabel by lazy { findViewById<TextView>(R.id.tour_name_label) }
  private val mapContainer by lazy { findViewById<FrameLayout>(R.id.map_container) }
  private val contentContainer by lazy { findViewById<LinearLayout>(R.id.content_container) }
  private val tipsView by lazy { findViewById<ExpandableWebView>(R.id.tips_view) }
  private val creditsView by lazy { findViewById<ExpandableWebView>(R.id.credits_view) }
  private val descriptionView by lazy { findViewById<WebView>(R.id.description_view) }
  private val durationLabel by lazy { findViewById<TextView>(R.id.duration_label) }
  private val locationContainer by lazy { findViewById<LinearLayout>(R.id.location_container) }
  private val distanceAwayLabel by lazy { findViewById<TextView>(R.id.distance_away_label) }
  private val tourDetailsDragHandle by lazy { findViewById<ImageView>(R.id.tour_details_drag_handle) }
  private val shareButton by lazy { findViewById<ImageButton>(R.id.share_icon) }
  private val previewButton by lazy { findViewById<LinearLayout>(R.id.preview_button) }
  private val previewButtonText by lazy { findViewById<TextView>(R.id.preview_button_text) }
  private val buttonsContainer by lazy { findViewById<LinearLayout>(R.id.buttons_container) }
  private val primaryButton by lazy { findViewById<AppCompatButton>(R.id.primary_button) }
  private val secondaryButton by lazy { findViewById<AppCompatButton>(R.id.secondary_button) }
  private val coordinatorLayout by lazy { findViewById<CoordinatorLayout>(R.id.coordinator_layout) }
  private val headerImageView by lazy { findViewById<ImageView>(R.id.header_image_view) }
  private val headerContainer by lazy { findViewById<ConstraintLayout>(R.id.tour_header_container) }
  private val fullSizeImageView by lazy { findViewById<ImageView>(R.id.full_size_image_view) }
  private val publisherImageView by lazy { findViewById<ImageView>(R.id.publisher_image_view) }
  private val cardView by lazy { findViewById<CardView>(R.id.tour_details_card_view) }
  private val videoContainer by lazy { findViewById<TextureVideoView>(R.id.video_container) }
  private val videoProgressView by lazy { findViewById<CircleProgressView>(R.id.video_progress_view) }
  private val videoProgressBackground by lazy { findViewById<FrameLayout>(R.id.video_progress_background) }
  private val videoTransportIcon by lazy { findViewById<ImageView>(R.id.transport_control) }
  private val previewButtonIcon by lazy { findViewById<ImageView>(R.id.preview_button_icon) }
  private val appBarLayout by lazy { findViewById<AppBarLayout>(R.id.app_bar_layout) }

  /**
   * Pixel sizes used in the card height math. Adding roundedCornersSize to the heights makes the
   * card's rounded top overlap the header by the corner radius.
   */
  private val headerHeight: Int by lazy {
    resources.getDimensionPixelSize(R.dimen.activity_tour_detail_header_height)
  }

  private val roundedCornersSize: Int by lazy {
    resources.getDimensionPixelSize(R.dimen.activity_tour_detail_details_card_corner_radius)
  }
  private val buttonsContainerHeight: Int by lazy {
    resources.getDimensionPixelSize(R.dimen.activity_tour_detail_buttons_container_height)
  }

  /**
   * White idle icon for the audio preview button. Being lazy, the same instance is reused on every
   * button update; it is null if the resource cannot be created, which leaves the icon empty.
   */
  private val equalizer: VectorDrawableCompat? by lazy {
    VectorDrawableCompat.create(resources, R.drawable.ic_equalizer, theme)?.let {
      it.setTint(Color.WHITE)
      it
    }
  }

  /**
   * Shown and animated while the audio preview plays; updateAudioPreviewButton starts and stops
   * it.
   */
  private val animatedEqualizer: AnimatedVectorDrawableCompat? by lazy {
    AnimatedVectorDrawableCompat.create(this, R.drawable.ic_equalizer_animated)?.let {
      it.setTint(Color.WHITE)
      it
    }
  }

  /**
   * Spinner shown from playAudioPreview until updateAudioPreviewButton stops it.
   */
  private val loadingIcon: AnimatedVectorDrawableCompat? by lazy {
    AnimatedVectorDrawableCompat.create(this, R.drawable.ic_loading_animated)?.let {
      it.setTint(Color.WHITE)
      it
    }
  }

  /**
   * Read from the current intent, which onNewIntent replaces. Launches are expected to come
   * through getIntent, which always puts this extra.
   */
  private val tourId: String
    get() = intent.getStringExtra(TOUR_ID_EXTRA)

  /**
   * Not cached: every use queries TourStore again, and a null result makes most setup and action
   * methods fall back or return early.
   */
  private val tour: TourMetadata?
    get() = TourStore.tourForIdentifier(tourId)

  /**
   * Falls back to the app default color when the tour is unknown or has no tint.
   */
  private val tourColor: Int
    get() = tour?.tintColor ?: Constants.DETOUR_DEFAULT_COLOR

  internal val revision: TourRevision?
    get() = tour?.publishedRevision()

  /**
   * A raw value that matches no entry becomes NONE through fromRawValue.
   */
  private val selectionSource: SelectionSource
    get() = SelectionSource.fromRawValue(intent.getStringExtra(SELECTION_SOURCE_EXTRA))

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Must come before any lazy view is read in the setup calls below.
    setContentView(R.layout.activity_tour_detail)

    // The restored flag is read by the prepared listener. The loaded flag is not restored, since
    // the recreated video view has no data source yet and loadVideoPreview must load it again.
    savedInstanceState?.let {
      isAutoPlayEnabled = it.getBoolean(AUTO_PLAY_KEY)
    }

    // Setup action bar
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

    // Add back arrow button to action bar
    val backIcon = VectorDrawableCompat.create(resources, R.drawable.ic_back_arrow, theme)
    // The back arrow is tinted white so it shows on the header image.
    backIcon?.setTint(ResourcesCompat.getColor(resources, R.color.White, theme))

    supportActionBar?.setHomeAsUpIndicator(backIcon)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    // Each setup step reads the tour from TourStore itself; with an unknown tour, most of them
    // leave their views empty or hidden.
    setupHeaderImageView()
    setupPublisherImageView()
    setupSecondaryButton()
    setupPrimaryButton()
    setupShareButton()
    setupPreviewButton()
    setupTourDetails()
    // setupCardView runs after this and after setupPreviewButton, so its video branch sets the
    // final starting alpha of the video container and hides the progress background.
    setupVideoContainer()
    setupCardView()
    setupButtonsContainer()
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // Only the intent is replaced, so later getter reads see the new id and source; views already
    // built in onCreate are not rebuilt.
    setIntent(intent)
  }

  override fun onStart() {
    super.onStart()

    // Hidden on each start so onResume can fade the content in over one second.
    contentContainer.alpha = 0.0f
  }

  override fun onResume() {
    super.onResume()

    // Set before any preview can start from this screen.
    AudioPreviewPlayer.screenName = "tour_detail"

    // Registration lasts until onPause, so bus events reach the subscriber methods only while the
    // activity is resumed.
    AppBus.get().register(this)
    IabManager.activate(this)

    // The buttons are recomputed from OwnershipStore on each resume. The video load runs again
    // unless the current view already prepared it.
    updateActionBuyButtons()
    loadVideoPreview()

    contentContainer.animate().setDuration(1000L).alpha(1.0f)

    // putOpt skips a null value, so an unknown tour logs the event without a tour_name.
    val parameters = JSONObject()
    parameters.putOpt("tour_id", tourId)
    parameters.putOpt("tour_name", tour?.name)
    EventService.logEvent("tour_detail_viewed", parameters)
  }

  override fun onPause() {
    // Unregistered before stopping audio, so no bus event reaches this activity while it is
    // paused; the preview button is reset here instead of by the Stopped event.
    AppBus.get().unregister(this)
    IabManager.deactivate(this)
    pauseVideoPreview()
    AudioPreviewPlayer.stopAudio()
    // Only an audio preview has its button reset here; video playback is handled by
    // pauseVideoPreview above.
    if (tour?.previewMediaType == TourMetadata.PreviewMediaType.AUDIO) updateAudioPreviewButton(false)

    super.onPause()
  }

  override fun onDestroy() {
    super.onDestroy()

    // Frees the player held by the video view once the activity is gone.
    videoContainer.release()

    // Drops pending Picasso loads so none completes into views of a destroyed activity.
    cancelAllImageRequests()
  }

  override fun onSaveInstanceState(outState: Bundle?) {
    super.onSaveInstanceState(outState)

    outState?.putBoolean(AUTO_PLAY_KEY, isAutoPlayEnabled)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      // Only the purchase flow request code is handed to IabManager; every other result takes the
      // default path.
      PURCHASE_FLOW_REQUEST_CODE -> IabManager.handleActivityResult(requestCode, resultCode, data)
      else -> super.onActivityResult(requestCode, resultCode, data)
    }
  }

  companion object {
    private const val PURCHASE_FLOW_REQUEST_CODE = 1

    private const val TOUR_ID_EXTRA = "TOUR_ID_EXTRA"
    private const val SELECTION_SOURCE_EXTRA = "SELECTION_SOURCE_EXTRA"
    private const val AUTO_PLAY_KEY = "IS_AUTO_PLAY_ENABLED"

    /**
     * Builds the only intent shape this activity reads: the tour id, plus the source's raw string,
     * which the selectionSource getter maps back through fromRawValue.
     */
    fun getIntent(context: Context, tourId: String, selectionSource: SelectionSource): Intent {
      val intent = Intent(context, TourDetailActivity::class.java)
      intent.putExtra(TOUR_ID_EXTRA, tourId)
      intent.putExtra(SELECTION_SOURCE_EXTRA, selectionSource.rawValue)

      return intent
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // The up arrow closes the screen; the item counts as handled by the return true below, while
      // other items go to the superclass.
      android.R.id.home -> finish()
      else -> return super.onOptionsItemSelected(item)
    }

    return true
  }

  private fun setupShareButton() {
    // Does nothing when the tour is not in the store.
    shareButton.setOnClickListener {
      tour?.let {
        ShareController.shareDetour(this, it, "tour_detail")
      }
    }
  }

  private fun setupVideoContainer() {
    // With no video preview, the video views are hidden and no listeners are attached. The preview
    // button keeps what setupPreviewButton set: shown for an audio preview, hidden with none.
    tour?.videoPreview ?: run {
      videoContainer.visibility = View.GONE
      videoProgressBackground.visibility = View.GONE
      return
    }

    // Tapping the progress circle toggles between PLAY and PAUSE. Any other state, such as loading
    // or ended, is ignored.
    videoProgressBackground.setOnClickListener {
      when (videoContainer.state) {
        TextureVideoView.State.PAUSE -> playVideoPreview()
        TextureVideoView.State.PLAY -> pauseVideoPreview()
        else -> {
        }
      }
    }

    videoContainer.setListener(object : TextureVideoView.Listener {
      override fun onVideoPrepared() {
        isVideoPreviewLoaded = true
        videoLoadEnd = DateTime.now()

        if (!isAutoPlayEnabled) return

        playVideoPreview()
      }

      // When the video ends, the card slides back to its resting height. With the video callback
      // installed, that state pauses the player, logs the end and fades the video out.
      override fun onVideoEnd() {
        dragDetailsToRestingState()
      }
    })

    // Tapping the video also returns the card to resting, which pauses playback through the same
    // callback.
    videoContainer.setOnClickListener { dragDetailsToRestingState() }
  }

  /**
   * Fills the card's content. Each step handles a missing tour or missing field on its own.
   */
  private fun setupTourDetails() {
    setupMarketAndTourName()
    setupMap()
    setupDescription()
    setupTips()
    setupCredits()
    setupDurationLabel()
    setupLocationLabel()
  }

  private fun setupMarketAndTourName() {
    toolbarTitle.text = tour?.name
    marketNameLabel.text = tour?.market?.name
    tourNameLabel.text = tour?.name
  }

  private fun setupMap() {
    // The marker is a tenth of the map height in pixels; for example, a 200px map gives a 20px
    // icon.
    val markerIconSize = ((resources.getDimension(R.dimen.tour_detail_map_height).toDouble()) / 10.0).toInt()
    val markerIcon = MapMarkerGenerator.getMarkerIcon(this, tourColor, markerIconSize)

    mapFragment = supportFragmentManager.findFragmentByTag("MAP_FRAGMENT") as? SupportMapFragment

    mapFragment ?: run {
      mapFragment = SupportMapFragment()
      val transaction = supportFragmentManager.beginTransaction()
      // replace puts the map into mapContainer under the same tag the lookup above searches for.
      transaction.replace(mapContainer.id, mapFragment, "MAP_FRAGMENT").commit()
    }

    // Mark the tour's starting point on the map
    mapFragment?.getMapAsync { map ->
      val startLocation = revision?.startLocation ?: return@getMapAsync
      val startPosition = LatLng(startLocation.latitude, startLocation.longitude)
      map.addMarker(MarkerOptions().position(startPosition).icon(BitmapDescriptorFactory.fromBitmap(markerIcon)))
      map.moveCamera(CameraUpdateFactory.newLatLng(startPosition))
    }
  }

  private fun setupDescription() {
    // A tour without about text passes null html to the web view.
    val html = tour?.about?.let { it.htmlDocumentForMarkdown(this) }
    descriptionView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
  }

  private fun setupTips() {
    val tipsHtml = tour?.tips?.let { it.htmlDocumentForMarkdown(this) }
    // The tips section gets the content container and the tour color from this call, and its icon
    // is set right after.
    tipsView.setup(tipsHtml, contentContainer, R.string.tour_detail_tips_and_hours, tourColor)

    val information = VectorDrawableCompat.create(resources, R.drawable.ic_information_24dp_black, theme)
    information?.setTint(Color.parseColor("#868f95"))
    tipsView.setDrawable(information)
  }

  private fun setupCredits() {
    val creditsHtml = tour?.credits?.let { it.htmlDocumentForMarkdown(this) }
    creditsView.setup(creditsHtml, contentContainer, R.string.tour_detail_credits, tourColor)

    val drawable = ResourcesCompat.getDrawable(resources, R.drawable.icon_tour_credits, theme)
    drawable?.let { DrawableCompat.setTint(it, Color.parseColor("#868f95")) }
    creditsView.setDrawable(drawable)
  }

  private fun setupDurationLabel() {
    // A missing revision is formatted as a duration of 0.0.
    durationLabel.text = DurationFormatter.formatFuzzyDuration(resources, this.revision?.duration
        ?: 0.0, false)
  }

  private fun setupLocationLabel() {
    // Hidden first, so the row stays hidden unless both the start location and the current
    // location are known.
    locationContainer.visibility = View.GONE
    val startLocation = this.revision?.startLocation ?: return
    val currentLocation = SensorManager.currentLocation ?: return

    locationContainer.visibility = View.VISIBLE

    val distance = currentLocation.distanceTo(startLocation)
    val formatString = getString(R.string.distance_away_format_string)
    // The distance is cut to an Int before formatting; for example, 1234.7 becomes 1234.
    val formattedDistance = DistanceFormatter.format(distance.toInt())
    distanceAwayLabel.text = String.format(formatString, formattedDistance)
  }

  private fun setupPreviewButton() {
    // Any type other than VIDEO or AUDIO, including an unknown tour, hides the button.
    when (tour?.previewMediaType) {
      TourMetadata.PreviewMediaType.VIDEO -> setupPreviewButtonForVideo()
      TourMetadata.PreviewMediaType.AUDIO -> setupPreviewButtonForAudio()
      else -> previewButton.visibility = View.GONE
    }
  }

  private fun setupPreviewButtonForVideo() {
    val videoIcon = VectorDrawableCompat.create(resources, R.drawable.ic_video_camera_black, theme)
    videoIcon?.setTint(ResourcesCompat.getColor(resources, android.R.color.white, theme))

    previewButtonIcon.setImageDrawable(videoIcon)
    previewButtonText.setText(R.string.tour_detail_watch_preview)
    previewButton.visibility = View.VISIBLE

    // For video, the button only collapses the card; VideoFadeCallback starts playback when the
    // card reaches COLLAPSED.
    previewButton.setOnClickListener {
      dragDetailsToCollapsedState()
    }
  }

  private fun setupPreviewButtonForAudio() {
    previewButtonIcon.setImageDrawable(equalizer)
    previewButtonText.setText(R.string.tour_detail_play_preview)
    previewButton.visibility = View.VISIBLE

    previewButton.setOnClickListener {
      // Toggles on the player's own playing state, not on this activity's flags.
      if (AudioPreviewPlayer.isPlaying()) {
        stopAudioPreview()
      } else {
        playAudioPreview()
      }
    }
  }

  private fun loadVideoPreview() {
    val tour = this.tour ?: return
    val videoPreview = tour.videoPreview ?: return
    // Loads once per video view. The flag is set in onVideoPrepared and is not restored after
    // recreation, so only a resume of the same view does not reload.
    if (isVideoPreviewLoaded) return

    videoLoadStart = DateTime.now()
    // Cleared before every load, so onVideoPrepared only marks the video loaded unless the flag is
    // set again before prepare.
    isAutoPlayEnabled = false

    // The circle spins and the transport icon is hidden while the source loads.
    videoProgressView.spin()
    videoTransportIcon.visibility = View.INVISIBLE
    videoContainer.setDataSource(videoPreview)
  }

  /**
   * Logs a start event only when playback begins from READY, PAUSE, STOP or END. The state is read
   * before play(), so a repeated call while already playing logs nothing.
   */
  private fun playVideoPreview() {
    makeVideoContainerVisible()
    videoTransportIcon.visibility = View.VISIBLE
    videoTransportIcon.setImageResource(android.R.drawable.ic_media_pause)

    val startingState = videoContainer.state
    videoContainer.play()

    // Progress ticks begin after play(), so the duration read for the circle's maximum comes from
    // the started player.
    startVideoProgressUpdates()

    when (startingState) {
      TextureVideoView.State.READY,
      TextureVideoView.State.PAUSE,
      TextureVideoView.State.STOP,
      TextureVideoView.State.END -> logPreviewStartedEvent()
      else -> {
      }
    }
  }

  /**
   * Logs an end event only when paused from PLAY or END. If the view is still in END after the
   * pause, it fades out and is hidden.
   */
  private fun pauseVideoPreview() {
    isAutoPlayEnabled = false
    videoTransportIcon.visibility = View.VISIBLE
    videoTransportIcon.setImageResource(android.R.drawable.ic_media_play)

    val startingState = videoContainer.state
    videoContainer.pause()
    stopVideoProgressUpdates()

    if (startingState == TextureVideoView.State.PLAY || startingState == TextureVideoView.State.END) {
      logPreviewEndedEvent()
    }

    if (videoContainer.state == TextureVideoView.State.END) makeVideoContainerInvisible()
  }

  private fun makeVideoContainerVisible() {
    if (videoContainer.visibility != View.VISIBLE) {
      videoContainer.visibility = View.VISIBLE
    }

    if (videoContainer.alpha < 1.0f) {
      // ViewPropertyAnimator keeps its listener between animations, so clearing it stops an
      // earlier fade-out listener from setting the view GONE when this fade-in ends.
      videoContainer.animate().alpha(1.0f).setListener(null)
    }
  }

  private fun makeVideoContainerInvisible() {
    // Runs when the view is either partly opaque or still VISIBLE; the GONE state is applied only
    // once the alpha reaches 0.
    if (videoContainer.alpha > 0 || videoContainer.visibility == View.VISIBLE) {
      // Fade out then hide
      videoContainer.animate().alpha(0f).setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animator: Animator?) {
          videoContainer.visibility = View.GONE
        }
      })
    }
  }

  private fun startVideoProgressUpdates() {
    // The maximum is the video duration, so the circle fills as currentPosition approaches it.
    videoProgressView.maxValue = videoContainer.duration.toFloat()
    // Any running timer is cancelled first, so repeated plays never leave two timers ticking.
    videoProgressTimer?.cancel()
    videoProgressTimer = Timer()
    videoProgressTimer?.schedule(object : TimerTask() {
      override fun run() {
        // TimerTask runs on the timer's own thread, so the view update is posted to the UI thread.
        runOnUiThread { updateVideoPreviewProgress() }
      }
    }, 1000L, 1000L)
  }

  private fun stopVideoProgressUpdates() {
    videoProgressTimer?.cancel()
    videoProgressTimer = null
  }

  internal fun updateVideoPreviewProgress() {
    val currentPosition = videoContainer.currentPosition
    // Animated over 1000 ms to match the tick interval, so the circle moves smoothly between
    // ticks.
    videoProgressView.setValueAnimated(currentPosition.toFloat(), 1000L)
  }

  private fun playAudioPreview() {
    // A tour without an audio preview leaves the button unchanged.
    val previewUri = this.tour?.audioPreview ?: return

    // Reset before starting, so a stop before the Started event is treated as a stop during
    // loading.
    isAudioPreviewLoaded = false
    AudioPreviewPlayer.startAudio(previewUri)

    previewButtonText.setText(R.string.tour_detail_loading_preview)
    previewButtonIcon.setImageDrawable(loadingIcon)
    loadingIcon?.start()
  }

  @Subscribe
  fun onAudioPreviewStarted(event: AudioPreviewPlayer.PlayerEvent.Started) {
    // Marks the audio as started, so a later stop leaves the button reset to the Stopped event.
    isAudioPreviewLoaded = true
    updateAudioPreviewButton(true)
  }

  @Subscribe
  fun onAudioPreviewStopped(event: AudioPreviewPlayer.PlayerEvent.Stopped) {
    updateAudioPreviewButton(false)
  }

  /**
   * If Started has not arrived yet, the button is reset here. After Started, it is left for the
   * Stopped event to reset.
   */
  private fun stopAudioPreview() {
    AudioPreviewPlayer.stopAudio()

    if (!isAudioPreviewLoaded) updateAudioPreviewButton(false)
  }

  private fun updateAudioPreviewButton(playing: Boolean) {
    // Stops the loading spinner in both branches, so it never keeps spinning behind another icon.
    loadingIcon?.stop()

    if (playing) {
      previewButtonIcon.setImageDrawable(animatedEqualizer)
      previewButtonText.setText(R.string.tour_detail_stop_preview)
      animatedEqualizer?.start()
    } else {
      animatedEqualizer?.stop()
      previewButtonIcon.setImageDrawable(equalizer)
      previewButtonText.setText(R.string.tour_detail_play_preview)
    }
  }

  private fun setupCardView() {
    // Only the VIDEO type gets the video-driven card; audio previews and tours without a preview
    // share the no-video setup.
    when (tour?.previewMediaType) {
      TourMetadata.PreviewMediaType.VIDEO -> setupCardViewForVideo()
      else -> setupCardViewForNoVideo()
    }
  }

  private fun setupCardViewForVideo() {
    val behavior = DragSheetBehavior.from<View>(cardView)
    behavior.setCallback(VideoFadeCallback())

    // Layer 0 carries the state tint from setupPrimaryButton and layer 1 starts fully transparent.
    // updatePrimaryAndSecondaryButtons later cross-fades the two layers as the card slides.
    val primaryButtonBackground = primaryButton.background as? LayerDrawable
    primaryButtonBackground?.getDrawable(0)?.alpha = 255
    primaryButtonBackground?.getDrawable(1)?.alpha = 0

    val secondaryButtonBackground = secondaryButton.background as? LayerDrawable
    secondaryButtonBackground?.getDrawable(0)?.alpha = 255
    secondaryButtonBackground?.getDrawable(1)?.alpha = 0

    // The video stays invisible until the card is dragged toward collapsed.
    videoContainer.alpha = 0.0f
    videoProgressBackground.visibility = View.GONE
    // The handle starts black; dragHandleTintColor blends it toward white as the card collapses.
    DrawableCompat.setTint(tourDetailsDragHandle.drawable, Color.BLACK)
    setupFullSizeImageView()

    // Posted so the sizes are read only after the coordinator has been laid out and reports its
    // real height.
    coordinatorLayout.post {
      val coordinatorLayoutHeight = coordinatorLayout.height
      val actionBarHeight = getActionBarSize()

      // For example, a coordinator height of 1800 and an action bar of 168 give a 1632px card that
      // ends just below the toolbar.
      val height = coordinatorLayoutHeight - actionBarHeight
      val layoutParams = cardView.layoutParams as? CoordinatorLayout.LayoutParams
      layoutParams?.height = height
      cardView.layoutParams = layoutParams

      // With coordinator 1800, header 600 and radius 24, the resting height is 1224. With
      // tourNameLabel bottom 300 and buttons 200, the collapsed height is 524.
      behavior.restingHeight = coordinatorLayoutHeight - headerHeight + roundedCornersSize
      behavior.collapsedHeight = tourNameLabel.bottom + buttonsContainerHeight + roundedCornersSize
    }
  }

  private fun setupCardViewForNoVideo() {
    val primaryButtonBackground = primaryButton.background as? LayerDrawable
    primaryButtonBackground?.getDrawable(0)?.alpha = 255
    primaryButtonBackground?.getDrawable(1)?.alpha = 0

    val secondaryButtonBackground = secondaryButton.background as? LayerDrawable
    secondaryButtonBackground?.getDrawable(0)?.alpha = 255
    secondaryButtonBackground?.getDrawable(1)?.alpha = 0

    val behavior = DragSheetBehavior.from<View>(cardView)
    behavior.setCallback(AppBarFadeCallback())

    coordinatorLayout.post {
      val coordinatorLayoutHeight = coordinatorLayout.height
      val actionBarHeight = getActionBarSize()

      val height = coordinatorLayoutHeight - actionBarHeight
      val layoutParams = cardView.layoutParams as? CoordinatorLayout.LayoutParams
      layoutParams?.height = height
      cardView.layoutParams = layoutParams

      behavior.restingHeight = coordinatorLayoutHeight - headerHeight + roundedCornersSize
      // Collapsed and resting heights are equal here; for example, coordinator 1800, header 600
      // and radius 24 give 1224 for both.
      behavior.collapsedHeight = coordinatorLayoutHeight - headerHeight + roundedCornersSize
    }
  }

  private fun dragDetailsToCollapsedState() {
    val behavior = DragSheetBehavior.from<View>(cardView)
    behavior.animateToState(DragSheetBehavior.State.COLLAPSED)
  }

  private fun dragDetailsToRestingState() {
    val behavior = DragSheetBehavior.from<View>(cardView)
    behavior.animateToState(DragSheetBehavior.State.RESTING)
  }

  /**
   * The image is requested from the imgix helper at the header image height as JPEG. A null browse
   * image is passed through to imgixImage.
   */
  private fun setupHeaderImageView() {
    val imageSize = resources.getDimensionPixelSize(R.dimen.tour_detail_image_height)
    Picasso.with(this).load(imgixImage(
        tour?.browseImage,
        imageSize,
        format = ImgixFormat.JPEG)
    ).into(headerImageView)
  }

  /**
   * The same image, fitted and center-cropped; it is set only in the video card setup.
   */
  private fun setupFullSizeImageView() {
    val imageSize = resources.getDimensionPixelSize(R.dimen.tour_detail_image_height)
    Picasso.with(this).load(imgixImage(
        tour?.browseImage,
        imageSize,
        format = ImgixFormat.JPEG)
    ).fit().centerCrop().into(fullSizeImageView)
  }

  /**
   * With no logo URI, the view is hidden and no request is made. A missing publisher name becomes
   * an empty string in the content description.
   */
  private fun setupPublisherImageView() {
    val publisherUri = tour?.publisher?.logoUri
    val publisherName = tour?.publisher?.name ?: ""

    if (publisherUri == null) {
      publisherImageView.visibility = View.GONE
      return
    }

    publisherImageView.visibility = View.VISIBLE
    publisherImageView.contentDescription = getString(R.string.publisher_image_content_description, publisherName)

    val imageSize = resources.getDimensionPixelSize(R.dimen.activity_tour_detail_publisher_image_width)
    // noPlaceholder leaves the view empty until the logo loads, and centerInside with fit scales
    // it to the view without cropping.
    Picasso.with(this).load(imgixLogo(publisherUri, imageSize)).noPlaceholder().centerInside().fit().into(publisherImageView)
  }

  private fun cancelAllImageRequests() {
    Picasso.with(this).cancelRequest(headerImageView)
    Picasso.with(this).cancelRequest(publisherImageView)
    Picasso.with(this).cancelRequest(fullSizeImageView)
  }

  private fun setupButtonsContainer() {
    // Gives the buttons the card's elevation so the card does not draw over them.
    ViewCompat.setElevation(buttonsContainer, ViewCompat.getElevation(cardView))
  }

  private fun setupSecondaryButton() {
    secondaryButton.setOnClickListener { saveTour() }

    // ColorStateList picks the first spec that matches: disabled first, then not pressed, then
    // pressed. A disabled button therefore always shows gray.
    val states = arrayOf(intArrayOf(-android.R.attr.state_enabled),
        intArrayOf(-android.R.attr.state_pressed),
        intArrayOf(android.R.attr.state_pressed))

    val normalButtonColor = Color.parseColor("#f7f7f7")
    val pressedButtonColor = normalButtonColor.darken(0.8f)

    val colors = intArrayOf(ContextCompat.getColor(this, R.color.GrayDisabled),
        normalButtonColor,
        pressedButtonColor)

    ViewCompat.setBackgroundTintList(secondaryButton, ColorStateList(states, colors))
    // The label uses the tour color; updatePrimaryAndSecondaryButtons blends it with white while a
    // video card slides.
    secondaryButton.setTextColor(tourColor)
  }

  private fun setupPrimaryButton() {
    primaryButton.setOnClickListener { purchaseTour() }

    val states = arrayOf(intArrayOf(-android.R.attr.state_enabled),
        intArrayOf(-android.R.attr.state_pressed),
        intArrayOf(android.R.attr.state_pressed))

    val pressedButtonColor = tourColor.darken(0.8f)

    val colors = intArrayOf(ContextCompat.getColor(this, R.color.GrayDisabled),
        tourColor,
        pressedButtonColor)

    // Hard cast: this background must be a LayerDrawable with at least two layers. Layer 0 gets
    // the state tint and layer 1 starts transparent.
    val background = primaryButton.background as LayerDrawable
    val primaryColor = background.getDrawable(0)
    val secondaryColor = background.getDrawable(1)

    DrawableCompat.setTintList(primaryColor, ColorStateList(states, colors))
    secondaryColor.alpha = 0
  }

  private fun purchaseTour() {
    val tour = this.tour ?: return
    // The action comes from the tour's own rules applied to the stored ownership for this tour id;
    // ownership is not checked here.
    val purchaseAction = tour.purchaseActionForOwnership(OwnershipStore.ownershipForSKU(tourId))

    when (purchaseAction) {
      // PURCHASE and FREE both acquire a permanent ownership, while OPEN launches the player
      // directly.
      TourPurchaseAction.PURCHASE,
      TourPurchaseAction.FREE -> acquireTour(Ownership.OwnershipType.PERMANENT)
      TourPurchaseAction.OPEN -> openTourPlayer()
    }
  }

  private fun saveTour() {
    val tour = this.tour ?: return
    val saveAction = tour.saveActionForOwnership(OwnershipStore.ownershipForSKU(tourId))

    when (saveAction) {
      // SAVE acquires a trial ownership, OPEN launches the player, and NONE does nothing.
      TourSaveAction.SAVE -> acquireTour(Ownership.OwnershipType.TRIAL)
      TourSaveAction.OPEN -> openTourPlayer()
      TourSaveAction.NONE -> {

      }
    }
  }

  private fun openTourPlayer() {
    val tour = this.tour ?: return
    // Without a published revision the player is not launched, and nothing tells the user.
    val revisionId = tour.publishedRevision()?.id ?: return
    TourPlayerActivity.launchTour(this, tourId, revisionId)
  }

  /**
   * Disables and fades the buttons under a progress indicator until IabManager calls back. The
   * callback always stops the progress before handling the result.
   */
  private fun acquireTour(ownershipType: Ownership.OwnershipType) {
    val tour = this.tour ?: return
    val product = IabManager.APIProduct.TourProduct(tourId, tour.mobileProductId, tour.name)

    startProgress()

    IabManager.purchaseItem(this, product, ownershipType, PURCHASE_FLOW_REQUEST_CODE, "tour_detail") {
      stopProgress()
      purchaseCompleted(product, it)
    }
  }

  /**
   * An error only adds a snackbar. Ownerships are reloaded in every case, and the buttons are
   * recomputed when that load finishes.
   */
  private fun purchaseCompleted(product: IabManager.APIProduct, error: Exception?) {
    error?.let {
      // Known IabManager errors get specific messages; any other exception falls back to a generic
      // one naming the product.
      val errorMessage = when (error) {
        is IabManager.IabManagerError.NoUser -> getString(R.string.purchase_failed_no_user)
        is IabManager.IabManagerError.UserOwnsSKU -> getString(R.string.already_own_item, product.name)
        is IabManager.IabManagerError.PaymentCancelled -> getString(R.string.purchase_canceled)
        else -> getString(R.string.error_purchasing_item, product.name)
      }

      Snackbar.make(coordinatorLayout, errorMessage, Snackbar.LENGTH_LONG).show()
    }

    OwnershipStore.loadOwnerships({
      updateActionBuyButtons()
    })
  }

  private fun startProgress() {
    ProgressFragment.startProgress(supportFragmentManager)
    primaryButton.isEnabled = false
    secondaryButton.isEnabled = false
    buttonsContainer.animate().alpha(0.0f)
  }

  private fun stopProgress() {
    ProgressFragment.stopProgress()
    primaryButton.isEnabled = true
    secondaryButton.isEnabled = true
    buttonsContainer.animate().alpha(1.0f)
  }

  /**
   * Both buttons read the same ownership from OwnershipStore, so they change together after a
   * purchase.
   */
  private fun updateActionBuyButtons() {
    updateSecondaryButton()
    updatePrimaryButton()
  }

  private fun updateSecondaryButton() {
    val tour = this.tour ?: return

    val saveAction = tour.saveActionForOwnership(OwnershipStore.ownershipForSKU(tourId))

    // NONE hides the button with empty text, while OPEN and SAVE show it with their titles.
    val (title, visibility) = when (saveAction) {
      TourSaveAction.NONE -> Pair("", View.GONE)
      TourSaveAction.OPEN -> Pair(getString(R.string.tour_detail_open), View.VISIBLE)
      TourSaveAction.SAVE -> Pair(getString(R.string.tour_detail_save), View.VISIBLE)
    }

    secondaryButton.text = title
    secondaryButton.visibility = visibility
  }

  private fun updatePrimaryButton() {
    val tour = this.tour ?: return

    val purchaseAction = tour.purchaseActionForOwnership(OwnershipStore.ownershipForSKU(tourId))
    val title = when (purchaseAction) {
      TourPurchaseAction.FREE -> getString(R.string.tour_detail_free)
      TourPurchaseAction.OPEN -> getString(R.string.tour_detail_open)
      // When no formatted price is available yet, the default price text is shown at once. A
      // product info fetch then replaces it on the button if a result comes back.
      TourPurchaseAction.PURCHASE -> tour.formattedPrice() ?: {
        val defaultPrice = getString(R.string.tour_detail_default_price)
        reloadProductPrice(tour.mobileProductId)
        defaultPrice
      }()
    }

    primaryButton.text = title
  }

  /**
   * A null product id skips the fetch, and a null fetch result leaves the default text in place.
   */
  private fun reloadProductPrice(productId: String?) {
    productId?.let {
      IabManager.fetchProductInfo(it) {
        it ?: return@fetchProductInfo
        primaryButton.text = it.price
      }
    }
  }

  private fun logPreviewStartedEvent() {
    val start = this.videoLoadStart ?: return
    val end = this.videoLoadEnd ?: return
    // preview_delay is the time from the start of the load until prepared; for example, a start at
    // t=0 ms and an end at t=2500 ms give 2500 ms before TimeIntervalUtils converts it.
    val videoDuration = Period(start, end, PeriodType.millis())
    val videoDurationTime = TimeIntervalUtils.fromMilliseconds(videoDuration.millis)

    val parameters = JSONObject()
    parameters.putOpt("tour_id", tour?.id)
    parameters.putOpt("tour_name", tour?.name)
    parameters.putOpt("preview_type", tour?.previewMediaType?.rawValue)
    parameters.putOpt("preview_delay", videoDurationTime)
    // Records which screen opened this one, as read from the intent.
    parameters.putOpt("source", selectionSource.rawValue)
    EventService.logEvent("tour_preview_started", parameters)
  }

  private fun logPreviewEndedEvent() {
    val parameters = JSONObject()
    parameters.putOpt("tour_id", tour?.id)
    parameters.putOpt("tour_name", tour?.name ?: "none")

    val videoTime = TimeIntervalUtils.fromMilliseconds(videoContainer.currentPosition)
    parameters.putOpt("video_time", videoTime)

    val videoDuration = TimeIntervalUtils.fromMilliseconds(videoContainer.duration)
    parameters.putOpt("video_duration", videoDuration)
    // Progress is position over duration after both are converted. For example, 15 of 60 gives
    // 0.25, and a zero duration logs 0.0 instead of dividing by zero.
    parameters.putOpt("video_progress", if (videoDuration > 0) videoTime / videoDuration else 0.0)

    EventService.logEvent("video_preview_stopped", parameters)
  }

  /**
   * Raw values travel through intents and analytics events; the enum names are not used there.
   */
  enum class SelectionSource(val rawValue: String) {
    NONE("none"),
    TOUR_LIST("tour_list"),
    FEATURED("featured"),
    MARKET_MAP("market_map"),
    COLLECTION("collection"),
    TOUR_DETAIL("tour_detail"),
    LIBRARY("library"),
    SEARCH("search"),
    HOME("home"),
    NOTIFICATION("notification"),
    WIZARD("wizard");

    companion object {
      /**
       * Built once from the raw strings. associateBy keeps the last entry for a repeated key, but
       * each raw value here is distinct.
       */
      private val map = SelectionSource.values().associateBy { it.rawValue }
      fun fromRawValue(rawValue: String) = map[rawValue] ?: NONE
    }
  }

  /**
   * Installed alone for tours without a video card and as the base of VideoFadeCallback. It maps
   * the card's state and slide offset to the toolbar look and the header height.
   */
  open inner class AppBarFadeCallback : DragSheetBehavior.Callback {
    override fun onStateChanged(dragSheet: View, newState: DragSheetBehavior.State) {
      // At rest or collapsed, the toolbar shows the share and preview buttons; when expanded, it
      // swaps them for the title.
      when (newState) {
        DragSheetBehavior.State.COLLAPSED,
        DragSheetBehavior.State.RESTING -> {
          shareButton.visibility = View.VISIBLE
          previewButton.visibility = if (tour?.previewMediaType == TourMetadata.PreviewMediaType.NONE) View.GONE else View.VISIBLE

          toolbarTitle.visibility = View.GONE
        }

        DragSheetBehavior.State.EXPANDED -> {
          shareButton.visibility = View.GONE
          previewButton.visibility = View.GONE
          toolbarTitle.visibility = View.VISIBLE
        }
        else -> {}
      }
    }

    /**
     * Alphas are set first and visibility follows from them, so anything faded to 0 is also set
     * GONE and stops taking touches.
     */
    override fun onSlide(dragSheet: View, slideOffset: Float) {

      ViewCompat.setBackground(appBarLayout, ColorDrawable(appBarLayoutBackgroundColor(slideOffset)))

      ViewCompat.setElevation(appBarLayout, appBarElevation(slideOffset))
      previewButton.alpha = toolbarButtonsAlpha(slideOffset)
      shareButton.alpha = toolbarButtonsAlpha(slideOffset)
      toolbarTitle.alpha = toolbarTitleAlpha(slideOffset)

      previewButton.visibility = if (previewButton.alpha <= 0 || tour?.previewMediaType == TourMetadata.PreviewMediaType.NONE) View.GONE else View.VISIBLE
      shareButton.visibility = if (shareButton.alpha <= 0 ) View.GONE else View.VISIBLE
      toolbarTitle.visibility = if (toolbarTitle.alpha <= 0 ) View.GONE else View.VISIBLE

      updateHeaderImage(dragSheet, slideOffset)
    }

    private fun appBarLayoutBackgroundColor(slideOffset: Float): Int {
      // slideGenerator builds a function of the slide offset from these four numbers; its result
      // becomes the alpha of the tour color.
      val scale = slideGenerator(0.5f, 0.0f, 1.0f, 1.0f)
      val alpha = scale(slideOffset).toFloat()
      return tourColor.replaceAlpha(alpha)
    }

    /**
     * Flat up to offset 0.9 and full at 1.0; in between it is the full value times the offset, so
     * an 8px elevation at 0.95 gives 7.6px.
     */
    private fun appBarElevation(slideOffset: Float): Float {
      val appBarElevation = resources.getDimensionPixelSize(R.dimen.activity_appbar_elevation).toFloat()

      return when {
        slideOffset <= 0.9f -> 0.0f
        slideOffset >= 1.0f -> appBarElevation
        else -> appBarElevation * slideOffset
      }
    }

    private fun toolbarTitleAlpha(slideOffset: Float): Float {
      val scale = slideGenerator(0.9f, 0.0f, 1.0f, 1.0f)
      return scale(slideOffset).toFloat()
    }

    protected fun toolbarButtonsAlpha(slideOffset: Float): Float {
      val scale = slideGenerator(0.5f, 1.0f, 1.0f, 0.0f)
      return scale(slideOffset).toFloat()
    }

    /**
     * Acts only at offsets of 0 or below, and only while the card top sits lower than the header
     * height minus the radius. The header then stretches to the card top plus the radius; for
     * example, a card top of 1000 and a radius of 24 give a 1024px header.
     */
    protected open fun updateHeaderImage(dragSheet: View, slideOffset: Float = 0f) {
      if (slideOffset > 0.0f) return
      if (dragSheet.top <= headerHeight - roundedCornersSize) return

      headerContainer.layoutParams.let {
        it.height = dragSheet.top + roundedCornersSize
        it.width = ViewGroup.LayoutParams.MATCH_PARENT
        headerContainer.layoutParams = it
      }

      headerImageView.scaleType = ImageView.ScaleType.CENTER_CROP

      headerContainer.requestLayout()
    }
  }

  /**
   * Adds video playback control and extra fades on top of the app bar behavior. Each state change
   * runs the base handling first.
   */
  inner class VideoFadeCallback : AppBarFadeCallback() {
    override fun onStateChanged(dragSheet: View, newState: DragSheetBehavior.State) {
      super.onStateChanged(dragSheet, newState)

      when (newState) {
        // Expanding or resting pauses the video; pauseVideoPreview logs the end and hides a
        // finished video.
        DragSheetBehavior.State.EXPANDED -> pauseVideoPreview()
        DragSheetBehavior.State.RESTING -> pauseVideoPreview()
        DragSheetBehavior.State.COLLAPSED -> {
          playVideoPreview()
          // The base handling just made the preview button visible for COLLAPSED, so it is hidden
          // again while the video plays.
          previewButton.visibility = View.GONE
        }
        else -> {}
      }
    }

    override fun onSlide(dragSheet: View, slideOffset: Float) {
      // Runs the base first, then overwrites the share and preview alphas it set with the
      // video-specific curves below.
      super.onSlide(dragSheet, slideOffset)

      cardView.setCardBackgroundColor(cardBackgroundColor(slideOffset))
      publisherImageView.alpha = publisherImageAlpha(slideOffset)
      videoContainer.alpha = videoContainerAlpha(slideOffset)
      shareButton.alpha = shareButtonAlpha(slideOffset)
      previewButton.alpha = watchPreviewAlpha(slideOffset)
      videoProgressBackground.alpha = videoProgressAlpha(slideOffset)
      mapFragment?.view?.alpha = mapViewAlpha(slideOffset)
      tourNameLabel.setTextColor(titleTextColor(slideOffset))
      DrawableCompat.setTint(tourDetailsDragHandle.drawable, dragHandleTintColor(slideOffset))

      updatePrimaryAndSecondaryButtons(slideOffset)

      // Recomputed from the overriding alpha. Unlike the base, this line does not consult the
      // preview type.
      previewButton.visibility = if (previewButton.alpha <= 0) View.GONE else View.VISIBLE
      videoProgressBackground.visibility = if (videoProgressBackground.alpha <= 0f) View.GONE else View.VISIBLE
    }

    private fun updatePrimaryAndSecondaryButtons(slideOffset: Float) {
      val scale = slideGenerator(-1.0f, 0.0f, -0.5f, 255.0f)
      // This integer is the container's alpha and the weight of layer 0, while layer 1 gets 255
      // minus it. The two layers always sum to 255; for example, 100 leaves 155 for layer 1.
      val alpha = scale(slideOffset).toFloat().toInt()

      buttonsContainer.background.alpha = alpha

      listOf(primaryButton.background, secondaryButton.background).forEach {
        val background = it as? LayerDrawable
        val primaryColor = background?.getDrawable(0)
        val secondaryColor = background?.getDrawable(1)

        primaryColor?.alpha = alpha
        secondaryColor?.alpha = 255 - alpha
      }

      // The label color is blended between white and the tour color by alpha/255; for example, an
      // alpha of 51 gives a fraction of 0.2.
      val color = ArgbEvaluator.evaluate(alpha / 255f, Color.WHITE, tourColor)
      secondaryButton.setTextColor(color)
    }

    private fun videoContainerAlpha(slideOffset: Float): Float {
      val scale = slideGenerator(-1.0f, 1.0f, 0.0f, 0.0f)

      return scale(slideOffset).toFloat()
    }

    /**
     * Picks a curve by range. At 0 and above it follows the toolbar fade, at -1 and below it is
     * fully opaque, from -0.5 up to 0 it follows the watch-preview fade, and between -1 and -0.5
     * it follows the progress fade; for example, -0.7 uses videoProgressAlpha.
     */
    private fun shareButtonAlpha(slideOffset: Float): Float {
      return when {
        slideOffset >= 0.0f -> toolbarButtonsAlpha(slideOffset)
        slideOffset <= -1.0f -> 1.0f
        slideOffset < 0 && slideOffset >= -0.5 -> watchPreviewAlpha(slideOffset)
        else -> videoProgressAlpha(slideOffset)
      }
    }

    private fun watchPreviewAlpha(slideOffset: Float): Float {
      // The upper end of this curve is the current toolbar button alpha, so the two fades meet
      // where they hand over.
      val scale = slideGenerator(-0.5f, 0.0f, 0.0f, toolbarButtonsAlpha(slideOffset))

      return scale(slideOffset).toFloat()
    }

    private fun videoProgressAlpha(slideOffset: Float): Float {
      val scale = slideGenerator(-1.0f, 1.0f, -0.5f, 0.0f)

      return scale(slideOffset).toFloat()
    }

    private fun publisherImageAlpha(slideOffset: Float): Float {
      val scale = slideGenerator(-1.0f, 0.2f, 0.0f, 1.0f)

      return scale(slideOffset).toFloat()
    }

    private fun cardBackgroundColor(slideOffset: Float): Int {
      val scale = slideGenerator(-1.0f, 0.2f, -0.5f, 1.0f)
      val alpha = scale(slideOffset).toFloat()

      return Color.WHITE.replaceAlpha(alpha)
    }

    private fun mapViewAlpha(slideOffset: Float): Float {
      val scale = slideGenerator(-0.9f, 0.0f, -0.4f, 1.0f)

      return scale(slideOffset).toFloat()
    }

    private fun titleTextColor(slideOffset: Float): Int {
      var color = ResourcesCompat.getColor(resources, R.color.tour_detail_title_color, theme)
      // Maps -0.5 to 0 and -1 to 1; for example, -0.75 gives a blend fraction of 0.5.
      val ratio = (0.5f + slideOffset) / -0.5f

      color = when {
        // Below -1 the title is pure white; between -1 and -0.5 it is blended with white; above
        // that it keeps the resource color.
        slideOffset < -1.0f -> Color.WHITE
        slideOffset < -0.5f -> ArgbEvaluator.evaluate(ratio, color, Color.WHITE)
        else -> color
      }

      return color
    }

    /**
     * Uses the same bands and ratio as the title, blending from black toward white as the card
     * collapses past -0.5.
     */
    private fun dragHandleTintColor(slideOffset: Float) =
        when {
          slideOffset < -1 -> Color.WHITE
          slideOffset < -0.5f -> ArgbEvaluator.evaluate((0.5f + slideOffset) / -0.5f, Color.BLACK, Color.WHITE)
          else -> Color.BLACK
        }

    /**
     * Stretches the header past the card top by the offset's size times a slope range. For
     * example, with coordinator 1800, maxOffset 600 and radius 24, the range is 1176; at -0.5 with
     * card top 1000, the header is 1000 + 24 + 588 = 1612.
     */
    override fun updateHeaderImage(dragSheet: View, slideOffset: Float) {
      if (slideOffset > 0.0f) return
      val behavior = DragSheetBehavior.from<View>(dragSheet)

      val slopeRange = coordinatorLayout.height - (behavior.maxOffset + roundedCornersSize).toFloat()
      val percentage = Math.abs(slideOffset)
      val height = dragSheet.top + roundedCornersSize + (percentage * slopeRange).toInt()

      headerContainer.layoutParams.let {
        it.height = height
        it.width = ViewGroup.LayoutParams.MATCH_PARENT
        headerContainer.layoutParams = it
      }

      headerImageView.scaleType = ImageView.ScaleType.CENTER_CROP
      headerContainer.requestLayout()
    }
  }
}
