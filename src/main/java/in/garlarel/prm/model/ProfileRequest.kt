/*
 * Groups username, email, first name and a nested UserProfileRequest into one value.
 */
package `in`.garlarel.prm.model

data class ProfileRequest(
    val username: String,
    val email : String,
    val first_name: String,
    val userprofile: UserProfileRequest
)
