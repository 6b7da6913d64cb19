package `in`.garlarel.prm.api

import android.content.Context
import `in`.garlarel.prm.app.toast
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * Shows the server's message for a refused call: "message" of the JSON error body, or a plain
 * message for the status code when the body has none.
 */
object ErrorHandler {

    fun processError(context: Context, code: Int, errorBody: ResponseBody?) {
        val message = try {
            JSONObject(errorBody?.string()).optString("message")
        } catch (e: Exception) {
            null
        }
        toast(if (message.isNullOrEmpty()) defaultMessage(code) else message, context)
    }

    private fun defaultMessage(code: Int) = when (code) {
        401 -> "Please login again"
        404 -> "Not found"
        in 500..599 -> "Server error, please try later"
        else -> "Something went wrong ($code)"
    }
}
