/*
 * Shows one featured store item (hero image, title, subtitle and a tag label) and opens a detail
 * screen when it is tapped. newInstance puts the item into the arguments under the key that
 * onCreate reads back. onViewCreated binds the views and installs a click handler that routes by
 * item type. With no item, the texts and the label end up empty and taps do nothing.
 */
package com.belvevan.detour.activities.store

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.belvevan.detour.R
import com.belvevan.detour.apiclient.models.FeaturedItem
import com.belvevan.detour.extensions.ImgixFormat
import com.belvevan.detour.extensions.imgixImage
import com.belvevan.detour.store.TourStore
import com.squareup.picasso.Picasso

class MarketFeatureFragment : Fragment() {

    private var item: FeaturedItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there are no arguments or the key is absent, item stays null.
        item = arguments?.getParcelable(
                 FEATURED_ITEM_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_market_feature, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val height = resources.getDimension(R.dimen.market_detail_featured_height)
        val picasso = Picasso.with(view.context)
        // The image is requested at the height of the featured dimension resource. The placeholder
        // shows until loading finishes, and fit plus centerCrop fill the view, cropping any
        // overflow.
        picasso.load(imgixImage(item?.imageUri, height = height, format = ImgixFormat.JPEG))
                .placeholder(R.drawable.placeholder_image)
                .fit()
                .centerCrop()
                .into(this.view!!.findViewById<ImageView>(R.id.feature_hero_image))

        val description = this.view!!.findViewById<TextView>(R.id.feature_description)
        description.text = item?.subtitle

        val title = this.view!!.findViewById<TextView>(R.id.feature_title)
        title.text = item?.title

        val featured = this.view!!.findViewById<TextView>(R.id.featured_label)
        // A null item, or any tag other than these two, leaves the label empty.
        featured.text = when (item?.tag) {
            FeaturedItem.FeaturedItemTag.NEW_RELEASE ->
                 getString(R.string.market_feature_new_release)
            FeaturedItem.FeaturedItemTag.FEATURED ->
                 getString(R.string.market_feature_featured)
            else -> ""
        }

        // The listener covers the whole root view. Each early return silently ignores the tap when
        // the item, its id or its type is missing.
        view.setOnClickListener { _ ->
            val item = item ?: return@setOnClickListener
            val itemId = item.itemId ?: return@setOnClickListener
            val context = requireContext()
            when (this.item?.itemType ?: return@setOnClickListener) {
                FeaturedItem.ItemType.TOUR -> {
                    // Tours are looked up in TourStore by the featured id, and the found tour's
                    // own id is what gets passed on. A tour not in the store ignores the tap.
                    val tour = TourStore.tourForIdentifier(itemId) ?: return@setOnClickListener
                    val id = tour.id ?: return@setOnClickListener
                    startActivity(TourDetailActivity.getIntent(context, id, TourDetailActivity.SelectionSource.FEATURED))
                }
                FeaturedItem.ItemType.COLLECTION -> {
                    // Collections pass the featured id straight through, with no store lookup.
                    val detailIntent = TourCollectionDetailActivity.getIntent(context, itemId)
                    startActivity(detailIntent)
                }
                else -> {}
            }
        }
    }

    companion object {
        private const val FEATURED_ITEM_KEY = "FEATURED_ITEM_KEY"
        /**
         * The item is kept in the fragment arguments, so it is still there when the system
         * re-creates the fragment.
         */
        fun newInstance(featuredItem: FeaturedItem): MarketFeatureFragment {
            val fragment = MarketFeatureFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(FEATURED_ITEM_KEY, featuredItem)
            }
            return fragment
        }
    }
}
