/*
 * Same profile fields without is_updated; id can be read but not set from outside.
 */
package `in`.garlarel.prm.model

class UserProfileRequest {
    var id: Int = 0
        private set
    var gender: String? = null
    var date_of_birth: String? = null
    var profile_pic: String? = null
    var referral_code: String? = null
}
