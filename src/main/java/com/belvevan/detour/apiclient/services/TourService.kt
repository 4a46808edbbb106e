/*
 * Retrofit calls for tours: one tour by id or slug, a paged list of tours, a tour's listings
 * together with its categories, its action items, and one revision. Optional filters default to
 * null, so Retrofit leaves them out of the query string.
 */
package com.belvevan.detour.apiclient.services

import com.belvevan.detour.apiclient.models.Category
import com.belvevan.detour.apiclient.models.Listing
import com.belvevan.detour.apiclient.models.TourActionItem
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.apiclient.models.TourRevision

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface TourService {

    @GET("/v2/tours/{tourIdOrSlug}")
    fun getTour(
        @Path("tourIdOrSlug") tourIdOrSlug: String,
        @Query("media_platform") mediaPlatform: String = "mobile"
    ) : Call<TourMetadata>

    @GET("/v2/tours/{tourId}/listings")
    fun getTourListingsAndCategories(
        @Path("tourId") tourId: String,
        @Query("limit") limit: Int = 500,
        @Query("offset") offset: Int = 0,
        @Query("categories") categories: List<String>? = null,
        @Query("featured") featured: String? = null,
        @Query("search") search: String? = null,
        @Query("locale") locale: String = "en",
        @Query("type") type: String = "any"
    ) : Call<ListingsAndCategories>

    @GET("/v2/tours/{tourId}/action_items")
    fun getTourActionItems(
        @Path("tourId") tourId: String
    ) : Call<List<TourActionItem>>

    @GET("/v2/tours")
    fun getTours(
        @Query("limit") limit: Int = 500,
        @Query("offset") offset: Int = 0,
        @Query("promotion_type") promotionType: String = "any",
        @Query("media_platform") mediaPlatform: String = "mobile",
        @Query("market_id") marketId: String? = null,
        @Query("search") search: String? = null
    ) : Call<List<TourMetadata>>

    @GET("/v2/tours/{tourId}/revisions/{revisionId}")
    fun getTourRevision(
        @Path("tourId") tourId: String,
        @Path("revisionId") revisionId: String
    ) : Call<TourRevision>

    /**
     * This is the response shape for the listings call. Both properties are non-null in Kotlin,
     * but Gson fills them by reflection, so a missing key can still leave null in them.
     */
    data class ListingsAndCategories(
        val listings: List<Listing>,
        val categories: List<Category>
    )

}
