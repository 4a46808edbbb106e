/*
 * Retrofit calls that fetch one tour collection by id, or a filtered, paged list of collections,
 * by default for the mobile media platform and without tour summaries.
 */
package com.belvevan.detour.apiclient.services

import com.belvevan.detour.apiclient.models.TourCollection

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface CollectionService {

    @GET("/v2/collections/{collectionId}")
    fun getCollection(
        @Path("collectionId") collectionId: String,
        @Query("media_platform") mediaPlatform: String = "mobile",
        @Query("tour_summary") tourSummary: Boolean = false
    ): Call<TourCollection>

    @GET("/v2/collections")
    fun getCollections(
        @Query("is_published") isPublished: Boolean = true,
        @Query("market_id") marketId: String? = null,
        @Query("media_platform") mediaPlatform: String = "mobile",
        @Query("tour_summary") tourSummary: Boolean = false,
        @Query("limit") limit: Int = 1000,
        @Query("offset") offset: Int = 0
    ): Call<List<TourCollection>>

}
