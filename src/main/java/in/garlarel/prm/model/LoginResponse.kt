/*
 * Carries a user id, username, email, first and last name, a token and a nested UserProfile value.
 */
package `in`.garlarel.prm.model

data class LoginResponse(
    val id: Int,
    val username: String,
    val email: String,
    val first_name: String,
    val last_name: String,
    val token: String,
    val userprofile: UserProfile
)
