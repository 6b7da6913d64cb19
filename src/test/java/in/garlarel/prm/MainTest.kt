/*
 * Exercises Main and the screens its drawer opens under Robolectric: tabs and pager, the share and
 * contact intents, booking history pages, the profile and change-password forms, and logout, all
 * against the test server with a user logged in before each test. Screens are chained by hand:
 * next() waits for and pops the intent the current screen started, and start() builds whatever
 * activity that intent names. main() goes through SplashActivity and idles the looper for five
 * seconds before reading its next intent. Results that depend on the network are awaited with
 * TestSupport.waitUntil, and TestSupport.offline removes the active network to test the error
 * paths.
 */
package `in`.garlarel.prm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper.getMainLooper
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RatingBar
import android.widget.TextView
import `in`.garlarel.prm.adapter.DomesticHistoryAdapter
import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.fragment.LogoutFragment
import `in`.garlarel.prm.model.BusInfoHistory
import `in`.garlarel.prm.model.Login
import `in`.garlarel.prm.model.common.DomesticBookedItem
import `in`.garlarel.prm.model.common.Journey
import `in`.garlarel.prm.model.request.CorporateBookingRequest
import `in`.garlarel.prm.model.request.DomesticBookingRequest
import `in`.garlarel.prm.model.request.Passenger
import `in`.garlarel.prm.model.request.PaymentRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class MainTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Set before each test to the mobile just registered; used to check profile fields and to log
     * in again.
     */
    private lateinit var mobile: String

    @Before
    fun login() {
        mobile = TestSupport.loginNewUser(context)
    }

    /**
     * The class comes from the intent's component name, so an intent without an explicit component
     * fails the !!; the cast is unchecked, so a wrong T only fails where the result is used.
     */
    private fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Screens may start the next one only after a network answer, so this waits, then pops the
     * intent; a second call reads a later intent.
     */
    private fun Activity.next(): Intent {
        TestSupport.waitUntil { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Compares only the latest toast, so an earlier toast with the same text does not count.
     */
    private fun waitForToast(text: String) = TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == text }

    /** Main as the Splash opens it for a logged-in user. */
    private fun main(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Moves the main looper's clock five seconds ahead so posts that Splash delayed get to
        // run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
        return start(splash.next())
    }

    /**
     * Runs the menu item's action directly, without the drawer being open.
     */
    private fun MainActivity.drawerItem(id: Int) =
            findViewById<NavigationView>(R.id.nav).menu.performIdentifierAction(id, 0)

    /** Opens a drawer item of Main and returns the screen it started. */
    private fun <T : Activity> fromDrawer(id: Int): T = main().run { drawerItem(id); start<T>(next()) }

    /** The logout dialog's button, once the drawer item has shown the dialog. */
    private fun MainActivity.logoutButton(): View {
        drawerItem(R.id.nav_logout)
        shadowOf(getMainLooper()).idle()
        // The logout dialog fragment is added asynchronously, hence the idle before it is looked
        // up by its "logout" tag.
        return (supportFragmentManager.findFragmentByTag("logout") as LogoutFragment).dialog!!.findViewById(R.id.btn_logout)
    }

    /** A page of a booking history screen. */
    private fun Activity.page(index: Int) =
            (findViewById<ViewPager>(R.id.history).adapter as FragmentPagerAdapter).getItem(index)

    /** The text of a chooser's shared intent. */
    private fun Intent.sharedText(): String {
        // The shared intent is wrapped in a chooser, so the text is on the inner intent under
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, action)
        return getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun mainDrawerOpensEachScreenAndTabsFollowPager() {
        val main = main()
        val tab = main.findViewById<TabLayout>(R.id.tab)
        val pager = main.findViewById<ViewPager>(R.id.buses)
        assertEquals(listOf("Corporate Buses", "Domestic Buses"), (0 until tab.tabCount).map { tab.getTabAt(it)!!.text })
        // Sync is checked both ways: a tab moves the pager, and the pager moves the tab.
        tab.getTabAt(1)!!.select()
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        assertEquals(0, tab.selectedTabPosition)

        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).filterIsInstance<ImageButton>().single().performClick()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer)
        // Nothing draws under Robolectric, so the drawer's slide is stepped by hand once it has had time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll()
        shadowOf(getMainLooper()).idle()
        assertTrue(drawer.isDrawerOpen(Gravity.START))

        // Each drawer item must start its own screen; intents are popped one at a time, so each
        // check sees only that item's intent.
        mapOf(R.id.nav_my_bookings to MyBookingDomesticActivity::class.java,
                R.id.nav_my_bookings_corporate to MyBookingActivity::class.java,
                R.id.nav_my_profile to ProfileActivity::class.java,
                R.id.nav_call to ContactActivity::class.java).forEach { (item, cls) ->
            main.drawerItem(item)
            main.next().opens(cls)
        }
        // This only checks that the logout dialog appears with its button; the button is not
        // pressed.
        main.logoutButton()
    }

    @Test
    fun shareOpensChooserWithStoreLink() {
        val main = main()
        main.drawerItem(R.id.nav_share)
        val text = main.next().sharedText()
        // The shared text is also the assertion message, so a failure shows what was shared.
        assertTrue(text, text.endsWith("https://play.google.com/store/apps/details?id=in.garlarel.prm"))
    }

    @Test
    fun contactNumbersOpenDialer() {
        val contact = fromDrawer<ContactActivity>(R.id.nav_call)
        // Each button must show its number and dial that same number as a tel: URI.
        mapOf(R.id.btn_contact_support to "+91900000000", R.id.btn_route_query to "+919000000000",
                R.id.btn_corporate_support to "180000000000").forEach { (id, number) ->
            assertEquals(number, contact.findViewById<TextView>(id).text.toString())
            contact.click(id)
            val dial = contact.next()
            assertEquals(Intent.ACTION_DIAL, dial.action)
            assertEquals("tel:$number", dial.dataString)
        }
    }

    /** The texts of a page's first row, once the page has listed what the server answered. */
    private fun firstRow(page: Fragment, rows: Int): List<String> {
        val list = page.view!!.findViewById<RecyclerView>(R.id.bookings)
        // The adapter is attached only after the page has the server's answer; then its item count
        // must equal rows.
        TestSupport.waitUntil { list.adapter != null }
        assertEquals(rows, list.adapter!!.itemCount)
        // An empty list has no row to read, so there is nothing to wait for.
        if (rows == 0) return emptyList()
        TestSupport.waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        return texts(list.findViewHolderForAdapterPosition(0)!!.itemView)
    }

    /**
     * Collects the text of every TextView depth-first in child order; EditText counts as a
     * TextView, and other views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun historyPagesListTheUsersPaidBookingsInTheirTab() {
        val api = ApiClient.apiService
        val token = MyPreference(context).userToken
        // Tomorrow's date is used for both bookings and for the seat map.
        val date = LocalDate.now().plusDays(1).toString()
        val seat = api.getBusStructure(token, 1, 1, 2, date).execute().body()!!
                .flatMap { it.bus_seats }.first { it.status?.id == 3 }
        val passenger = Passenger().apply { name = "Asha"; gender = "F"; age = 30; seat_id = seat.id }
        val domestic = api.createDomesticBooking(token, DomesticBookingRequest(date, 1, mobile, "a@example.com",
                3, 1, 1, arrayListOf(passenger))).execute().body()!!
        val corporate = api.createBooking(token, CorporateBookingRequest().apply {
            lat = 13.0; lng = 77.6; destination = 1; journey_date = date; packageId = 1
        }).execute().body()!!
        // Posting a payment for each order returns its booking code; codes[1] belongs to the
        // corporate booking.
        val codes = listOf(domestic, corporate).map { order ->
            api.postPaymentResponse(token, PaymentRequest().apply {
                razorpay_order_id = order.order_id; razorpay_payment_id = "pay_1"; razorpay_signature = "sig"
            }).execute().body()!!.booking_code
        }

        // Each history screen must show its one booking on page 0 with these texts, and list
        // nothing on page 1.
        mapOf(R.id.nav_my_bookings to listOf("Seats: ${seat.index}", "Boarding point: Majestic Bus Stand"),
                R.id.nav_my_bookings_corporate to listOf("Booking code: ${codes[1]}", "Weekly 7 days")).forEach { (item, shown) ->
            val history = fromDrawer<Activity>(item)
            assertTrue(firstRow(history.page(0), 1).containsAll(shown))
            firstRow(history.page(1), 0)
            history.findViewById<TabLayout>(R.id.tab).getTabAt(1)!!.select()
            assertEquals(1, history.findViewById<ViewPager>(R.id.history).currentItem)
        }
    }

    @Test
    fun historyRowReboundForAnUnratedBusShowsNoStars() {
        fun booked(stars: Int) = DomesticBookedItem().apply { journey = Journey().apply { bus = BusInfoHistory().apply { rating = stars } } }
        // The same holder is bound to a four-star row and then to an unrated one, so stars left
        // over from the first bind would show unless binding sets the rating every time.
        val adapter = DomesticHistoryAdapter(listOf(booked(4), booked(0)))
        // The FrameLayout only serves as the parent for inflation; view type 0.
        val row = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 1)
        assertEquals(0f, row.itemView.findViewById<RatingBar>(R.id.rating).rating)
    }

    @Test
    fun profileShownSavedOnServerOpensChangePassAndRefers() {
        val profile = fromDrawer<ProfileActivity>(R.id.nav_my_profile)
        // These values come from the registration that loginNewUser made.
        assertEquals("Asha", profile.findViewById<EditText>(R.id.input_name).text.toString())
        assertEquals(mobile, profile.findViewById<EditText>(R.id.input_mobile).text.toString())
        assertEquals("asha$mobile@example.com", profile.findViewById<EditText>(R.id.input_email).text.toString())

        profile.type(R.id.input_name, "Asha Rao")
        profile.click(R.id.rb_female)
        profile.type(R.id.input_dob, "1990-04-02")
        // Refer saves the edited profile first, then shares; the shared text must end with a refer
        // parameter made of word characters.
        profile.click(R.id.btn_refer)
        waitForToast("Profile updated")
        val text = profile.next().sharedText()
        assertTrue(text, Regex("&refer=\\w+$").containsMatchIn(text))
        MyPreference(context).run {
            assertEquals("Asha Rao", firstName)
            assertEquals("F", gender)
            assertEquals("1990-04-02", dateOfBirth)
        }
        // Logging in again shows that the server stored the name and the gender "F" as well.
        val login = ApiClient.apiService.login(Login(mobile, "password1")).execute().body()!!
        assertEquals("Asha Rao", login.first_name)
        assertEquals("F", login.userprofile.gender)

        profile.click(R.id.btn_change_pass)
        profile.next().opens(ChangePassActivity::class.java)
    }

    @Test
    fun changePassChecksFieldsThenChangesOnServer() {
        val profile = fromDrawer<ProfileActivity>(R.id.nav_my_profile)
        profile.click(R.id.btn_change_pass)
        val change = start<ChangePassActivity>(profile.next())
        // Null when the TextInputLayout shows no error.
        fun error(id: Int) = change.findViewById<TextInputLayout>(id).error?.toString()
        change.click(R.id.btn_update)
        assertEquals("Please enter Current password", error(R.id.current_pass))
        change.type(R.id.input_current_pass, "short")
        change.click(R.id.btn_update)
        assertEquals("Password must have at least 8 characters", error(R.id.current_pass))
        change.type(R.id.input_current_pass, "password1")
        change.type(R.id.input_new_pass, "password2")
        // With a valid current password its error clears, and the missing repeat is reported next.
        change.click(R.id.btn_update)
        assertNull(error(R.id.current_pass))
        assertEquals("Please enter Repeat new password", error(R.id.re_new_pass))
        change.type(R.id.input_re_new_pass, "password3")
        change.click(R.id.btn_update)
        // A mismatch is reported by toast rather than on a field.
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast())

        // A wrong old password passes the local checks and is refused by the server, so the screen
        // stays open.
        change.type(R.id.input_current_pass, "wrongpass1")
        change.type(R.id.input_re_new_pass, "password2")
        change.click(R.id.btn_update)
        waitForToast("The old password is wrong.")
        assertFalse(change.isFinishing)
        change.type(R.id.input_current_pass, "password1")
        change.click(R.id.btn_update)
        waitForToast("Password updated")
        assertTrue(change.isFinishing)
        // Afterwards only the new password logs in.
        assertTrue(ApiClient.apiService.login(Login(mobile, "password2")).execute().isSuccessful)
        assertFalse(ApiClient.apiService.login(Login(mobile, "password1")).execute().isSuccessful)
    }

    @Test
    fun logoutClearsUserAndOpensSplash() {
        // Read before logout, which clears the stored token.
        val token = MyPreference(context).userToken
        val main = main()
        main.logoutButton().performClick()
        waitForToast("Logged out")
        main.next().opens(SplashActivity::class.java)
        assertNull(MyPreference(context).token)
        // The server now refuses the old token with 401.
        assertEquals(401, ApiClient.apiService.logout(token).execute().code())
    }

    @Test
    fun withoutNetworkHistoryAndLogoutShowTheErrorAndKeepTheUser() {
        val token = MyPreference(context).userToken
        val main = main()
        TestSupport.offline(context) {
            main.drawerItem(R.id.nav_my_bookings)
            // The history screen opens but shows the network error and attaches no adapter.
            val history = start<MyBookingDomesticActivity>(main.next())
            assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
            assertNull(history.page(0).view!!.findViewById<RecyclerView>(R.id.bookings).adapter)
            // Resetting makes the next toast come from the logout attempt.
            ShadowToast.reset()
            main.logoutButton().performClick()
            assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        }
        // The stored token is unchanged, so the user was not logged out.
        assertEquals(token, MyPreference(context).userToken)
    }
}
