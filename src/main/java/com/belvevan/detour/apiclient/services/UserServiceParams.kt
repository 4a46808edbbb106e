package com.belvevan.detour.apiclient.services

import com.belvevan.detour.apiclient.models.TourPlayState
import com.belvevan.detour.apiclient.models.User

/**
 * The body of POST /v2/users for a user and its password. An empty email is left out.
 */
fun createUserParams(user: User, password: String?): UserService.CreateUserParams =
    UserService.CreateUserParams(
        email = user.email.ifEmpty { null },
        firstName = user.firstName,
        lastName = user.lastName,
        password = password,
        facebookAuthToken = user.facebookAuthToken,
        zip = user.zip,
        utmSource = user.utmSource,
        utmMedium = user.utmMedium,
        utmCampaign = user.utmCampaign
    )

/**
 * The body of PUT /v2/users/{userId} that gives the account this user's fields and password. An
 * empty email is left out.
 */
fun updateUserParams(user: User, password: String?): UserService.UpdateUserParams =
    UserService.UpdateUserParams(
        email = user.email.ifEmpty { null },
        firstName = user.firstName,
        lastName = user.lastName,
        password = password,
        facebookAuthToken = user.facebookAuthToken,
        zip = user.zip,
        tourCredits = user.tourCredits
    )

/**
 * The body of PUT /v2/users/{userId}/tour_play_states/{tourId} for a play state kept on the device.
 */
fun createUpdateParams(playState: TourPlayState): UserService.UpdateTourPlayStateParams =
    UserService.UpdateTourPlayStateParams(startedAt = playState.startedAt, isComplete = playState.isComplete)
