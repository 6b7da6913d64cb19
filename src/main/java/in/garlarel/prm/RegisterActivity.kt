/*
 * Registration screen with three routes. The form path validates name, email, phone and password,
 * makes sure READ_SMS is granted, posts a Register request, saves the returned id and username to
 * MyPreference and opens VerifyOtpActivity. The Facebook and Google paths each obtain a token from
 * their SDK, wrap it in a SocialAuthRequest and hand the call to the shared login method. On
 * success that method stores the profile in MyPreference and opens MainActivity with a cleared
 * stack. onActivityResult sends results either to Google sign-in or to the Facebook
 * callbackManager.
 */
package `in`.garlarel.prm

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.text.method.PasswordTransformationMethod
import android.text.style.RelativeSizeSpan
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.widget.FrameLayout
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.api.ErrorHandler
import `in`.garlarel.prm.api.FailureHandler
import `in`.garlarel.prm.app.Constant
import `in`.garlarel.prm.app.MyActivity
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.app.toast
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.LoginResponse
import `in`.garlarel.prm.model.Register
import `in`.garlarel.prm.model.User
import `in`.garlarel.prm.model.request.SocialAuthRequest
import kotlinx.android.synthetic.main.activity_register.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan
import uk.co.chrisjenx.calligraphy.TypefaceUtils
import java.security.MessageDigest
import java.util.Locale

