/*
 * Drives an OTP check screen: the typed code is validated locally, then sent with the stored user
 * id to the verify endpoint, and a good reply fills MyPreference with the user's profile and token
 * before opening MainActivity on a cleared stack. A second path asks for a new code through the
 * forgot-password endpoint using the stored mobile number, and stores the id it returns. Both
 * network paths check connectivity first, show the loading overlay before enqueuing, and hide it
 * in each callback. MyPreference is the shared state: both paths read it and both write to it.
 */
package `in`.garlarel.prm

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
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
import `in`.garlarel.prm.model.Activate
import `in`.garlarel.prm.model.ForgotPass
import `in`.garlarel.prm.model.ForgotPassResponse
import `in`.garlarel.prm.model.LoginResponse

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class VerifyOtpActivity : AppCompatActivity() {

    /**
     * setContentView must run before the three helpers, since each one looks up views in this
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_otp)
        setPassTransformation()
        initCallbacks()
        setMobileText()
    }

    /**
     * The base context is wrapped with Calligraphy so that views inflated here get its font
     * handling.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * The OTP layout and its input take the typeface of the resend link so they match it, and the
     * typed digits are then masked like a password.
     */
    private fun setPassTransformation() {
        findViewById<TextInputLayout>(R.id.otp).typeface = findViewById<TextView>(R.id.txt_resend_otp).typeface
        findViewById<TextInputEditText>(R.id.input_otp).typeface = findViewById<TextView>(R.id.txt_resend_otp).typeface
        findViewById<TextInputEditText>(R.id.input_otp).transformationMethod = PasswordTransformationMethod()
    }

    private fun initCallbacks() {
        findViewById<Button>(R.id.btn_verify).setOnClickListener {
            processOtp()
        }
        findViewById<TextView>(R.id.txt_resend_otp).setOnClickListener {
            resendOtp()
        }
    }

    private fun setMobileText() {
        // The stored mobile number is placed into a localized format string, and the spans below
        // then style the tail of the result.
        val mobile: String = String.format(Locale.getDefault(), getString(R.string.format_mobile_otp), MyPreference(this).mobile)
        val spannableString = SpannableString(mobile)
        val myColor = ForegroundColorSpan(ContextCompat.getColor(this, R.color.primary_txt))
        // Emphasise the last 11 characters of the text
        spannableString.setSpan(myColor, spannableString.length - 11, spannableString.length, 0)
        // Both spans cover the same range, so the text must be at least 11 characters long, or the
        // start index would be negative.
        spannableString.setSpan(RelativeSizeSpan(1.1F), spannableString.length - 11, spannableString.length, 0)
        findViewById<TextView>(R.id.txt_mobile).text = spannableString
    }

    /**
     * Checks run in order and the first match sets the error text, which is built from the
     * layout's hint. For example, an empty field gives error_empty, "12345" gives error_invalid
     * because 5 < 6, and six or more characters clear the error.
     */
    private fun isValidOtp(): Boolean {
        return when {
            findViewById<TextInputEditText>(R.id.input_otp).text.isEmpty() -> {
                findViewById<TextInputLayout>(R.id.otp).error = String.format(Locale.getDefault(), getString(R.string.error_empty), findViewById<TextInputLayout>(R.id.otp).hint)
                false
            }
            // The length is taken from the raw text, so any six characters pass, including spaces.
            findViewById<TextInputEditText>(R.id.input_otp).text.length < 6 -> {
                findViewById<TextInputLayout>(R.id.otp).error = String.format(Locale.getDefault(), getString(R.string.error_invalid), findViewById<TextInputLayout>(R.id.otp).hint)
                false
            }
            else -> {
                findViewById<TextInputLayout>(R.id.otp).isErrorEnabled = false
                true
            }
        }
    }

    private fun processOtp() {
        // The trimmed code is what gets sent, and the stored id is paired with it.
        val otp = findViewById<TextInputEditText>(R.id.input_otp).text.toString().trim()
        val preference = MyPreference(this)
        if (isValidOtp()) {
            verifyOtp(Activate(preference.id, otp))
        }
    }

    private fun verifyOtp(activate: Activate) {
        if (!CodeSnippet.hasNetworkConnection(this))
            CodeSnippet.showNetworkError(this)
        else {
            // The overlay stays visible until one of the two callbacks hides it.
            findViewById<FrameLayout>(R.id.loading).visibility = View.VISIBLE
            val call: Call<LoginResponse> = ApiClient.apiService.verifyOtp(activate)
            call.enqueue(
                object : Callback<LoginResponse> {
                    override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>?) {
                        findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                        // If the response is null, the overlay is hidden and nothing else happens.
                        if (response != null) {
                            if (response.isSuccessful && response.body() != null) {
                                val loginResponse = response.body()
                                val preference = MyPreference(this@VerifyOtpActivity)
                                if (loginResponse != null) {
                                    toast(String.format(Locale.getDefault(), getString(R.string.format_welcome), loginResponse.first_name), this@VerifyOtpActivity)
                                    // The preferences are written before the next screen is
                                    // launched, so the new screen reads the fresh id and token.
                                    preference.apply {
                                        id = loginResponse.id
                                        firstName = loginResponse.first_name
                                        lastName = loginResponse.last_name
                                        mobile = loginResponse.username
                                        email = loginResponse.email
                                        token = loginResponse.token
                                    }
                                    MyActivity.launchClearStack(this@VerifyOtpActivity, MainActivity::class.java)
                                }
                            } else {
                                // This branch also covers a successful status whose body is null,
                                // so the handler then gets a success code.
                                ErrorHandler.processError(this@VerifyOtpActivity, response.code(), response.errorBody())
                            }
                        }
                    }

                    override fun onFailure(call: Call<LoginResponse>?, t: Throwable?) {
                        findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                        FailureHandler.processFailure(this@VerifyOtpActivity, t)
                    }
                }
            )
        }
    }

    private fun resendOtp() {
        if (!CodeSnippet.hasNetworkConnection(this))
            CodeSnippet.showNetworkError(this)
        else {
            findViewById<FrameLayout>(R.id.loading).visibility = View.VISIBLE
            val preference = MyPreference(this)
            // The new code is requested through the forgot-password call, keyed by the stored
            // mobile number.
            val call: Call<ForgotPassResponse> = ApiClient.apiService.forgotPass(ForgotPass(preference.mobile.toString()))
            call.enqueue(
                object : Callback<ForgotPassResponse> {
                    override fun onResponse(call: Call<ForgotPassResponse>?, response: Response<ForgotPassResponse>?) {
                        findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                        if (response != null) {
                            if (response.isSuccessful && response.body() != null) {
                                val forgotPassResponse = response.body()
                                if (forgotPassResponse != null) {
                                    // The returned id replaces the stored one, so the next
                                    // verifyOtp sends the id that matches this new code.
                                    preference.id = forgotPassResponse.id
                                    toast(String.format(Locale.getDefault(), getString(R.string.format_otp_sent), preference.mobile), this@VerifyOtpActivity)
                                }
                            } else {
                                ErrorHandler.processError(this@VerifyOtpActivity, response.code(), response.errorBody())
                            }
                        }
                    }

                    // A transport failure hides the overlay and passes the throwable on, and the
                    // stored preferences stay unchanged.
                    override fun onFailure(call: Call<ForgotPassResponse>?, t: Throwable?) {
                        findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                        FailureHandler.processFailure(this@VerifyOtpActivity, t)
                    }
                }
            )
        }
    }
}
