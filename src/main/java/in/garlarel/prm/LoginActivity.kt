/*
 * Checks the phone and password fields, posts them to the login endpoint and, on success, stores
 * the returned user and token in MyPreference before opening MainActivity. initCallbacks wires the
 * login button and the two links. processLogin runs the field checks, login makes the call behind
 * a loading overlay, and processLoginResponse handles the answer. Field errors appear on the phone
 * and pass input layouts. Refused calls go to ErrorHandler and calls with no answer go to
 * FailureHandler.
 */
package `in`.garlarel.prm

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.FrameLayout
import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.api.ErrorHandler
import `in`.garlarel.prm.api.FailureHandler
import `in`.garlarel.prm.app.MyActivity
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.app.toast
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.Login
import `in`.garlarel.prm.model.LoginResponse
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper
import java.util.Locale

/**
 * Logs in with mobile number and password; links to registration and to the forgotten-password
 * screen.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initCallbacks()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    private fun initCallbacks() {
        btn_login.setOnClickListener {
            processLogin()
        }

        txt_sign_up.setOnClickListener {
            MyActivity.launch(this@LoginActivity, RegisterActivity::class.java)
        }

        txt_forgot_pass.setOnClickListener {
            MyActivity.launch(this@LoginActivity, ForgotPassActivity::class.java)
        }
    }

    /**
     * Sets or clears the phone layout's error and returns whether the field passes. Emptiness is
     * checked on the raw text and length after trimming: "123456789 " is not empty, but it trims
     * to 9 characters, which is under 10, so it fails.
     */
    private fun isValidPhone(): Boolean {
        return if (input_phone.text.isEmpty()) {
            phone.error = String.format(Locale.getDefault(), getString(R.string.error_empty), phone.hint)
            false
        } else if (input_phone.text.trim().length < 10) {
            phone.error = String.format(Locale.getDefault(), getString(R.string.error_length), phone.hint, 10)
            false
        } else {
            phone.isErrorEnabled = false
            true
        }
    }

    private fun isValidPass(): Boolean {
        // Spaces alone pass the empty check but fail here: eight spaces trim to length 0, which is
        // under 8.
        return if (input_pass.text.isEmpty()) {
            pass.error = String.format(Locale.getDefault(), getString(R.string.error_empty), pass.hint)
            false
        } else if (input_pass.text.trim().length < 8) {
            pass.error = getString(R.string.error_password_length)
            false
        } else {
            pass.isErrorEnabled = false
            true
        }
    }

    private fun processLogin() {
        // && stops at the first failure, so when the phone fails the password is not checked and
        // keeps whatever error it showed last.
        if (isValidPhone() && isValidPass()) {
            // Both values are sent trimmed, matching the trimmed lengths that were validated.
            login(Login(input_phone.text.toString().trim(), input_pass.text.toString().trim()))
        }
    }

    private fun login(request: Login) {
        // Without a connection only the network message is shown; no request is made and the
        // overlay stays as it was.
        if (!CodeSnippet.hasNetworkConnection(this)) {
            CodeSnippet.showNetworkError(this)
        } else {
            loading.visibility = FrameLayout.VISIBLE
            ApiClient.apiService.login(request).enqueue(object : Callback<LoginResponse> {
                override fun onFailure(call: Call<LoginResponse>?, t: Throwable?) {
                    loading.visibility = FrameLayout.GONE
                    FailureHandler.processFailure(this@LoginActivity, t)
                }

                override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>?) {
                    loading.visibility = FrameLayout.GONE
                    processLoginResponse(response)
                }
            })
        }
    }

    private fun processLoginResponse(response: Response<LoginResponse>?) {
        // A null response does nothing more, since the overlay was already hidden by the caller.
        response?.let {
            val loginResponse = it.body()
            // A success with an empty body is handled like a refusal and goes to ErrorHandler.
            if (it.isSuccessful && loginResponse != null) {
                toast(String.format(Locale.getDefault(), getString(R.string.format_welcome), loginResponse.first_name), this)
                // All these values are written before MainActivity is launched. Gender and profile
                // picture are not among them; ProfileActivity writes those after a save.
                MyPreference(this).apply {
                    id = loginResponse.id
                    firstName = loginResponse.first_name
                    lastName = loginResponse.last_name
                    mobile = loginResponse.username
                    email = loginResponse.email
                    token = loginResponse.token
                    isUpdated = loginResponse.userprofile.is_updated
                    dateOfBirth = loginResponse.userprofile.date_of_birth
                }
                // Reached only after the preference has been filled from the answer.
                MyActivity.launchClearStack(this, MainActivity::class.java)
            } else {
                ErrorHandler.processError(this, it.code(), it.errorBody())
            }
        }
    }
}
