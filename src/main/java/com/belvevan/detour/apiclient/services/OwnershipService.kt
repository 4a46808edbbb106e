/*
 * Retrofit calls that list, create and delete a user's ownerships, with the path user defaulting
 * to "me". Creating and listing both answer with an OwnershipsAndTours that pairs ownership
 * records with tour metadata, while deletion answers with a list of strings.
 */
package com.belvevan.detour.apiclient.services

import com.belvevan.detour.apiclient.models.Ownership
import com.belvevan.detour.apiclient.models.TourMetadata
import com.google.gson.annotations.SerializedName

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface OwnershipService {

    /**
     * Because ownershipId follows the defaulted userId, a caller who keeps "me" must pass
     * ownershipId, and likewise createOwnership below, as a named argument.
     */
    @DELETE("/v2/users/{userId}/ownerships/{ownershipId}")
    fun deleteOwnership(
        @Path("userId") userId: String = "me",
        @Path("ownershipId") ownershipId: String
    ): Call<List<String>>

    @POST("/v2/users/{userId}/ownerships")
    fun postOwnership(
        @Path("userId") userId: String = "me",
        @Query("media_platform") mediaPlatform: String = "mobile",
        @Body createOwnership: CreateOwnership
    ): Call<OwnershipsAndTours>

    @GET("/v2/users/{userId}/ownerships")
    fun getOwnerships(
        @Path("userId") userId: String = "me",
        @Query("limit") limit: Int = 1000,
        @Query("offset") offset: Int = 0,
        @Query("media_platform") mediaPlatform: String = "mobile",
        @Query("ownership_type") ownershipType: String = "any"
    ): Call<OwnershipsAndTours>

    /**
     * This is the body for postOwnership, and it defaults to a permanent ownership with payment
     * source "iab".
     */
    data class CreateOwnership(
        @SerializedName("ownership_type")
        val ownershipType: String = Ownership.OwnershipType.PERMANENT.rawValue,
        @SerializedName("payment_source")
        val paymentSource: String = "iab",
        val receipt: String? = null,
        val sku: String? = null,
        @SerializedName("voucher_code")
        val voucherCode: String? = null,
        val attribution: String? = null
    )


    class OwnershipsAndTours {
        // Filled in by the JSON deserializer
        var ownerships: List<Ownership>? = null
            // The private setters keep callers read-only, while Gson writes the backing fields by
            // reflection; either list stays null when the response omits it.
            private set
        var tours: List<TourMetadata>? = null
            private set
    }

}
