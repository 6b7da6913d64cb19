/*
 * Drives the domestic bus flow under Robolectric: the city search on Main's domestic page, the bus
 * list, the seat screen with its decks, tabs and profile dialog, and the booking screen's
 * passenger checks and payment answers. Each test logs in a fresh user through TestSupport. It
 * fetches journeys and seat maps from the test server through ApiClient, then builds each screen
 * with the Intent extras it reads ("endPoints", "busItem", "journeyInfo", "selectedSeats"). Views
 * are laid out by hand with lay() so RecyclerView rows exist, and waitUntil runs the main looper
 * until the app's network answers have arrived. Seat selection is read back from the activity's
 * two deck adapters rather than from the views.
 */
package `in`.garlarel.prm

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import `in`.garlarel.prm.TestSupport.waitUntil
import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.fragment.DomesticBusFragment
import `in`.garlarel.prm.fragment.PolicyFragment
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.City
import `in`.garlarel.prm.model.common.BusSeat
import `in`.garlarel.prm.model.common.EndPointInfo
import `in`.garlarel.prm.model.common.SearchBusInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** Domestic search, bus list, seats, passengers and payment, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class DomesticTest {
    /**
     * A getter, so each access reads the application Robolectric set up for the running test
     * instead of one cached from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Robolectric never runs a real layout pass, so a RecyclerView binds no view holders until it
     * is measured and laid out; this forces an exact 1080 by 4000 pixel frame, and only rows
     * inside that height get holders.
     */
    private fun View.lay() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    /**
     * Lays the list out first and then reads the bound holder; the !! fails the test if position i
     * is past the adapter or outside the laid-out height.
     */
    private fun RecyclerView.row(i: Int): View = lay().let { findViewHolderForAdapterPosition(i)!!.itemView }
    /**
     * 0 while no adapter is attached, so waitUntil conditions can poll before a screen has loaded
     * anything.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: 0
    private fun Activity.rv(id: Int) = findViewById<RecyclerView>(id)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Pops the next started intent, so a second call returns a later one; null when nothing was
     * started.
     */
    private fun Activity.started() = shadowOf(this).nextStartedActivity

    /**
     * Touching TestSupport.server starts the server before ApiClient is used. The search uses city
     * ids 1 and 2, the same ids the bus-list test gives Bengaluru and Chennai, for today's date;
     * first{} throws if no result carries that bus title.
     */
    private fun journey(title: String): SearchBusInfo {
        TestSupport.server
        val today = CodeSnippet.getTextDate(Calendar.getInstance())
        return ApiClient.apiService.searchBuses(1, 2, today, false).execute().body()!!.results!!.first { it.bus?.title == title }
    }

    /**
     * Asks for the seat map with the stored user token and the journey's own ids, and keeps only
     * the bus_seats of the answer's first element.
     */
    private fun seats(bus: SearchBusInfo) = ApiClient.apiService.getBusStructure(MyPreference(app).userToken, bus.id,
            bus.source?.id, bus.destination?.id, bus.journey_date).execute().body()!![0].bus_seats

    /**
     * The seat map arrives asynchronously, so the screen is returned only once the lower list,
     * rvSeatList, has items.
     */
    private fun seatScreen(bus: SearchBusInfo) = Robolectric.buildActivity(BusSeatActivity::class.java,
            Intent(app, BusSeatActivity::class.java).putExtra("busItem", bus)).setup().get()
            .also { seat -> waitUntil { seat.rv(R.id.rvSeatList).count() > 0 } }

    /** Positions of the open (status 3, enabled) seats of one deck. */
    private fun openSeats(rv: RecyclerView) = (0 until rv.count()).filter {
        // A seat counts as open when its checkbox is both visible and enabled; each position goes
        // through row(), so every adapter position is checked.
        rv.row(it).findViewById<CheckBox>(R.id.img_seat_open_book).let { box -> box.visibility == View.VISIBLE && box.isEnabled }
    }

    /**
     * Clicks the checkbox view inside the row, not the row itself.
     */
    private fun tap(rv: RecyclerView, position: Int) = rv.row(position).click(R.id.img_seat_open_book)
    /**
     * Upper selections come first; the seat-number text is compared with this same order joined.
     */
    private fun BusSeatActivity.picked() = mSeatAdapterUpper.selectedSeats + mSeatAdapterLower.selectedSeats

    /**
     * The seats are copied into an ArrayList so the extra is stored as Serializable; the
     * profile-dialog test reads it back with getSerializableExtra.
     */
    private fun bookingScreen(bus: SearchBusInfo, seats: List<BusSeat>) = Robolectric.buildActivity(BusBookingActivity::class.java,
            Intent(app, BusBookingActivity::class.java).putExtra("journeyInfo", bus).putExtra("selectedSeats", ArrayList(seats)))
            .setup().get()

    /**
     * A null genderId leaves the radio group as it already is, so a row can be left without a
     * chosen gender.
     */
    private fun fillRow(row: View, name: String, genderId: Int?, age: String) {
        row.findViewById<EditText>(R.id.et_passenger_name).setText(name)
        genderId?.let { row.findViewById<RadioGroup>(R.id.rg_gender).check(it) }
        row.findViewById<EditText>(R.id.et_age).setText(age)
    }

    /**
     * Selects the second tab and lays the window out so the pager's fragment has a view; single()
     * fails unless exactly one DomesticBusFragment is attached.
     */
    private fun mainDomesticPage(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.tab).getTabAt(1)!!.select()
        main.window.decorView.lay()
        shadowOf(main).clearNextStartedActivities() // the Corporate page's location permission request
        return main to main.supportFragmentManager.fragments.filterIsInstance<DomesticBusFragment>().single().view!!
    }

    /** Picks a city on the SelectCityActivity the page opened; its answer goes back through Main to the page. */
    private fun pickCity(main: MainActivity, page: View, viewId: Int, title: String) {
        page.click(viewId)
        // The page starts the city chooser for a result through Main, so the request is read from
        // Main's shadow.
        val request = shadowOf(main).nextStartedActivityForResult
        // The chooser is built from the request's own intent, so it sees every extra the page put
        // on it.
        val select = Robolectric.buildActivity(SelectCityActivity::class.java, request.intent).setup().get()
        val cities = select.rv(R.id.cities)
        waitUntil { cities.count() > 0 }
        (0 until cities.count()).map { cities.row(it) }.first { it.text(R.id.txt_city) == title }.performClick()
        // The two activities are built separately, so the chooser's result code and intent are
        // handed to Main by hand.
        shadowOf(main).receiveResult(request.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
    }

    @Test
    fun searchFromMainDomesticPage_opensBusListAndKeepsRecentSearch() {
        TestSupport.loginNewUser(app)
        val (main, page) = mainDomesticPage()
        // With no cities chosen, search only shows a toast and starts nothing.
        page.click(R.id.btn_search)
        assertEquals(app.getString(R.string.txt_error_choose_cities), toast())
        assertNull(main.started())

        pickCity(main, page, R.id.tv_from_city, "Bengaluru")
        pickCity(main, page, R.id.tv_to_city, "Chennai")
        assertEquals("Chennai", page.text(R.id.tv_to_city))
        page.click(R.id.btn_search)
        val started = main.started()
        // Both cities travel in one EndPointInfo; the "to" city arrives with id 2.
        assertEquals(BusesActivity::class.java.name, started.component!!.className)
        val endPoints = started.getParcelableExtra<EndPointInfo>("endPoints")!!
        assertEquals("Bengaluru", endPoints.fromCity!!.title)
        assertEquals(2, endPoints.toCity!!.id)

        // Kept in the preferences: a new Main lists it, and tapping it searches again.
        assertTrue(MyPreference(app).recentSearch!!.contains("Chennai"))
        val (main2, page2) = mainDomesticPage()
        val recent = page2.findViewById<RecyclerView>(R.id.rv_recent)
        // One row, because this user has searched once.
        assertEquals(1, recent.count())
        assertEquals("Bengaluru", recent.row(0).text(R.id.tv_from))
        recent.row(0).performClick()
        assertEquals("Chennai", main2.started().getParcelableExtra<EndPointInfo>("endPoints")!!.toCity!!.title)
    }

    @Test
    fun busList_showsServerResults_changesDay_andOpensSeats() {
        // Starts the server before the activity makes its first request.
        TestSupport.server
        // Built by hand with the ids journey() uses, and with the current time so the screen opens
        // on today's date.
        val endPoints = EndPointInfo().apply {
            fromCity = City().apply { id = 1; title = "Bengaluru" }
            toCity = City().apply { id = 2; title = "Chennai" }
            timeInMilliSec = System.currentTimeMillis()
        }
        val buses = Robolectric.buildActivity(BusesActivity::class.java,
                Intent(app, BusesActivity::class.java).putExtra("endPoints", endPoints)).setup().get()
        assertEquals("Bengaluru to Chennai", buses.supportActionBar!!.title)
        val list = buses.rv(R.id.rvBusesList)
        waitUntil { list.count() == 2 }
        // Today's label is kept so every later step can be compared with it.
        val today = buses.text(R.id.tvJourneyDate)

        // Previous day is refused at today.
        buses.click(R.id.imageBackward)
        assertEquals("Date not available!", toast())
        assertEquals(today, buses.text(R.id.tvJourneyDate))

        // Moving forward changes the date. The wait also requires the first row's name to be
        // bound, so the next day's answer has arrived before stepping back.
        buses.click(R.id.imageForward)
        assertTrue(today != buses.text(R.id.tvJourneyDate))
        waitUntil { list.count() == 2 && list.row(0).text(R.id.tvBusName).isNotEmpty() }
        // Going back from tomorrow is allowed and returns to today's label.
        buses.click(R.id.imageBackward)
        assertEquals(today, buses.text(R.id.tvJourneyDate))
        waitUntil { list.count() == 2 }

        // Row order is not relied on: the bus is found by name among the two rows.
        val row = (0 until 2).map { list.row(it) }.first { it.text(R.id.tvBusName) == "Garuda Night Sleeper" }
        assertEquals("AC Sleeper (2+1)", row.text(R.id.tvBusType))
        assertTrue(row.text(R.id.tvSeatsLeft).endsWith("seats left"))
        row.performClick()
        val seat = buses.started()
        assertEquals(BusSeatActivity::class.java.name, seat.component!!.className)
        assertEquals("Garuda Night Sleeper", seat.getParcelableExtra<SearchBusInfo>("busItem")!!.bus!!.title)
    }

    @Test
    fun seats_decksTabsAndProfileDialog_openBooking() {
        // updated = false makes the seat screen ask for the profile before booking; the end of
        // this test checks the flag turns true.
        val mobile = TestSupport.loginNewUser(app, updated = false)
        val seat = seatScreen(journey("Garuda Night Sleeper"))
        assertEquals(View.VISIBLE, seat.findViewById<View>(R.id.rg_dock_type).visibility)

        // Tabs: amenities, reviews and the three policy lists come from the bus.
        seat.window.decorView.lay()
        assertEquals(3, seat.rv(R.id.rvAmenities).count())
        assertEquals("Clean berths and on time.", seat.rv(R.id.rvReviewList).row(0).text(R.id.tvAmenitiesName))
        // Tab 2 brings up the PolicyFragment; laying out again binds its lists.
        seat.findViewById<TabLayout>(R.id.tab).getTabAt(2)!!.select()
        seat.window.decorView.lay()
        val policy = seat.supportFragmentManager.fragments.filterIsInstance<PolicyFragment>().single().view!!
        listOf(R.id.rvCancelPolicy to 3, R.id.rvRefundPolicy to 2, R.id.rvTermsCondition to 2).forEach { (id, n) ->
            assertEquals(n, policy.findViewById<RecyclerView>(id).count())
        }

        // One lower seat and one upper seat are picked, so the seat-number line must cover both
        // decks.
        tap(seat.rv(R.id.rvSeatList), openSeats(seat.rv(R.id.rvSeatList))[0])
        // Choosing the upper deck swaps which of the two lists is visible.
        seat.click(R.id.rb_dock_upper)
        assertEquals(View.GONE, seat.rv(R.id.rvSeatList).visibility)
        assertEquals(View.VISIBLE, seat.rv(R.id.rvSeatListUpper).visibility)
        tap(seat.rv(R.id.rvSeatListUpper), openSeats(seat.rv(R.id.rvSeatListUpper))[0])
        assertEquals(app.getString(R.string.txt_seat_no, seat.picked().joinToString { it.index!! }), seat.text(R.id.seatNumbers))

        // Because the profile is not marked updated, Done opens a dialog instead of the booking
        // screen.
        seat.click(R.id.btn_done)
        val dialog = ShadowDialog.getLatestDialog()
        // The user's own mobile and a new email are entered, so the update changes only the email.
        dialog.findViewById<EditText>(R.id.input_mobile).setText(mobile)
        dialog.findViewById<EditText>(R.id.input_email).setText("new$mobile@example.com")
        dialog.findViewById<View>(R.id.btn_update).performClick()
        // The booking screen starts only after the update call answers, so the test waits for an
        // intent.
        waitUntil { shadowOf(seat).peekNextStartedActivity() != null }
        val booking = seat.started()
        assertEquals(BusBookingActivity::class.java.name, booking.component!!.className)
        // Both picks, one from each deck, are passed on.
        assertEquals(2, (booking.getSerializableExtra("selectedSeats") as ArrayList<*>).size)
        assertTrue(MyPreference(app).isUpdated)
        assertEquals("new$mobile@example.com", MyPreference(app).email)
    }

    @Test
    fun passengers_order_unpaidThenPaid_confirmsAndOpensMyBookings() {
        TestSupport.loginNewUser(app)
        val bus = journey("Airavat Day Express")
        // Two open seats (status id 3) from the first deck give two passenger rows.
        val booking = bookingScreen(bus, seats(bus).filter { it.status?.id == 3 }.take(2))
        val rows = booking.findViewById<LinearLayout>(R.id.layout_container_passenger_info)
        fillRow(rows.getChildAt(0), "Ravi", R.id.rb_male, "30")
        fillRow(rows.getChildAt(1), "Meena", R.id.rb_female, "28")
        booking.click(R.id.btn_book_now)

        // The checkout stand-in answers unpaid: its message shows and nothing is posted.
        waitUntil { toast() == "Payment cancelled" }
        // The order id is read back from the screen's log, so a paid answer can be built for the
        // same order.
        val orderId = TestSupport.loggedOrderId("BusBookingActivity")
        assertEquals(View.GONE, booking.findViewById<View>(R.id.loading).visibility)
        assertFalse(booking.isFinishing)
        val token = MyPreference(app).userToken
        // After the unpaid answer the server holds no booking for this user.
        assertEquals(0, ApiClient.apiService.getDomesticBookings(token, false).execute().body()!!.results!!.size)

        // Offline, the paid answer shows the network error and frees the screen.
        TestSupport.offline(app) { booking.onPaymentSuccess("pay_1", TestSupport.paidAnswer(orderId)) }
        assertEquals("No internet connection", toast())
        assertEquals(View.GONE, booking.findViewById<View>(R.id.loading).visibility)

        // Online again, the paid answer is posted, and the screen finishes and opens the booking
        // list.
        booking.onPaymentSuccess("pay_1", TestSupport.paidAnswer(orderId))
        waitUntil { booking.isFinishing }
        assertEquals(app.getString(R.string.txt_booking_confrimed), toast())
        assertEquals(MyBookingDomesticActivity::class.java.name, booking.started().component!!.className)
        // A single booking that carries both passengers.
        assertEquals(2, ApiClient.apiService.getDomesticBookings(token, false).execute().body()!!.results!!.single().no_of_passenger)
    }

    @Test
    fun seatRules_sixSeatsAcrossBothDecks_andFareSummary() {
        TestSupport.loginNewUser(app)
        val seat = seatScreen(journey("Garuda Night Sleeper"))
        val (lowerDeck, upperDeck) = seat.rv(R.id.rvSeatList) to seat.rv(R.id.rvSeatListUpper)
        // The lower deck needs at least five open seats, since the fifth is used for the refused
        // seventh pick.
        val lower = openSeats(lowerDeck)
        // Four lower seats and two upper seats make six, so the limit is reached across both
        // decks.
        lower.take(4).forEach { tap(lowerDeck, it) }
        seat.click(R.id.rb_dock_upper)
        val upper = openSeats(upperDeck).take(2)
        upper.forEach { tap(upperDeck, it) }
        val six = seat.picked()
        assertEquals(6, six.size)
        val summary = seat.text(R.id.tv_total_fare)
        // The summary is txt_fare filled with the sum of the picked seats' seat_fare.
        assertEquals(app.getString(R.string.txt_fare, six.sumBy { it.seat_fare }), summary)

        // A seventh seat is refused once, and six are reported after it, so the summary stays.
        seat.click(R.id.rb_dock_lower)
        // Resetting the toast record makes a count of one mean exactly this tap's toast.
        ShadowToast.reset()
        // lower[4] is the fifth open lower seat and has not been picked yet.
        tap(lowerDeck, lower[4])
        assertEquals(app.getString(R.string.txt_max_seat_selected), toast())
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(six, seat.picked())
        assertEquals(summary, seat.text(R.id.tv_total_fare))

        // Unchecking updates the fare; none checked hides the booking bar.
        tap(lowerDeck, lower[0])
        assertEquals(app.getString(R.string.txt_fare, seat.picked().sumBy { it.seat_fare }), seat.text(R.id.tv_total_fare))
        // lower[1] through lower[3] are the rest of the first four; with the two upper seats
        // tapped again, no pick remains.
        lower.subList(1, 4).forEach { tap(lowerDeck, it) }
        upper.forEach { tap(upperDeck, it) }
        assertEquals(0, seat.picked().size)
        assertEquals(View.GONE, seat.findViewById<View>(R.id.booking).visibility)
    }

    @Test
    fun profileDialog_checksMobileAndEmail() {
        TestSupport.loginNewUser(app, updated = false)
        val seat = seatScreen(journey("Garuda Night Sleeper"))
        tap(seat.rv(R.id.rvSeatList), openSeats(seat.rv(R.id.rvSeatList))[0])
        seat.click(R.id.btn_done)
        val dialog = ShadowDialog.getLatestDialog()
        // Each triple is mobile, email and the expected toast. The cases run in order: no mobile,
        // a five-digit mobile, no email, then a malformed email.
        listOf(Triple("", "", app.getString(R.string.error_missing_mobile_number)),
                Triple("98765", "", app.getString(R.string.error_valid_mobile_number)),
                Triple("9876543210", "", app.getString(R.string.error_valid_email_id)),
                Triple("9876543210", "not-a-mail", "Please enter valid mail Id")).forEach { (mobile, email, message) ->
            dialog.findViewById<EditText>(R.id.input_mobile).setText(mobile)
            dialog.findViewById<EditText>(R.id.input_email).setText(email)
            dialog.findViewById<View>(R.id.btn_update).performClick()
            assertEquals(message, toast())
        }
        // After every refusal the dialog stays open and no screen has started.
        assertTrue(dialog.isShowing)
        assertNull(seat.started())
    }

    @Test
    fun passengerRows_nameGenderAgeAndLadiesSeat() {
        TestSupport.loginNewUser(app)
        val bus = journey("Airavat Day Express")
        val deck = seats(bus)
        // One seat with status id 3 and one with status id 4 give two rows; the assertions below
        // treat the second as a ladies seat.
        val booking = bookingScreen(bus, listOf(deck.first { it.status?.id == 3 }, deck.first { it.status?.id == 4 }))
        val rows = booking.findViewById<LinearLayout>(R.id.layout_container_passenger_info)
        val (row, ladies) = rows.getChildAt(0) to rows.getChildAt(1)

        // The ladies seat comes with female chosen and male disabled; choosing male is undone.
        assertTrue(ladies.findViewById<RadioButton>(R.id.rb_female).isChecked)
        assertFalse(ladies.findViewById<RadioButton>(R.id.rb_male).isEnabled)
        // Checking male on the ladies row is answered with a toast and cleared.
        ladies.findViewById<RadioGroup>(R.id.rg_gender).check(R.id.rb_male)
        assertEquals("Ladies Seat cannot be allocated!", toast())
        // -1 is RadioGroup's value when no button is checked.
        assertEquals(-1, ladies.findViewById<RadioGroup>(R.id.rg_gender).checkedRadioButtonId)

        // The first bad row stops the booking: each check in turn, then the ladies row left without a gender.
        listOf(Triple("", null, "") to (R.id.et_passenger_name to "Please enter name"),
                Triple("Ravi", null, "") to (R.id.rb_male to "Please choose gender"),
                Triple("Ravi", R.id.rb_male, "") to (R.id.et_age to "Please enter age"),
                Triple("Ravi", R.id.rb_male, "0") to (R.id.et_age to "Please valid age")).forEach { (input, error) ->
            fillRow(row, input.first, input.second, input.third)
            booking.click(R.id.btn_book_now)
            assertEquals(error.second, row.findViewById<TextView>(error.first).error)
        }
        // The first row is now valid, and the ladies row has no gender because male was undone.
        fillRow(row, "Ravi", R.id.rb_male, "30")
        fillRow(ladies, "Meena", null, "28")
        booking.click(R.id.btn_book_now)
        assertEquals("Please choose gender", ladies.findViewById<RadioButton>(R.id.rb_male).error)
        // The loading view stays hidden, so no booking was started.
        assertEquals(View.GONE, booking.findViewById<View>(R.id.loading).visibility)
    }

    @Test
    fun journeyWithoutBusOrPoints_seatAndBookingScreensStillWork() {
        TestSupport.loginNewUser(app)
        // With bus set to null the seat screen still opens and shows "0" for the staff value.
        val seat = seatScreen(journey("Garuda Night Sleeper").apply { bus = null })
        assertEquals("0", seat.text(R.id.tvStaffValue))

        // No pickup points and an empty drop list still let a one-seat booking reach checkout.
        val bus = journey("Airavat Day Express").apply { pickup_points = null; drop_points = emptyList() }
        val booking = bookingScreen(bus, seats(bus).filter { it.status?.id == 3 }.take(1))
        fillRow(booking.findViewById<LinearLayout>(R.id.layout_container_passenger_info).getChildAt(0), "Ravi", R.id.rb_male, "30")
        booking.click(R.id.btn_book_now)
        waitUntil { toast() == "Payment cancelled" }
    }
}
