/*
 * Robolectric tests for the account screens: splash routing, the intro pager, registration with
 * its READ_SMS request, OTP verification and resend, login, forgot password, Facebook and Google
 * sign-in, field rules and a server refusal. Screens are built with start and driven through
 * shared type and click helpers. next() waits for the screen an action opens, so its intent can be
 * checked or used to start that screen. Steps pass state through MyPreference, whose id, mobile
 * and token the tests read and sometimes overwrite as markers.
 */
package `in`.garlarel.prm

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper.getMainLooper
import android.support.design.widget.TextInputLayout
import android.support.v4.view.ViewPager
import android.widget.Button
import android.widget.TextView
import com.rd.PageIndicatorView
import `in`.garlarel.prm.app.MyPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * A getter, so each read fetches the current test's application instead of keeping one across
     * tests.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * The TextInputLayout's error as text, or null when none is set.
     */
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    /** Waits for the screen to open another screen of the app and returns that intent. */
    private fun Activity.next(): Intent {
        // peek leaves the intent queued, so the read below still returns it after the wait.
        TestSupport.waitUntil { shadowOf(this).peekNextStartedActivity()?.component != null }
        return shadowOf(this).nextStartedActivity
    }

    /**
     * setup runs create, start, postCreate, resume and visible, so views exist before the test
     * touches them.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(cls, intent).setup().get()

    /** Fills and sends the register form, granting READ_SMS when asked; returns the intent opened. */
    private fun register(mobile: String): Intent {
        // Only reads TestSupport.server and ignores the value, so the read itself is what matters
        // before the screen starts.
        TestSupport.server
        val register = start(RegisterActivity::class.java)
        register.type(R.id.input_name, "Ravi")
        // The email includes the mobile, so registrations with different mobiles never share an
        // email.
        register.type(R.id.input_email, "ravi$mobile@example.com")
        register.type(R.id.input_phone, mobile)
        register.type(R.id.input_pass, "password1")
        register.click(R.id.btn_sign_up)
        // Valid fields make sign-up ask for READ_SMS before anything else; this reads that
        // request.
        assertEquals(Manifest.permission.READ_SMS, shadowOf(register).lastRequestedPermission.requestedPermissions[0])
        // Empties the started-activity queue, so next() sees only what opens after the grant.
        shadowOf(register).clearNextStartedActivities()
        shadowOf(register.application).grantPermissions(Manifest.permission.READ_SMS)
        // Calls the result callback directly with request code 1 and a granted answer, in place of
        // the system dialog.
        register.onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_SMS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        return register.next()
    }

    private fun splashOpens(cls: Class<*>) {
        val splash = start(SplashActivity::class.java)
        // Moves the main looper's clock five seconds ahead, so delayed splash work runs before the
        // check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
        shadowOf(splash).nextStartedActivity.opens(cls)
    }

    @Test
    fun splashRoutesToIntroRegisterOrMain() {
        // The same preferences across three splashes: fresh gives Intro, isFirstTime false gives
        // Register, and a stored token gives Main.
        splashOpens(IntroActivity::class.java)
        val preference = MyPreference(context)
        preference.isFirstTime = false
        splashOpens(RegisterActivity::class.java)
        preference.token = "token"
        splashOpens(MainActivity::class.java)
    }

    @Test
    fun introPagesOnToRegisterAndSkipsToLogin() {
        val intro = start(IntroActivity::class.java)
        val pager = intro.findViewById<ViewPager>(R.id.intro)
        // Three pages and three indicator dots; two Next clicks move from page 0 to the last page,
        // 2.
        assertEquals(3, pager.adapter!!.count)
        assertEquals(3, intro.findViewById<PageIndicatorView>(R.id.indicator).count)
        intro.click(R.id.btn_next)
        intro.click(R.id.btn_next)
        // Idling the looper lets the pager settle before currentItem is read.
        shadowOf(getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
        assertEquals("Get started", intro.findViewById<Button>(R.id.btn_next).text)
        // isFirstTime stays true while paging; only the last click clears it, as the check after
        // it shows.
        assertEquals(true, MyPreference(context).isFirstTime)
        intro.click(R.id.btn_next)
        intro.next().opens(RegisterActivity::class.java)
        assertFalse(MyPreference(context).isFirstTime)

        val skipped = start(IntroActivity::class.java)
        skipped.click(R.id.btn_skip)
        skipped.next().opens(LoginActivity::class.java)
    }

    @Test
    fun registerStoresIdAndMobileThenOpensVerifyOtp() {
        val mobile = TestSupport.newMobile()
        register(mobile).opens(VerifyOtpActivity::class.java)
        val preference = MyPreference(context)
        assertEquals(mobile, preference.mobile)
        // Registration stores the mobile and a positive id but no token; the token comes only
        // after the OTP is verified.
        assertTrue(preference.id > 0)
        assertNull(preference.token)
    }

    @Test
    fun verifyOtpRefusesShortOtpResendsAndLogsIn() {
        val mobile = TestSupport.newMobile()
        val verify = start(VerifyOtpActivity::class.java, register(mobile))
        assertTrue(verify.findViewById<TextView>(R.id.txt_mobile).text.endsWith(mobile))
        // Three digits fail the OTP rule: an error shows and no screen starts.
        verify.type(R.id.input_otp, "123")
        verify.click(R.id.btn_verify)
        assertEquals("Please enter a valid OTP", verify.error(R.id.otp))
        assertNull(shadowOf(verify).peekNextStartedActivity())

        val preference = MyPreference(context)
        val id = preference.id
        // -1 is a marker: the wait ends only when the resend answer writes back the saved id.
        preference.id = -1
        verify.click(R.id.txt_resend_otp)
        TestSupport.waitUntil { preference.id == id }
        assertEquals("OTP sent to $mobile", ShadowToast.getTextOfLatestToast())

        // The OTP the server holds for this mobile is typed in, so verification succeeds.
        verify.type(R.id.input_otp, TestSupport.server.otpFor(mobile))
        verify.click(R.id.btn_verify)
        verify.next().opens(MainActivity::class.java)
        assertEquals("Welcome Ravi", ShadowToast.getTextOfLatestToast())
        assertEquals("Ravi", preference.firstName)
        assertNotNull(preference.token)
    }

    @Test
    fun loginFromIntroSkipAndRegisterLink() {
        val mobile = TestSupport.loginNewUser(context)
        MyPreference(context).clearUser()
        val register = start(RegisterActivity::class.java)
        register.click(R.id.txt_sign_in_prompt)
        register.next().opens(LoginActivity::class.java)

        val intro = start(IntroActivity::class.java)
        intro.click(R.id.btn_skip)
        // Login is started from the Skip intent, so it is tested as reached from the intro.
        val login = start(LoginActivity::class.java, intro.next())
        login.type(R.id.input_phone, mobile)
        login.type(R.id.input_pass, "password1")
        login.click(R.id.btn_login)
        login.next().opens(MainActivity::class.java)
        assertEquals(mobile, MyPreference(context).mobile)
        assertNotNull(MyPreference(context).token)

        login.click(R.id.txt_sign_up)
        login.next().opens(RegisterActivity::class.java)
    }

    @Test
    fun forgotPasswordSetsNewPasswordAndLogsIn() {
        val mobile = TestSupport.loginNewUser(context)
        val preference = MyPreference(context)
        val id = preference.id
        // The id is saved before clearUser; after the forgot request, the stored id must equal it
        // again.
        preference.clearUser()
        val login = start(LoginActivity::class.java)
        login.click(R.id.txt_forgot_pass)
        val forgot = start(ForgotPassActivity::class.java, login.next())
        forgot.type(R.id.input_phone, mobile)
        forgot.click(R.id.btn_submit)
        val setPass = start(SetPassActivity::class.java, forgot.next())
        assertEquals(id, preference.id)

        // The forgot request may already have shown the same text; resetting makes the wait below
        // see only the resend's toast.
        ShadowToast.reset()
        setPass.click(R.id.txt_resend_otp)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "OTP sent to $mobile" }
        setPass.type(R.id.input_otp, TestSupport.server.otpFor(mobile))
        setPass.type(R.id.input_pass, "newpass12")
        setPass.click(R.id.btn_reset_pass)
        setPass.next().opens(MainActivity::class.java)
        assertNotNull(preference.token)

        // A fresh login with the new password shows the server kept it.
        val again = start(LoginActivity::class.java)
        again.type(R.id.input_phone, mobile)
        again.type(R.id.input_pass, "newpass12")
        again.click(R.id.btn_login)
        again.next().opens(MainActivity::class.java)
    }

    @Test
    fun facebookAndGoogleSignInLogIn() {
        TestSupport.server
        val facebook = start(RegisterActivity::class.java)
        facebook.click(R.id.btn_facebook)
        val fbRequest = shadowOf(facebook).nextStartedActivityForResult
        assertEquals(64206, fbRequest.requestCode)
        // Answers the sign-in request with an access_token extra; the fresh mobile in it makes
        // each token new.
        shadowOf(facebook).receiveResult(fbRequest.intent, Activity.RESULT_OK,
                Intent().putExtra("access_token", "fb-${TestSupport.newMobile()}"))
        facebook.next().opens(MainActivity::class.java)
        assertNotNull(MyPreference(context).token)

        // Without clearUser, the Facebook token would already satisfy the Google check below.
        MyPreference(context).clearUser()
        val google = start(RegisterActivity::class.java)
        google.click(R.id.btn_google)
        val gRequest = shadowOf(google).nextStartedActivityForResult
        assertEquals(201, gRequest.requestCode)
        shadowOf(google).receiveResult(gRequest.intent, Activity.RESULT_OK,
                Intent().putExtra("id_token", "g-${TestSupport.newMobile()}"))
        google.next().opens(MainActivity::class.java)
        assertNotNull(MyPreference(context).token)
    }

    @Test
    fun fieldRulesShowErrors() {
        val register = start(RegisterActivity::class.java)
        // Fields are fixed one at a time, each click checking the next rule: name, email form, a
        // 10-digit mobile, then an 8-character password.
        register.click(R.id.btn_sign_up)
        assertEquals("Please enter Name", register.error(R.id.name))
        register.type(R.id.input_name, "Ravi")
        register.type(R.id.input_email, "ravi@")
        register.click(R.id.btn_sign_up)
        assertEquals("Please enter a valid Email", register.error(R.id.email))
        register.type(R.id.input_email, "ravi@example.com")
        register.type(R.id.input_phone, "98765")
        register.click(R.id.btn_sign_up)
        assertEquals("Mobile number must have at least 10 digits", register.error(R.id.phone))
        register.type(R.id.input_phone, "9876543210")
        register.type(R.id.input_pass, "short")
        register.click(R.id.btn_sign_up)
        assertEquals("Password must have at least 8 characters", register.error(R.id.pass))
        // No permission was asked, so these failures stop sign-up before READ_SMS.
        assertNull(shadowOf(register).lastRequestedPermission)

        val login = start(LoginActivity::class.java)
        login.click(R.id.btn_login)
        assertEquals("Please enter Mobile number", login.error(R.id.phone))
        login.type(R.id.input_phone, "9876543210")
        login.click(R.id.btn_login)
        assertEquals("Please enter Password", login.error(R.id.pass))
        // Once the mobile is filled, the next click clears its error.
        assertNull(login.error(R.id.phone))

        // A new password is held to the same eight characters as every other password field.
        val setPass = start(SetPassActivity::class.java)
        // A six-digit OTP passes, so only the seven-character password fails.
        setPass.type(R.id.input_otp, "123456")
        setPass.type(R.id.input_pass, "seven77")
        setPass.click(R.id.btn_reset_pass)
        assertEquals("Password must have at least 8 characters", setPass.error(R.id.pass))
    }

    @Test
    fun serverRefusalIsShown() {
        val mobile = TestSupport.loginNewUser(context)
        MyPreference(context).clearUser()
        val login = start(LoginActivity::class.java)
        login.type(R.id.input_phone, mobile)
        // wrongpass1 meets the 8-character rule, so the refusal comes from the server: its message
        // is toasted, no token is stored and no screen opens.
        login.type(R.id.input_pass, "wrongpass1")
        login.click(R.id.btn_login)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid mobile number or password.", ShadowToast.getTextOfLatestToast())
        assertNull(MyPreference(context).token)
        assertNull(shadowOf(login).peekNextStartedActivity())
    }
}
