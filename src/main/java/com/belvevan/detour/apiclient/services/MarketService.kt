/*
 * Retrofit calls that fetch one market or a paged list of markets, by default only published,
 * searchable ones for the mobile media platform.
 */
package com.belvevan.detour.apiclient.services

import com.belvevan.detour.apiclient.models.Market

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MarketService {

    /**
     * One path segment takes either a market id or a slug, and Retrofit URL-encodes the value
     * before inserting it.
     */
    @GET("/v2/markets/{marketIdOrSlug}")
    fun getMarket(
        @Path("marketIdOrSlug") marketIdOrSlug: String,
        @Query("media_platform") mediaPlatform: String = "mobile"
    ): Call<Market>

    @GET("/v2/markets")
    fun getMarkets(
        @Query("publishing_state") publishingState: String = "published",
        @Query("promotion_type") promotionType: String = "searchable",
        @Query("media_platform") mediaPlatform: String = "mobile",
        @Query("limit") limit: Int = 1000,
        @Query("offset") offset: Int = 0
    ): Call<List<Market>>

}