class RegisterActivity : AppCompatActivity() {
    /**
     * Set once in initializeClient during onCreate, so it is non-null by the time the Google
     * button can be tapped.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null
    private val TAG = "RegisterActivity"
    /**
     * Created with the activity and used in two places: LoginManager reports through it, and
     * onActivityResult feeds it every result whose code is not RC_GOOGLE_LOGIN.
     */
    private val callbackManager : CallbackManager = CallbackManager.Factory.create()
    private val onConnectionFailedListener = GoogleApiClient.OnConnectionFailedListener { result ->
        Log.d(TAG, "result.errorMessage ${result.errorMessage}")
    }
    /**
     * setContentView must run first because every later step touches the synthetic view properties
     * of activity_register.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        setPassTransformation()
        initCallbacks()
        setSignInText()
        initializeClient()
        getFacebookHashKey()
    }

    /**
     * Hashes each signing certificate of this package with MessageDigest "SHA" and logs the Base64
     * digest, one line per signature. Any exception ends the work with no output.
     */
    fun getFacebookHashKey() {
        try {
            val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Wraps the base context so Calligraphy can apply the fonts used by this screen.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * REQUEST_READ_SMS matches requestReadSmsPermission. On grant, processRegister re-reads and
     * re-validates the fields rather than reusing earlier values.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An interrupted permission request delivers empty results
        if (requestCode == Constant.REQUEST_READ_SMS && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            processRegister()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Gives the password field and its layout the phone field's typeface, then masks the typed
     * characters.
     */
    private fun setPassTransformation() {
        pass.typeface = input_phone.typeface
        input_pass.typeface = input_phone.typeface
        input_pass.transformationMethod = PasswordTransformationMethod()
    }

    /**
     * Each field is validated when it loses focus, so its error shows before submit. The sign-up
     * button runs the same checks again in processRegister.
     */
    private fun initCallbacks() {
        input_name.setOnFocusChangeListener { _, onFocus ->
            if (!onFocus) {
                isValidName()
            }
        }

        input_email.setOnFocusChangeListener { _, onFocus ->
            if (!onFocus) {
                isValidEmail()
            }
        }

        input_phone.setOnFocusChangeListener { _, onFocus ->
            if (!onFocus) {
                isValidPhone()
            }
        }

        input_pass.setOnFocusChangeListener { _, onFocus ->
            if (!onFocus) {
                isValidPass()
            }
        }

        btn_sign_up.setOnClickListener {
            processRegister()
        }

        btn_facebook.setOnClickListener{
            loginWithFacebook()
        }
        btn_google.setOnClickListener{
            loginWithGoogle()
        }

        txt_sign_in_prompt.setOnClickListener {
            MyActivity.launch(this@RegisterActivity, LoginActivity::class.java)
        }
    }

    /**
     * Registers the result callback before starting the login, so the result passed back through
     * callbackManager has a receiver. A cancel is ignored, and an error is shown only if it
     * carries a localized message.
     */
    private fun loginWithFacebook() {
        LoginManager.getInstance().registerCallback(callbackManager, object:FacebookCallback<LoginResult>{
            override fun onSuccess(result: LoginResult) {
                handleFacebookLoginResult(result)
            }

            override fun onCancel() {
            }

            override fun onError(error: FacebookException?) {

                error?.localizedMessage?.let { toast(it, this@RegisterActivity) }
            }

        })
        // Only the public_profile permission is requested; the resulting access token is all that
        // is sent to the backend.
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile"))
    }

    /**
     * Posts the Facebook access token string to the backend's Facebook login endpoint, then
     * follows the same flow as Google sign-in.
     */
    private fun handleFacebookLoginResult(result: LoginResult) {
        val apiService = ApiClient.getApiService()
        val call : Call<LoginResponse> = apiService.loginWithFacebook(SocialAuthRequest(result.accessToken.token))
        login(call)
    }

    /**
     * The sign-in intent starts only after revokeAccess completes, whether it succeeded or failed.
     * If the client were null, nothing would happen.
     */
    private fun loginWithGoogle() {
        mGoogleSignInClient?.let {
            it.revokeAccess()?.addOnCompleteListener {
                // The request code is the one matched in onActivityResult.
                startActivityForResult(mGoogleSignInClient?.signInIntent, Constant.RC_GOOGLE_LOGIN)
            }
        }

    }

    /**
     * requestIdToken is what makes account.idToken non-null in onActivityResult; that token is the
     * value sent to the backend.
     */
    private fun initializeClient() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_client_id))
                .requestEmail()
                .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)


    }

    private fun getSinInOptionBuilder(): GoogleSignInOptions {
        return GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(getString(R.string.google_client_id))
                .build()
    }

    /**
     * Enlarges and bolds the characters from index 25 up to, but not including, 32 of the sign-in
     * prompt. The prompt text must be at least 32 characters long, or setSpan throws.
     */
    private fun setSignInText() {
        val txt = txt_sign_in_prompt.text
        val spannableString = SpannableString(txt)
        spannableString.setSpan(RelativeSizeSpan(1.1f), 25, 32, 0) // set size
        val avenirType = TypefaceUtils.load(this.assets, "fonts/AvenirNextLTPro-Demi.otf")
        spannableString.setSpan(CalligraphyTypefaceSpan(avenirType), 25, 32, 0)
        txt_sign_in_prompt.text = spannableString
    }

    /**
     * Returns false and shows an error when the field is empty; otherwise clears the error.
     * Whitespace counts as content here.
     */
    private fun isValidName(): Boolean {
        return if (input_name.text.isEmpty()) {
            name.error = String.format(Locale.getDefault(), getString(R.string.error_empty), name.hint)
            false
        } else {
            name.isErrorEnabled = false
            true
        }
    }

    /**
     * The empty check comes first so that an empty field gets the "empty" message rather than the
     * "invalid" one. Example: "a@b" is not empty, but it fails Patterns.EMAIL_ADDRESS, so the
     * error_invalid text is shown.
     */
    private fun isValidEmail(): Boolean {
        return if (input_email.text.isEmpty()) {
            email.error = String.format(Locale.getDefault(), getString(R.string.error_empty), email.hint)
            false
        } else {
            if (!Patterns.EMAIL_ADDRESS.matcher(input_email.text).matches()) {
                email.error = String.format(Locale.getDefault(), getString(R.string.error_invalid), email.hint)
                false
            } else {
                email.isErrorEnabled = false
                true
            }
        }
    }

    private fun isValidPhone(): Boolean {
        return if (input_phone.text.isEmpty()) {
            phone.error = String.format(Locale.getDefault(), getString(R.string.error_empty), phone.hint)
            false
        } else {
            // At least 10 characters with no upper bound, counted on the trimmed text that is sent.
            if (input_phone.text.trim().length < 10) {
                // Example: "  98765 43210 " trims to 11 characters and passes. "   " is not empty,
                // but it trims to 0 characters and gets this length error.
                phone.error = String.format(Locale.getDefault(), getString(R.string.error_length), phone.hint, 10)
                false
            } else {
                phone.isErrorEnabled = false
                true
            }
        }
    }

    private fun isValidPass(): Boolean {
        return if (input_pass.text.isEmpty()) {
            pass.error = String.format(Locale.getDefault(), getString(R.string.error_empty), pass.hint)
            false
        } else {
            // Minimum of 8 characters, checked on the trimmed text that is sent.
            if (input_pass.text.trim().length < 8) {
                // Example: "abc defg" trims to 8 characters and passes. " abc123 " trims to 6 and
                // shows this message.
                pass.error = getString(R.string.error_password_length)
                false
            } else {
                pass.isErrorEnabled = false
                true
            }
        }
    }

    /**
     * The && chain stops at the first invalid field, so only that field's error is refreshed on a
     * click. The values are trimmed before they are sent; the password is also trimmed, so leading
     * and trailing spaces never reach the server.
     */
    private fun processRegister() {
        val name = input_name.text.toString().trim()
        val email = input_email.text.toString().trim()
        val phone = input_phone.text.toString().trim()
        val pass = input_pass.text.toString().trim()
        if (isValidName() && isValidEmail() && isValidPhone() && isValidPass()) {
            // Without READ_SMS, the form is not sent. Instead a permission request is made, and a
            // grant calls this method again through onRequestPermissionsResult. A denial leaves
            // the form as it is.
            if (canReadSms()) {
                register(Register(name,phone,email,pass))
            } else {
                requestReadSmsPermission()
            }
        }
    }

    private fun canReadSms() : Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestReadSmsPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_SMS), Constant.REQUEST_READ_SMS)
    }

    /**
     * Sign-in launched from loginWithGoogle comes back here with RC_GOOGLE_LOGIN.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RC_GOOGLE_LOGIN is Google sign-in. Every other code is forwarded to the Facebook
        // CallbackManager, which is how the LoginManager callback registered in loginWithFacebook
        // receives its result.
        when(requestCode){
            Constant.RC_GOOGLE_LOGIN -> {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    // A failed task skips the backend call silently. getResult is read only after
                    // success, so the catch covers exceptions thrown while reading the account.
                    if (task.isSuccessful) {
                        val account = task.getResult(ApiException::class.java)
                        val authCode = account.idToken
                        handleGoogleSignInResult(authCode)
                    }
                } catch (e: ApiException) {
                    // The ApiException status code indicates the detailed failure reason.
                    Log.w(TAG, "Sign-in failed", e)
                }
            }
            else -> callbackManager.onActivityResult(requestCode,resultCode, data)
        }
    }

    /**
     * authCode is the Google ID token, which can be null; it is passed through unchanged.
     */
    private fun handleGoogleSignInResult(authCode: String?) {
        val call : Call<LoginResponse> = ApiClient.getApiService().loginWithGoogle(SocialAuthRequest(authCode))
        login(call)
    }

    /**
     * Shared by the Facebook and Google paths. With no network, nothing is enqueued and the
     * spinner is never shown. Otherwise both Retrofit callbacks hide the spinner before handing
     * off, so it never stays visible after a reply or a failure.
     */
    private fun login(call: Call<LoginResponse>) {
        if (!CodeSnippet.hasNetworkConnection(this)) {
            CodeSnippet.showNetworkError(this)
        } else {
            loading.visibility = FrameLayout.VISIBLE
            call.enqueue(object: Callback<LoginResponse> {
                override fun onFailure(call: Call<LoginResponse>?, t: Throwable?) {
                    loading.visibility = FrameLayout.GONE
                    FailureHandler.processFailure(this@RegisterActivity, t)
                }

                override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>?) {
                    loading.visibility = FrameLayout.GONE
                    processLoginResponse(response)
                }

            })
        }
    }

    /**
     * A null response does nothing. A non-2xx status, or a 2xx status with an empty body, goes to
     * ErrorHandler with the status code and error body. A 2xx status with a body saves the profile
     * and opens MainActivity with a cleared stack.
     */
    private fun processLoginResponse(response: Response<LoginResponse>?) {
        response?.let {
            if (it.isSuccessful && it.body() != null){
                val loginResponse : LoginResponse? = it.body()
                val preference = MyPreference(this)
                loginResponse?.let {
                    toast(String.format(Locale.getDefault(), getString(R.string.format_welcome), it.first_name),this)
                    preference.id = it.id
                    preference.firstName = it.first_name
                    preference.lastName = it.last_name
                    preference.mobile = it.username
                    preference.email = it.email

                    preference.token = it.token

                    // Reads userprofile without a null check, so the response must always include
                    // that object.
                    preference.isUpdated = it.userprofile.is_updated
                    preference.dateOfBirth = it.userprofile.date_of_birth
                    MyActivity.launchClearStack(this, MainActivity::class.java)
                }
            } else {
              ErrorHandler.processError(this, it.code(), it.errorBody())
            }
        }
    }

    /**
     * Same network guard and spinner handling as login. The request posts the Register model and
     * expects a User back.
     */
    private fun register(registration: Register) {
        if (!CodeSnippet.hasNetworkConnection(this)) {
            CodeSnippet.showNetworkError(this)
        } else {
            loading.visibility = FrameLayout.VISIBLE
            val apiService = ApiClient.getApiService()
            val call: Call<User> = apiService.register(registration)
            call.enqueue(object : Callback<User> {
                override fun onResponse(call: Call<User>?, response: Response<User>?) {
                    loading.visibility = FrameLayout.GONE
                    response?.let {
                        if (it.isSuccessful && it.body() != null) {
                            val userResponse: User? = it.body()
                            val preference = MyPreference(this@RegisterActivity)
                            // Only id and username are stored at this point; the rest of the
                            // profile is saved later by a successful login. The toast uses
                            // first_name from the response, not the name typed into the form.
                            userResponse?.let {
                                preference.id = it.id
                                preference.mobile = it.username
                                toast(String.format(Locale.getDefault(), getString(R.string.format_mobile_verify), it.first_name), this@RegisterActivity)
                                MyActivity.launch(this@RegisterActivity, VerifyOtpActivity::class.java)
                            }

                        } else {
                            // Any non-2xx status, or an empty success body, goes to ErrorHandler
                            // together with the status code.
                            ErrorHandler.processError(this@RegisterActivity, it.code(), it.errorBody())
                        }
                    }
                }

                override fun onFailure(call: Call<User>?, t: Throwable?) {
                    loading.visibility = FrameLayout.GONE
                    FailureHandler.processFailure(this@RegisterActivity, t)
                }
            })
        }
    }
}
