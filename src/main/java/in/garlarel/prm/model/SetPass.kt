/*
 * Pairs an id, mobile number, OTP and password; client defaults to a fresh random UUID per
 * instance.
 */
package `in`.garlarel.prm.model

import java.util.UUID

data class SetPass(
    val id:Int,
    val mobile_number: String,
    val otp: String,
    val password: String,
    val client:String = UUID.randomUUID().toString()
)
