/*
 * Wraps one mobile string in a data class with value equality.
 */
package `in`.garlarel.prm.model

data class ForgotPass(val mobile: String)
