/*
 * Wraps one Int id in a data class with value equality.
 */
package `in`.garlarel.prm.model

data class ForgotPassResponse(val id: Int)
