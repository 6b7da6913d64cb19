package `in`.garlarel.prm

import android.content.Context
import android.os.Looper
import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.model.Activate
import `in`.garlarel.prm.model.Register
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import server.Server
import java.util.concurrent.atomic.AtomicLong

/**
 * One server stand-in per test run, on a free loopback port that the app's "prm.server" setting
 * points at; helpers that wait for the app's calls and make a logged-in user.
 */
object TestSupport {

    val server: Server by lazy {
        Server.start(0).also { System.setProperty("prm.server", "http://127.0.0.1:${it.port()}/") }
    }

    private val mobiles = AtomicLong(System.currentTimeMillis() % 1_000_000_000L)

    /** A ten-digit mobile number not used before in this run. */
    fun newMobile(): String = "9" + String.format("%09d", mobiles.incrementAndGet() % 1_000_000_000L)

    /** Runs the main looper until the condition holds (the app's calls answer on it). */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out waiting", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /**
     * Registers and activates a user on the server and stores it the way the app's login does;
     * returns the mobile number. The password is "password1".
     */
    fun loginNewUser(context: Context, updated: Boolean = true): String {
        server
        val mobile = newMobile()
        val api = ApiClient.apiService
        val user = api.register(Register("Asha", mobile, "asha$mobile@example.com", "password1")).execute().body()!!
        val login = api.verifyOtp(Activate(user.id, server.otpFor(mobile))).execute().body()!!
        MyPreference(context).apply {
            isFirstTime = false
            id = login.id
            firstName = login.first_name
            lastName = login.last_name
            this.mobile = login.username
            email = login.email
            token = login.token
            isUpdated = updated
        }
        return mobile
    }
}
