/*
 * Lets a signed-in user change the password: three fields are checked on the device, then the
 * change is sent along with the stored user token. The update button runs processChangePass. It
 * reads and trims all three fields, runs the three validators in order, compares the two new
 * entries and passes a ChangePass to changePass. That method shows a loading overlay for the
 * duration of the asynchronous call, closes the screen on success, and hands errors to
 * ErrorHandler or FailureHandler.
 */
package `in`.garlarel.prm

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.api.ErrorHandler
import `in`.garlarel.prm.api.FailureHandler
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.app.toast
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.ChangePass

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class ChangePassActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pass)
        initToolbar()
        initCallbacks()
    }

    /**
     * Wraps the context with Calligraphy so that the fonts declared for the layouts are applied.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun initCallbacks() {
        findViewById<Button>(R.id.btn_update).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                processChangePass()
            }
        })
    }

    /**
     * Empty text sets an error on the layout, built from its hint. Whitespace-only text passes the
     * empty check but fails the length check of 8, as does "abc  " (3 characters after trimming).
     * A field that passes clears any error it showed before.
     */
    private fun isValidCurrentPass(): Boolean {
        // The length checks count the text as processChangePass sends it, trimmed.
        if (findViewById<TextInputEditText>(R.id.input_current_pass).text.isEmpty()) {
            findViewById<TextInputLayout>(R.id.current_pass).error =
                    String.format(Locale.getDefault(), getString(R.string.error_empty),
                            findViewById<TextInputLayout>(R.id.current_pass).hint)
            return false
        }
        if (findViewById<TextInputEditText>(R.id.input_current_pass).text.trim().length < 8) {
            findViewById<TextInputLayout>(R.id.current_pass).error = getString(R.string.error_password_length)
            return false
        }
        findViewById<TextInputLayout>(R.id.current_pass).isErrorEnabled = false
        return true
    }

    /**
     * Applies the same rules as isValidCurrentPass to the new password field.
     */
    private fun isValidNewPass(): Boolean {
        if (findViewById<TextInputEditText>(R.id.input_new_pass).text.isEmpty()) {
            findViewById<TextInputLayout>(R.id.new_pass).error =
                    String.format(Locale.getDefault(), getString(R.string.error_empty),
                            findViewById<TextInputLayout>(R.id.new_pass).hint)
            return false
        }
        if (findViewById<TextInputEditText>(R.id.input_new_pass).text.trim().length < 8) {
            findViewById<TextInputLayout>(R.id.new_pass).error = getString(R.string.error_password_length)
            return false
        }
        findViewById<TextInputLayout>(R.id.new_pass).isErrorEnabled = false
        return true
    }

    /**
     * Applies the same rules to the repeat field; it does not compare this field with the new
     * password, because processChangePass does that.
     */
    private fun isValidReNewPass(): Boolean {

        if (findViewById<TextInputEditText>(R.id.input_re_new_pass).text.isEmpty()) {
            findViewById<TextInputLayout>(R.id.re_new_pass).error =
                    String.format(Locale.getDefault(), getString(R.string.error_empty),
                            findViewById<TextInputLayout>(R.id.re_new_pass).hint)
            return false
        }
        if (findViewById<TextInputEditText>(R.id.input_re_new_pass).text.trim().length < 8) {
            findViewById<TextInputLayout>(R.id.re_new_pass).error = getString(R.string.error_password_length)
            return false
        }
        findViewById<TextInputLayout>(R.id.re_new_pass).isErrorEnabled = false
        return true
    }

    /**
     * The values are read before validation but are used only if every check passes.
     */
    private fun processChangePass() {
        val oldPassword = findViewById<TextInputEditText>(R.id.input_current_pass).text.toString().trim()
        val newPassword = findViewById<TextInputEditText>(R.id.input_new_pass).text.toString().trim()
        val reNewPassword = findViewById<TextInputEditText>(R.id.input_re_new_pass).text.toString().trim()

        // The && stops at the first invalid field, so later fields keep any earlier error until a
        // later tap gets as far as them.
        if (isValidCurrentPass() && isValidNewPass() && isValidReNewPass()) {
            // The values are compared after trimming, so "secret123" and "secret123 " count as
            // equal.
            if (newPassword == reNewPassword) {
                val changePassInfo = ChangePass(oldPassword, newPassword, reNewPassword)
                changePass(changePassInfo)
            } else {
                toast(getString(R.string.error_password_not_match), this)
            }
        }
    }

    /**
     * When offline, nothing is sent and the overlay is never shown.
     */
    private fun changePass(changePass: ChangePass) {
        if (!CodeSnippet.hasNetworkConnection(this)) {
            CodeSnippet.showNetworkError(this)
            return
        }
        findViewById<FrameLayout>(R.id.loading).visibility = View.VISIBLE
        val myPreference = MyPreference(this)
        // The token from MyPreference goes as its own argument; the body is the ChangePass holding
        // all three values.
        val call = ApiClient.apiService.changePass(myPreference.userToken, changePass)
        // The type is Void because the reply is judged only by its status.
        call.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>?, response: Response<Void>?) {
                findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                // Each callback hides the overlay first; a null response does nothing more.
                if (response != null) {
                    if (response.isSuccessful) {
                        toast(getString(R.string.txt_password_updated), this@ChangePassActivity)
                        // The return after finish skips the ErrorHandler call below it.
                        finish()
                        return
                    }
                    ErrorHandler.processError(this@ChangePassActivity, response.code(), response.errorBody())
                }
            }

            override fun onFailure(call: Call<Void>?, t: Throwable?) {
                findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                FailureHandler.processFailure(this@ChangePassActivity, t)
            }
        })
    }
}
