/*
 * Registers a device token with a PUT whose JSON body carries the platform, which defaults to
 * "android", and the token.
 */
package com.belvevan.detour.apiclient.services

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.PUT

interface DeviceService {

    @PUT("/v2/devices")
    fun registerDeviceToken(@Body params: DeviceToken): Call<DeviceToken>

    data class DeviceToken(
        val platform: String = "android",
        val token: String
    )

}
