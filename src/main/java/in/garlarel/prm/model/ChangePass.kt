/*
 * Holds old, new and repeated new password strings; equality compares all three.
 */
package `in`.garlarel.prm.model

data class ChangePass(val old_password: String, val new_password: String, val re_new_password: String)
