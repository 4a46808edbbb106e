package com.belvevan.detour.apiclient.models

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * The account the app acts for, as /v2/users returns it. UserClient keeps the current one in Prefs
 * as JSON (toJSON / createFromJSON). The constructor takes what a sign-up or log-in form knows; the
 * other fields come from the server.
 */
class User(
    var email: String = "",
    @SerializedName("first_name") var firstName: String? = null,
    @SerializedName("last_name") var lastName: String? = null,
    postalCode: String? = null,
    @SerializedName("facebook_auth_token") var facebookAuthToken: String? = null
) {
    var id: String = ""

    var zip: String? = postalCode

    @SerializedName("tour_credits")
    @get:JvmName("tourCreditsOrNull")
    var tourCredits: Int? = null

    @SerializedName("account_type") var accountTypeRaw: String = AccountType.UNKNOWN.rawValue
    @SerializedName("role") var roleRaw: String = Role.UNKNOWN.rawValue
    @SerializedName("referral_code") var referralCode: String? = null
    @SerializedName("referral_link") var referralLink: String? = null

    // Attribution of the first opened link, sent when the account is created.
    @SerializedName("utm_source") var utmSource: String? = null
    @SerializedName("utm_medium") var utmMedium: String? = null
    @SerializedName("utm_campaign") var utmCampaign: String? = null

    val accountType: AccountType
        get() = AccountType.fromRawValue(accountTypeRaw)

    val role: Role
        get() = Role.fromRawValue(roleRaw)

    val isAnonymous: Boolean
        get() = accountType == AccountType.ANONYMOUS

    /**
     * First and last name, whichever are known, with a space between.
     */
    val fullName: String
        get() = listOfNotNull(firstName, lastName).joinToString(" ").trim()

    fun getTourCredits(): Int? = tourCredits

    fun toJSON(): String = Gson().toJson(this)

    /**
     * Takes the server's copy of this account. The server need not send the Facebook token or the
     * referral link; the ones held here are kept then. The utm attribution stays as it was.
     */
    fun updateFromUser(other: User) {
        id = other.id
        email = other.email
        firstName = other.firstName
        lastName = other.lastName
        zip = other.zip
        tourCredits = other.tourCredits
        accountTypeRaw = other.accountTypeRaw
        roleRaw = other.roleRaw
        referralCode = other.referralCode
        facebookAuthToken = other.facebookAuthToken ?: facebookAuthToken
        referralLink = other.referralLink ?: referralLink
    }

    enum class AccountType(val rawValue: String) {
        UNKNOWN("unknown"),
        ANONYMOUS("anonymous"),
        REGISTERED("registered"),
        TIMELINE("timeline");

        companion object {
            private val map = AccountType.values().associateBy(AccountType::rawValue)
            fun fromRawValue(rawValue: String): AccountType = map[rawValue] ?: UNKNOWN
        }
    }

    enum class Role(val rawValue: String) {
        UNKNOWN("unknown"),
        USER("user"),
        ADMIN("admin");

        companion object {
            private val map = Role.values().associateBy(Role::rawValue)
            fun fromRawValue(rawValue: String): Role = map[rawValue] ?: UNKNOWN
        }
    }

    companion object {
        const val minimumPasswordLength = 6

        /**
         * Every anonymous account shares this password; its address, made up once per account, is
         * what no one else knows.
         */
        const val anonymousPassword = "anonymous"

        /**
         * An account for someone who has not signed up yet, on an address of the reserved .invalid
         * domain that the API treats as anonymous. Signing up later gives it a real address.
         */
        fun anonymousUser(): User = User(email = "${UUID.randomUUID()}@anonymous.invalid")

        fun createFromJSON(json: String): User? = try {
            Gson().fromJson(json, User::class.java)
        } catch (e: JsonParseException) {
            null
        }
    }
}
