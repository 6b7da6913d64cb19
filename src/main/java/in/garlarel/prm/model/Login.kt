package `in`.garlarel.prm.model

import java.util.UUID

/**
 * client defaults to a fresh random UUID per instance; role defaults to listOf(3).
 */
data class Login(
    val username: String,
    val password: String,
    val client:String = UUID.randomUUID().toString(),
    val role:List<Int> = listOf(3)
)
