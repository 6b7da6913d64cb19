/*
 * Bundles first name, username, email and password, none of which has a default.
 */
package `in`.garlarel.prm.model

data class Register(
    val first_name: String,
    val username: String,
    val email: String,
    val password: String
)
