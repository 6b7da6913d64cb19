/*
 * Same fields as LoginResponse minus the token: id, username, email, names and a nested
 * UserProfile.
 */
package `in`.garlarel.prm.model

data class User(
    val id: Int,
    val username: String,
    val email: String,
    val first_name: String,
    val last_name: String,
    val userprofile: UserProfile
)
