/*
 * Robolectric tests for the corporate path: the pickup from a last-known fix, the place picker or
 * location updates, the destination picker, package choice, the check that prices a package, and
 * paying for the order. Every test logs in a user through TestSupport and then drives real
 * activities. Answers to activities started for a result are fed back by hand with receiveResult.
 * grantLocation runs before each test, and waitUntil polls for answers that arrive asynchronously.
 * row and checked force a RecyclerView layout so that view holders exist to inspect.
 */
package `in`.garlarel.prm

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import `in`.garlarel.prm.TestSupport.waitUntil
import `in`.garlarel.prm.model.request.CorporateBookingRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Corporate pickup and destination, packages, the corporate check, the order and payment. */
@RunWith(RobolectricTestRunner::class)
class CorporateTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The shadow of the app's LocationManager, used to switch providers and feed fixes.
     */
    private val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))

    @Before
    fun grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The app dates with the host clock, DateUtils.isToday with Robolectric's: make them agree.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    /**
     * A GPS fix stamped with both the wall clock and elapsed realtime of now, so it reads as
     * current by either clock.
     */
    private fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    private fun RecyclerView.row(i: Int): View {
        // An exact 1080×4000 layout binds the rows; findViewHolderForAdapterPosition gives null
        // for unbound rows, and the !! would then throw.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun main(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for a fragment, since the page's views are not there right after setup.
        waitUntil { main.supportFragmentManager.fragments.isNotEmpty() }
        return main
    }

    /** Answers the place picker that the pickup row opens with a place at (lat, lng). */
    private fun pickPlace(main: MainActivity, lat: Double, lng: Double) {
        main.click(R.id.from_city)
        val request = shadowOf(main).nextStartedActivityForResult
        // The pickup row must start an autocomplete intent; the answer carries lat, lng and name
        // extras.
        assertEquals("com.google.android.gms.location.places.ui.AUTOCOMPLETE", request.intent.action)
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putExtra("lat", lat).putExtra("lng", lng).putExtra("name", "Office"))
    }

    private fun bookingScreen(destination: Int, lat: Double, lng: Double): CorporateBookingActivity {
        // Builds endPoints directly, skipping the main screen, then waits for the package list to
        // load.
        val endPoints = CorporateBookingRequest().apply { this.destination = destination; this.lat = lat; this.lng = lng }
        val screen = Robolectric.buildActivity(CorporateBookingActivity::class.java,
                Intent(app, CorporateBookingActivity::class.java).putExtra("endPoints", endPoints)).setup().get()
        waitUntil { screen.findViewById<RecyclerView>(R.id.rv_package_list).adapter!!.itemCount > 0 }
        return screen
    }

    /**
     * Indices of the rows whose checkbox is ticked, for example [0] when only the first package is
     * selected.
     */
    private fun checked(screen: Activity) = screen.findViewById<RecyclerView>(R.id.rv_package_list).let { rv ->
        (0 until rv.adapter!!.itemCount).filter { rv.row(it).findViewById<CheckBox>(R.id.check_selected).isChecked }
    }

    private fun check(screen: Activity) {
        screen.click(R.id.btn_book_now)
        // The cost and distance container turning visible marks the check's answer.
        waitUntil { screen.findViewById<View>(R.id.layout_cost_distance_container).visibility == View.VISIBLE }
    }

    private fun paid(screen: CorporateBookingActivity, orderId: String) =
            screen.onPaymentSuccess("pay_1", TestSupport.paidAnswer(orderId))

    @Test
    fun pickupAndDestinationFromMainCorporatePage_openBooking() {
        TestSupport.loginNewUser(app)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(12.9756, 77.605))
        val main = main()
        waitUntil { main.text(R.id.txt_from_city).isNotEmpty() }
        // Coordinates at five decimals mean no address was found; the picked place then replaces
        // the last-known fix.
        assertEquals("12.97560, 77.60500", main.text(R.id.txt_from_city))
        pickPlace(main, 12.93, 77.62)
        assertEquals("12.93000, 77.62000", main.text(R.id.txt_from_city))

        main.click(R.id.to_city)
        val request = shadowOf(main).nextStartedActivityForResult
        val select = Robolectric.buildActivity(SelectDestinationActivity::class.java, request.intent).setup().get()
        val cities = select.findViewById<RecyclerView>(R.id.cities)
        // Three destinations load; tapping row 0 sets the select screen's result, which is handed
        // back to Main by hand.
        waitUntil { cities.adapter!!.itemCount == 3 }
        cities.row(0).performClick()
        shadowOf(main).receiveResult(request.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertEquals("Manyata Tech Park", main.text(R.id.txt_to_city))

        main.click(R.id.fab_done)
        val done = shadowOf(main).nextStartedActivity
        done.opens(CorporateBookingActivity::class.java)
        val endPoints = done.getParcelableExtra<CorporateBookingRequest>("endPoints")!!
        // The intent carries destination 1 and the picked place, not the earlier last-known fix.
        assertEquals(listOf(1.0, 12.93, 77.62), listOf(endPoints.destination.toDouble(), endPoints.lat, endPoints.lng))

        // The route prompt hands the same end points on through SelectRouteActivity.
        main.click(R.id.btn_select_route)
        // Item 1 of the route prompt opens SelectRouteActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val routeIntent = shadowOf(main).nextStartedActivity
        routeIntent.opens(SelectRouteActivity::class.java)
        val route = Robolectric.buildActivity(SelectRouteActivity::class.java, routeIntent).setup().get()
        route.click(R.id.route)
        val bookingIntent = shadowOf(route).nextStartedActivity
        bookingIntent.opens(CorporateBookingActivity::class.java)
        val booking = Robolectric.buildActivity(CorporateBookingActivity::class.java, bookingIntent).setup().get()
        waitUntil { booking.findViewById<RecyclerView>(R.id.rv_package_list).adapter!!.itemCount > 0 }
        check(booking)
        // The picked place gives a distance of 13, against 8 from 12.9756, 77.605 in the next
        // test.
        assertEquals("13", booking.text(R.id.tv_distance))
    }

    @Test
    fun packagesCheckProfileOrderAndPaidBooking_openCorporateBookings() {
        // updated = false leaves the profile unmarked, which brings up the dialog below.
        TestSupport.loginNewUser(app, updated = false)
        val screen = bookingScreen(1, 12.9756, 77.605)
        // Package 0 starts checked and the button reads Check; after the check's answer it reads
        // Book now.
        assertEquals(listOf(0), checked(screen))
        assertEquals("Today", screen.text(R.id.txt_relative_day))
        assertEquals(app.getString(R.string.btn_check), screen.text(R.id.btn_book_now))
        check(screen)
        assertEquals("8", screen.text(R.id.tv_distance))
        assertEquals("₹ 600", screen.text(R.id.tv_cost))
        assertEquals(app.getString(R.string.btn_book_now), screen.text(R.id.btn_book_now))

        // The profile is not marked updated: the dialog asks for mobile and email first.
        screen.click(R.id.btn_book_now)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.input_mobile).setText("9876543210")
        dialog.findViewById<EditText>(R.id.input_email).setText("asha@example.com")
        dialog.findViewById<View>(R.id.btn_update).performClick()
        // The order is made and checkout answers unpaid: nothing is posted.
        waitUntil { toast() == "Payment cancelled" }
        assertNull(shadowOf(screen).nextStartedActivity)
        // The order id is read from TestSupport's log under CorporateBooking and must have the
        // order_ prefix.
        val orderId = TestSupport.loggedOrderId("CorporateBooking")
        assertTrue(orderId.startsWith("order_"))
        // Offline, the paid answer shows the network error and frees the screen.
        TestSupport.offline(app) { paid(screen, orderId) }
        assertEquals("No internet connection", toast())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loading).visibility)

        // Online, the same answer opens MyBookingActivity, toasts the confirmation and finishes
        // the screen.
        paid(screen, orderId)
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        shadowOf(screen).nextStartedActivity.opens(MyBookingActivity::class.java)
        assertEquals(app.getString(R.string.txt_booking_confrimed), toast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun pickupRule_missingPointsToast_settingsAnswerThroughMain() {
        TestSupport.loginNewUser(app)
        // Both providers are off, so there is neither a fix nor a way to get one.
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { locations.setProviderEnabled(it, false) }
        val main = main()
        // No provider is on: the settings check asks Main to resolve it (request 4).
        val settings = shadowOf(main).nextStartedActivityForResult
        assertEquals(4, settings.requestCode)
        main.click(R.id.fab_done)
        assertEquals(app.getString(R.string.txt_error_choose_pickup_point), toast())
        // A place on latitude 0 or longitude 0 is no pickup.
        pickPlace(main, 0.0, 77.6)
        pickPlace(main, 12.97, 0.0)
        // Both places were refused, so the pickup text stays empty.
        assertEquals("", main.text(R.id.txt_from_city))
        // Resetting makes the toast read below come from this click, not the earlier one with the
        // same text.
        ShadowToast.reset()
        main.click(R.id.fab_done)
        assertEquals(app.getString(R.string.txt_error_choose_pickup_point), toast())

        // Settings turned on: Main hands the answer to the page, whose location updates set the pickup
        // with their first fix and then stop.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null)
        // A listener is registered once settings answer OK; after the first fix the list is empty
        // again.
        assertFalse(locations.getLocationUpdateListeners().isEmpty())
        locations.simulateLocation(fix(12.9756, 77.605))
        waitUntil { main.text(R.id.txt_from_city) == "12.97560, 77.60500" }
        assertTrue(locations.getLocationUpdateListeners().isEmpty())
        // Clears what Main started so far, including the settings request, so the null check sees
        // only this click's result.
        shadowOf(main).clearNextStartedActivities()
        main.click(R.id.fab_done)
        assertEquals(app.getString(R.string.txt_error_choose_drop_point), toast())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun deniedLocationPermission_isNotAskedAgain() {
        TestSupport.loginNewUser(app)
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = main()
        // The permission request can come after setup; the same request object afterwards means
        // none was made again.
        waitUntil { shadowOf(main).lastRequestedPermission != null }
        val asked = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Idling after the denied answer gives any second request the chance to happen before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(asked, shadowOf(main).lastRequestedPermission)
    }

    @Test
    fun packageChoiceIsSentInTheCheck() {
        TestSupport.loginNewUser(app)
        val screen = bookingScreen(1, 12.9756, 77.605)
        check(screen)
        assertEquals("₹ 600", screen.text(R.id.tv_cost))
        // Ticking row 1 reprices from 600 to 2200 and leaves only row 1 checked.
        screen.findViewById<RecyclerView>(R.id.rv_package_list).row(1).findViewById<CheckBox>(R.id.check_selected).performClick()
        waitUntil { screen.text(R.id.tv_cost) == "₹ 2200" }
        assertEquals(listOf(1), checked(screen))
    }

    @Test
    fun refusedPayment_showsServerMessage() {
        TestSupport.loginNewUser(app)
        val screen = bookingScreen(1, 12.9756, 77.605)
        // The server does not know this order id: its message is toasted, and the screen neither
        // finishes nor opens another.
        paid(screen, "order_unknown")
        waitUntil { toast() == "No unpaid order with that id." }
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(screen.isFinishing)
    }
}
