/*
 * Lets the user finish a password reset by entering a one-time code and a new password, and can
 * ask the server to send the code again. onCreate inflates the layout, masks both fields with a
 * shared typeface, then wires the reset button to processSetPass and the resend label to
 * resendOtp. processSetPass validates both fields and sends a SetPass request built from the
 * stored id and mobile number. A successful reply is saved into MyPreference as the signed-in
 * user, and MainActivity is opened through launchClearStack. resendOtp calls the forgot-password
 * endpoint again and overwrites the stored id with the one returned, so a later reset sends the id
 * from the most recent code request.
 */
package `in`.garlarel.prm

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.api.ErrorHandler
import `in`.garlarel.prm.api.FailureHandler
import `in`.garlarel.prm.app.MyActivity
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.app.toast
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.ForgotPass
import `in`.garlarel.prm.model.ForgotPassResponse
import `in`.garlarel.prm.model.LoginResponse
import `in`.garlarel.prm.model.SetPass

import java.util.Locale

import kotlinx.android.synthetic.main.activity_set_pass.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class SetPassActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_pass)
        setPassTransformation()
        initCallbacks()
    }

    /**
     * Wraps the base context with Calligraphy so the custom fonts set in the layout are applied to
     * this screen's views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * Copies the resend label's typeface onto both TextInputLayouts and their edit texts, then
     * masks the typed code and password as dots.
     */
    private fun setPassTransformation() {
        findViewById<TextInputLayout>(R.id.otp).typeface = txt_resend_otp.typeface
        input_otp.typeface = txt_resend_otp.typeface
        input_otp.transformationMethod = PasswordTransformationMethod()
        findViewById<TextInputLayout>(R.id.pass).typeface = txt_resend_otp.typeface
        input_pass.typeface = txt_resend_otp.typeface
        input_pass.transformationMethod = PasswordTransformationMethod()
    }

    private fun initCallbacks() {
        findViewById<Button>(R.id.btn_reset_pass).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                processSetPass()
            }
        })

        findViewById<TextView>(R.id.txt_resend_otp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                resendOtp()
            }
        })
    }

    /**
     * The trimmed otp and pass are what get sent, while the checks below read the raw field text.
     * The checks are joined by &&, so when the code is invalid the password check does not run and
     * its error message is not refreshed on that tap.
     */
    private fun processSetPass() {
        val otp = input_otp.text.toString().trim()
        val pass = input_pass.text.toString().trim()
        val preference = MyPreference(this)

        if (isValidOtp() && isValidPass()) {
            val request = SetPass(preference.id, preference.mobile.toString(), otp, pass)
            setPass(request)
        }
    }

    /**
     * Returns false and shows an error on the otp layout when the field is empty or holds fewer
     * than 6 characters; the message is made by inserting the layout's hint into the error_empty
     * or error_invalid format string. Only length is tested, so any 6 characters pass, and on
     * success the error is cleared by disabling it.
     */
    private fun isValidOtp(): Boolean {
        if (input_otp.text.isEmpty()) {
            findViewById<TextInputLayout>(R.id.otp).error = String.format(Locale.getDefault(), getString(R.string.error_empty), findViewById<TextInputLayout>(R.id.otp).hint)
            return false
        } else if (input_otp.text.length < 6) {
            findViewById<TextInputLayout>(R.id.otp).error = String.format(Locale.getDefault(), getString(R.string.error_invalid), findViewById<TextInputLayout>(R.id.otp).hint)
            return false
        } else {
            findViewById<TextInputLayout>(R.id.otp).isErrorEnabled = false
            return true
        }
    }

    /**
     * Same pattern for the password, except that the length test trims first: "  abc1234  " is 11
     * characters raw but 7 after trimming, so it is rejected by the 8-character minimum, and an
     * all-space value passes the isEmpty test and then fails here.
     */
    private fun isValidPass(): Boolean {
        if (input_pass.text.isEmpty()) {
            findViewById<TextInputLayout>(R.id.pass).error = String.format(Locale.getDefault(), getString(R.string.error_empty), findViewById<TextInputLayout>(R.id.pass).hint)
            return false
        } else if (input_pass.text.trim().length < 8) {
            findViewById<TextInputLayout>(R.id.pass).error = getString(R.string.error_password_length)
            return false
        } else {
            findViewById<TextInputLayout>(R.id.pass).isErrorEnabled = false
            return true
        }
    }

    /**
     * With no connection only the network error is shown and nothing is sent. Otherwise the
     * loading overlay is shown, the request is queued with Retrofit, and both callbacks hide the
     * overlay again before handling the result.
     */
    private fun setPass(request: SetPass) {
        if (!CodeSnippet.hasNetworkConnection(this)) {
            CodeSnippet.showNetworkError(this)
        } else {
            findViewById<FrameLayout>(R.id.loading).visibility = View.VISIBLE

            val call = ApiClient.getApiService().setPass(request)
            call.enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>?) {
                    findViewById<FrameLayout>(R.id.loading).visibility = View.GONE

                    // A null response does nothing beyond hiding the overlay; a non-2xx reply or
                    // an empty body goes to ErrorHandler with the status code and error body.
                    if (response != null) {
                        if (response.isSuccessful && response.body() != null) {
                            val loginResponse = response.body()
                            val preference = MyPreference(this@SetPassActivity)

                            // The returned user fields and token replace whatever the preference
                            // held, and then MainActivity is opened through launchClearStack.
                            if (loginResponse != null) {
                                toast(String.format(Locale.getDefault(), getString(R.string.format_welcome), loginResponse.first_name), this@SetPassActivity)
                                preference.id = loginResponse.id
                                preference.firstName = loginResponse.first_name
                                preference.lastName = loginResponse.last_name
                                preference.mobile = loginResponse.username
                                preference.email = loginResponse.email
                                preference.token = loginResponse.token
                                MyActivity.launchClearStack(this@SetPassActivity, MainActivity::class.java)
                            }
                        } else {
                            ErrorHandler.processError(this@SetPassActivity, response.code(), response.errorBody())
                        }
                    }
                }

                // Reached when the call fails without an HTTP response, for example on a network
                // error; the throwable is passed to FailureHandler.
                override fun onFailure(call: Call<LoginResponse>?, t: Throwable?) {
                    findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                    FailureHandler.processFailure(this@SetPassActivity, t)
                }
            })
        }
    }

    /**
     * Requests a new code for the stored mobile number through the forgot-password call. The
     * callback captures this preference object, so the id it writes is the one the next
     * processSetPass sends.
     */
    private fun resendOtp() {
        if (!CodeSnippet.hasNetworkConnection(this)) {
            CodeSnippet.showNetworkError(this)
        } else {
            findViewById<FrameLayout>(R.id.loading).visibility = View.VISIBLE
            val preference = MyPreference(this)
            val call: Call<ForgotPassResponse> = ApiClient.getApiService()
                    .forgotPass(ForgotPass(preference.mobile.toString()))

            call.enqueue(object : Callback<ForgotPassResponse> {
                override fun onResponse(call: Call<ForgotPassResponse>?, response: Response<ForgotPassResponse>?) {
                    findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                    if (response != null) {
                        if (response.isSuccessful && response.body() != null) {
                            val forgotPassResponse = response.body()
                            if (forgotPassResponse != null) {
                                preference.id = forgotPassResponse.id
                                // The message shows the stored mobile number, not any value from
                                // the response.
                                toast(String.format(Locale.getDefault(), getString(R.string.format_otp_sent), preference.mobile), this@SetPassActivity)
                            }
                        } else {
                            ErrorHandler.processError(this@SetPassActivity, response.code(), response.errorBody())
                        }
                    }
                }

                override fun onFailure(call: Call<ForgotPassResponse>?, t: Throwable?) {
                    findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                    FailureHandler.processFailure(this@SetPassActivity, t)
                }
            })
        }
    }
}
