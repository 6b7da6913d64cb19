/*
 * Stores the signed-in user's profile, session token and some app flags in two private
 * SharedPreferences files. The "user" file holds what clearUser wipes. The "misc" file holds
 * first-run and push-token state, which outlives a sign-out. Every key goes through encode first,
 * so the names saved on disk are Base64 forms and not the constant strings. Each getter reads the
 * file again on each call and returns a default when the key is missing. Each setter writes with
 * apply, which updates memory at once and the disk later, so a get right after a set already sees
 * the new value.
 */
package `in`.garlarel.prm.app

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

class MyPreference(context: Context) {

    private val mPreferencesUser: SharedPreferences = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE)
    private val mPreferencesMisc: SharedPreferences = context.getSharedPreferences(PREF_MISC, Context.MODE_PRIVATE)

    /**
     * -1 serves as the "no user stored" value, and it is also what the getter returns after
     * clearUser.
     */
    var id: Int
        get() = mPreferencesUser.getInt(encode(ID), -1)
        set(id) {
            mPreferencesUser.edit().putInt(encode(ID), id).apply()
        }

    var firstName: String?
        get() = mPreferencesUser.getString(encode(FIRST_NAME), null)
        set(firstName) {
            mPreferencesUser.edit().putString(encode(FIRST_NAME), firstName).apply()
        }

    var lastName: String?
        get() = mPreferencesUser.getString(encode(LAST_NAME), null)
        set(lastName) {
            mPreferencesUser.edit().putString(encode(LAST_NAME), lastName).apply()
        }

    var mobile: String?
        get() = mPreferencesUser.getString(encode(MOBILE), null)
        set(mobile) {
            mPreferencesUser.edit().putString(encode(MOBILE), mobile).apply()
        }

    var email: String?
        get() = mPreferencesUser.getString(encode(EMAIL), null)
        set(email) {
            mPreferencesUser.edit().putString(encode(EMAIL), email).apply()
        }

    var dateOfBirth: String?
        get() = mPreferencesUser.getString(encode(DATE_OF_BIRTH), null)
        set(dateOfBirth) {
            mPreferencesUser.edit().putString(encode(DATE_OF_BIRTH), dateOfBirth).apply()
        }

    var recentSearch: String?
        get() = mPreferencesUser.getString(encode(RECENT_SEARCH), null)
        set(recentSearch) {
            mPreferencesUser.edit().putString(encode(RECENT_SEARCH), recentSearch).apply()
        }

    var gender: String?
        get() = mPreferencesUser.getString(encode(GENDER), null)
        set(gender) {
            mPreferencesUser.edit().putString(encode(GENDER), gender).apply()
        }

    var token: String?
        get() = mPreferencesUser.getString(encode(TOKEN), null)
        set(token) {
            mPreferencesUser.edit().putString(encode(TOKEN), token).apply()
        }

    /**
     * This flag lives in the user file, so clearUser resets it to false.
     */
    var isUpdated: Boolean
        get() = mPreferencesUser.getBoolean(encode(IS_UPDATED), false)
        set(firstTime) {
            mPreferencesUser.edit().putBoolean(encode(IS_UPDATED), firstTime).apply()
        }

    // Taken once when the preference object is created
    val userToken: String = "Token $token"

    var profilePic: String?
        get() = mPreferencesUser.getString(encode(PROFILE_PIC), null)
        set(profilePic) {
            mPreferencesUser.edit().putString(encode(PROFILE_PIC), profilePic).apply()
        }

    /**
     * The default is true, so a fresh install reads true until something stores false. Because it
     * sits in the misc file, it survives clearUser.
     */
    var isFirstTime: Boolean
        get() = mPreferencesMisc.getBoolean(encode(FIRST_TIME), true)
        set(firstTime) {
            mPreferencesMisc.edit().putBoolean(encode(FIRST_TIME), firstTime).apply()
        }

    /**
     * This flag sits in the misc file, which is why clearUser has to reset it on its own.
     */
    var isTokenUploaded: Boolean
        get() = mPreferencesMisc.getBoolean(encode(TOKEN_UPLOADED), false)
        set(tokenUploaded) {
            mPreferencesMisc.edit().putBoolean(encode(TOKEN_UPLOADED), tokenUploaded).apply()
        }

    var fcmToken: String?
        get() = mPreferencesMisc.getString(encode(FCM_TOKEN), null)
        set(fcmToken) {
            mPreferencesMisc.edit().putString(encode(FCM_TOKEN), fcmToken).apply()
        }

    /**
     * The flag is reset first because clear() below only empties the user file. fcmToken and
     * isFirstTime are kept, while every user getter falls back to its default: -1, null or false.
     */
    fun clearUser() {
        isTokenUploaded = false
        mPreferencesUser.edit().clear().apply()
    }

    /**
     * NO_WRAP keeps a trailing newline out of the key. The encoding is fixed, so the same name
     * always gives the same key: "id" becomes "aWQ=".
     */
    private fun encode(data: String): String {
        return Base64.encodeToString(data.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * These strings name the preference files and the keys before encoding. Changing any of them
     * leaves the data saved under the old name out of reach.
     */
    companion object {

        private const val PREF_USER = "user"
        private const val PREF_MISC = "misc"
        private const val ID = "id"
        private const val FIRST_NAME = "first_name"
        private const val LAST_NAME = "last_name"
        private const val MOBILE = "mobile"
        private const val EMAIL = "email"
        private const val DATE_OF_BIRTH = "dateOfBirth"
        private const val TOKEN = "token"
        private const val IS_UPDATED = "is_updated"
        private const val PROFILE_PIC = "profile_pic"
        private const val FIRST_TIME = "first_time"
        private const val FCM_TOKEN = "fcm_token"
        private const val TOKEN_UPLOADED = "token_uploaded"
        private const val GENDER = "gender"
        private const val RECENT_SEARCH = "recent_search"
    }

}
