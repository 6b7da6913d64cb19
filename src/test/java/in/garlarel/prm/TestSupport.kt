package `in`.garlarel.prm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.razorpay.PaymentData
import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.model.Activate
import `in`.garlarel.prm.model.Register
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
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

    /** The order id that a booking screen logged when it handed the order to checkout. */
    fun loggedOrderId(tag: String) =
            ShadowLog.getLogsForTag(tag).map { it.msg }.last { it.startsWith("orderId") }.removePrefix("orderId")

    /**
     * A paid checkout answer for the order: the checkout stand-in only answers unpaid, so tests build
     * this one themselves.
     */
    fun paidAnswer(orderId: String): PaymentData {
        val data = PaymentData::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(orderId)
        mapOf("paymentId" to "pay_1", "signature" to "sig_1").forEach { (name, value) ->
            PaymentData::class.java.getDeclaredField(name).apply { isAccessible = true }.set(data, value)
        }
        return data
    }

    /** Runs the block with no active network, then gives the network back. */
    fun offline(context: Context, block: () -> Unit) {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val active = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        try { block() } finally { shadowOf(manager).setActiveNetworkInfo(active) }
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

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Intent.opens(cls: Class<*>) = assertEquals(cls.name, component?.className)

fun toast(): String? = ShadowToast.getTextOfLatestToast()
