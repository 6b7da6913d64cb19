/*
 * Holds a user's profile fields as mutable properties; id is read-only from outside.
 */
package `in`.garlarel.prm.model

class UserProfile {
    var id: Int = 0
        private set
    var gender: String? = null
    var date_of_birth: String? = null
    var profile_pic: String? = null
    var is_updated: Boolean = false
    var referral_code: String? = null
}
