/*
 * Pairs an Int id with an otp string; equality compares both.
 */
package `in`.garlarel.prm.model

data class Activate(val id: Int, val otp: String)
