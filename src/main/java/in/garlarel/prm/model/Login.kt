package `in`.garlarel.prm.model

import `in`.garlarel.prm.app.Constant
import java.util.UUID

/**
 * client defaults to a fresh random UUID per instance; role defaults to the user role.
 */
data class Login(
    val username: String,
    val password: String,
    val client:String = UUID.randomUUID().toString(),
    val role:List<Int> = listOf(Constant.ROLE_USER)
)
