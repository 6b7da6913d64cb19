/*
 * Lets the user request a password reset by phone number. The submit button validates the typed
 * number, stores it in MyPreference and then posts it to the forgot-password API. On a successful
 * response with a body, the returned id is saved and SetPassActivity is opened. The preference is
 * the shared state: processForgotPass writes mobile before forgotPass reads it back to build the
 * request, so the two must run in that order. Connectivity, HTTP and transport errors are passed
 * to CodeSnippet, ErrorHandler and FailureHandler, and the loading view is visible while a call is
 * in flight.
 */
package `in`.garlarel.prm

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.api.ErrorHandler
import `in`.garlarel.prm.api.FailureHandler
import `in`.garlarel.prm.app.MyActivity
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.app.toast
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.ForgotPass
import `in`.garlarel.prm.model.ForgotPassResponse

import java.util.Locale

import kotlinx.android.synthetic.main.activity_forgot_pass.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class ForgotPassActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_pass)

        initCallbacks()
    }

    override fun attachBaseContext(newBase: Context) {
        // Calligraphy wraps the base context here, before any layout is inflated, so its font
        // handling applies to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    private fun initCallbacks() {
        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // process forgot pass api
                processForgotPass()
            }
        })

        txt_back_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Closes this screen without sending anything, returning to the activity below it.
                finish()
            }
        })
    }

    /**
     * Only emptiness and a minimum of 10 characters are checked, counted on the trimmed text that
     * is saved and sent.
     */
    private fun isValidUsername(): Boolean {
        // The emptiness test runs on the raw text, so input such as "  12345  " gets past it and
        // is rejected by the length test, since its trimmed length is 5.
        return if (input_phone.text.isEmpty()) {
            phone.error = String.format(Locale.getDefault(), getString(R.string.error_empty), phone.hint)
            false

        } else if (input_phone.text.trim().length < 10) {
            phone.error = String.format(Locale.getDefault(), getString(R.string.error_length), phone.hint, 10)
            false

        } else {
            // Clears any error shown by an earlier attempt.
            phone.isErrorEnabled = false
            true
        }
    }

    private fun processForgotPass() {
        // The number is trimmed once here, and this same trimmed value is the one stored and later
        // sent.
        val username = input_phone.text.toString().trim()

        if (!isValidUsername())
            return

        val preference = MyPreference(this)
        // Must be stored before the call, because forgotPass builds its request from the
        // preference rather than from this local value.
        preference.mobile = username

        // api action
        forgotPass()
    }

    private fun forgotPass() {
        // Without a connection, only the network error is shown and the loading view is never made
        // visible.
        if (!CodeSnippet.hasNetworkConnection(this))
            CodeSnippet.showNetworkError(this)

        else {
            loading.visibility = View.VISIBLE

            val preference = MyPreference(this)
            val call = ApiClient.apiService.forgotPass(ForgotPass(preference.mobile.toString()))

            call.enqueue(object : Callback<ForgotPassResponse> {
                override fun onResponse(call: Call<ForgotPassResponse>?, response: Response<ForgotPassResponse>?) {
                    // Hidden first, so it disappears on every response path, including a null
                    // response that otherwise does nothing.
                    loading.visibility = View.GONE
                    if (response != null) {
                        if (response.isSuccessful && response.body() != null) {
                            val forgotPassResponse = response.body()
                            if (forgotPassResponse != null) {
                                preference.id = forgotPassResponse.id
                                toast(String.format(Locale.getDefault(), getString(R.string.format_otp_sent),
                                        preference.mobile), this@ForgotPassActivity)
                                // This activity is not finished here, so going back from the next
                                // screen returns to this form.
                                MyActivity.launch(this@ForgotPassActivity, SetPassActivity::class.java)
                            }

                        } else {
                            // Reached for non-2xx codes and also for a 2xx response with no body.
                            ErrorHandler.processError(this@ForgotPassActivity, response.code(), response.errorBody())
                        }
                    }
                }

                override fun onFailure(call: Call<ForgotPassResponse>?, t: Throwable?) {
                    loading.visibility = View.GONE
                    // Transport-level failures such as timeouts end here rather than in
                    // onResponse.
                    FailureHandler.processFailure(this@ForgotPassActivity, t)
                }

            })
        }
    }
}
