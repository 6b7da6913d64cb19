/*
 * Immutable pair of the username and email to submit.
 */
package `in`.garlarel.prm.model.request

data class UpdateContactInfoRequest(val username:String, val email:String)
