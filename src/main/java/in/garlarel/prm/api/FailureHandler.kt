/*
 * Picks a toast message from the type of the Throwable that a failed Retrofit call reports.
 */
package `in`.garlarel.prm.api

import android.content.Context
import `in`.garlarel.prm.app.toast
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException

/**
 * Shows a message for a call that got no answer.
 */
object FailureHandler {

    fun processFailure(context: Context, t: Throwable?) {
        // Order matters: SocketTimeoutException and ConnectException are both IOExceptions, so
        // they must be tested before the IOException branch. A null Throwable falls to else.
        toast(when (t) {
            is SocketTimeoutException -> "Server took too long, please try again"
            is ConnectException -> "Cannot reach the server"
            is IOException -> "Network error, please check your connection"
            else -> "Something went wrong"
        }, context)
    }
}
