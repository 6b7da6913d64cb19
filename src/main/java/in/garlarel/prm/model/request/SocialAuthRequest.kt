/*
 * Wraps an access token, and client defaults to a new random UUID string for each instance.
 */
package `in`.garlarel.prm.model.request

import java.util.UUID

data class SocialAuthRequest(private val access_token:String?,val client:String = UUID.randomUUID().toString())
