/*
 * Shows a bus's seat layout for one or two decks, lets the user pick seats, and sends the picked
 * seats to the booking screen. onCreate sets up the toolbar, the listeners and a three-tab detail
 * pager, then fetches the deck layout. The first deck in the response fills the lower list, and a
 * second deck, if present, fills the upper list and shows the deck switch. Each adapter's listener
 * reports the other adapter's selected count, and the seat list and fare summary are rebuilt from
 * both adapters after every tap. Before booking, a contact dialog is shown unless stored
 * preferences mark the profile as updated, and an OK result from booking closes this screen.
 */
package `in`.garlarel.prm

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import `in`.garlarel.prm.adapter.MyPagerAdapter
import `in`.garlarel.prm.adapter.SeatArrangementAdapter
import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.api.ErrorHandler
import `in`.garlarel.prm.api.FailureHandler
import `in`.garlarel.prm.app.Constant
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.app.toast
import `in`.garlarel.prm.fragment.AmenityFragment
import `in`.garlarel.prm.fragment.PolicyFragment
import `in`.garlarel.prm.fragment.ReviewFragment
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.LoginResponse
import `in`.garlarel.prm.model.common.BusSeat
import `in`.garlarel.prm.model.common.SearchBusInfo
import `in`.garlarel.prm.model.request.UpdateContactInfoRequest
import `in`.garlarel.prm.model.response.DeckType

import kotlinx.android.synthetic.main.activity_bus_seat.*
import kotlinx.android.synthetic.main.dialog_update_profile.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class BusSeatActivity : AppCompatActivity(), TabLayout.OnTabSelectedListener {
    private val TAG = "BusSeatActivity"
    /**
     * Starts empty and is filled by populateData, which then calls notifyDataSetChanged on the
     * pager adapter built from it.
     */
    private val mFragmentList = ArrayList<Fragment>()
    private val mPagerAdapter: MyPagerAdapter = MyPagerAdapter(supportFragmentManager, mFragmentList)
    // Empty adapters until the deck layout has been loaded
    var mSeatAdapterLower: SeatArrangementAdapter = SeatArrangementAdapter(arrayListOf(), object : SeatArrangementAdapter.OnSeatSelectionListener {
        override fun onSeatSelected(busSeat: BusSeat, position: Int, selectedCount: Int) {}
        override fun getOtherDockCount(): Int = 0
    })
    var mSeatAdapterUpper: SeatArrangementAdapter = SeatArrangementAdapter(arrayListOf(), object : SeatArrangementAdapter.OnSeatSelectionListener {
        override fun onSeatSelected(busSeat: BusSeat, position: Int, selectedCount: Int) {}
        override fun getOtherDockCount(): Int = 0
    })
    val TYPE_LOWER = 1
    val TYPE_UPPER = 2
    var mDockType = TYPE_LOWER

    /**
     * The order matters: initViewPager attaches the adapter before populateData adds the fragments
     * and notifies it, and setTabFont runs last because populateData is where the tabs are
     * created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bus_seat)
        initToolbar()
        initCallbacks()
        initViewPager()
        populateData()
        setTabFont()
    }

    /**
     * Wraps the base context with Calligraphy so the views inflated by this activity pick up its
     * font handling.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * The up arrow enabled in initToolbar arrives as android.R.id.home and is handled as a back
     * press.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

        }
        return super.onOptionsItemSelected(item)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    /**
     * Moves the pager to the tapped tab, while the TabLayoutOnPageChangeListener added in
     * initViewPager moves the tab when the pager is swiped.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        details.currentItem = tab.position
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun initCallbacks() {
        tab.addOnTabSelectedListener(this)
        bus_seats.setOnClickListener { }
        // Goes straight to booking when the stored profile flag is set, otherwise asks for contact
        // details first. The booking is then started from processProfileUpdateResponse after the
        // update succeeds.
        btn_done.setOnClickListener {
            if (isProfileCompleted()) {
                navigateToBooking()
            } else {
                showProfileUpdateDialog()
            }
        }
        // Only one deck list is visible at a time, and bringToFront raises it above its sibling.
        // The switch is made visible only when the response holds a second deck.
        rg_dock_type.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rb_dock_lower) {
                rvSeatList.visibility = View.VISIBLE
                rvSeatListUpper.visibility = View.GONE
                rvSeatList.bringToFront()
            } else if (checkedId == R.id.rb_dock_upper) {
                rvSeatList.visibility = View.GONE
                rvSeatListUpper.visibility = View.VISIBLE
                rvSeatListUpper.bringToFront()
            }
        }

    }

    /**
     * A new dialog is built on each call. Invalid input leaves it open with a toast, and valid
     * input dismisses it and sends the update request.
     */
    private fun showProfileUpdateDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_update_profile)

        dialog.btn_update.setOnClickListener {
            if (isValidated(dialog)) {
                dialog.dismiss()
                val mobile = dialog.input_mobile.text.toString()
                val email = dialog.input_email.text.toString()
                val profileUpdateRequest = UpdateContactInfoRequest(mobile, email)
                updateProfileInfo(profileUpdateRequest)
            }
        }

        dialog.show()
    }

    private fun showMessage(message: String) {
        message.toast(this)
    }

    /**
     * The checks run in order, and the first one that fails shows its message and returns false.
     * For example, a mobile number of "98765" has five characters and is stopped by the second
     * check. By the fourth check the email is known to be non-empty, so only
     * CodeSnippet.isEmailValid decides the outcome.
     */
    private fun isValidated(dialog: Dialog): Boolean {
        if (dialog.input_mobile.text.isEmpty()) {
            showMessage(getString(R.string.error_missing_mobile_number))
            return false
        } else if (dialog.input_mobile.length() < 10 || dialog.input_mobile.length() > 10) {
            showMessage(getString(R.string.error_valid_mobile_number))
            return false
        } else if (dialog.input_email.text.isEmpty()) {
            showMessage(getString(R.string.error_valid_email_id))
            return false
        } else if (dialog.input_email.text.isEmpty() ||
                !CodeSnippet.isEmailValid(dialog.input_email.text.toString())) {
            "Please enter valid mail Id".toast(this)
            return false
        }
        return true
    }

    /**
     * Returns early with a network error when there is no connection. Otherwise it shows the
     * spinner and enqueues the call, and both the response path and the failure path hide the
     * spinner again.
     */
    private fun updateProfileInfo(updateProfileRequest: UpdateContactInfoRequest) {
        if (!CodeSnippet.hasNetworkConnection(this)) {
            CodeSnippet.showNetworkError(this)
            return
        }
        loading.visibility = View.VISIBLE
        val myPreference = MyPreference(this)
        val call: Call<LoginResponse> = ApiClient.getApiService()
                .updateProfile(myPreference.userToken, updateProfileRequest)
        call.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(
                    call: Call<LoginResponse>?,
                    response: Response<LoginResponse>?
            ) {
                loading.visibility = View.GONE
                processProfileUpdateResponse(response)
            }

            override fun onFailure(call: Call<LoginResponse>?, t: Throwable?) {
                loading.visibility = View.GONE
                FailureHandler
                        .processFailure(this@BusSeatActivity, t)
            }

        })
    }

    /**
     * A null response is ignored. On success every profile field, including isUpdated, is copied
     * into MyPreference, so the next tap on Done skips the dialog when is_updated is true. A
     * failed status goes to ErrorHandler together with its code and error body.
     */
    private fun processProfileUpdateResponse(response: Response<LoginResponse>?) {
        val mMyPreference = MyPreference(this)
        response?.let {
            if (response.isSuccessful && it.body() != null) {
                val loginResponse = it.body()
                loginResponse?.let {
                    mMyPreference.id = it.id
                    mMyPreference.firstName = it.first_name
                    mMyPreference.lastName = it.last_name
                    mMyPreference.mobile = it.username
                    mMyPreference.email = it.email
                    mMyPreference.dateOfBirth = it.userprofile.date_of_birth
                    mMyPreference.gender = it.userprofile.gender
                    mMyPreference.isUpdated = it.userprofile.is_updated
                    if (it.userprofile.is_updated) {
                        getString(R.string.txt_message_profile_updated).toast(this)
                        navigateToBooking()
                    } else {
                        "Error with profile update! try again".toast(this)
                    }

                }

            } else {
                ErrorHandler
                        .processError(this, response.code(), response.errorBody())
            }
        }
    }

    /**
     * Forwards the bus info received under KEY_BUS_ITEM under the KEY_JOURNEY_INFO key instead.
     * The selected seats are sent as one list, with the upper deck's seats first and then the
     * lower deck's.
     */
    private fun navigateToBooking() {
        val bundle = Bundle()
        val info = intent.extras.getParcelable<SearchBusInfo>(Constant.BundleKey.KEY_BUS_ITEM)
        bundle.putParcelable(Constant.BundleKey.KEY_JOURNEY_INFO, info)

        val totalSeats = ArrayList<BusSeat>()
        totalSeats.addAll(mSeatAdapterUpper.selectedSeats)
        totalSeats.addAll(mSeatAdapterLower.selectedSeats)
        bundle.putSerializable(Constant.BundleKey.KEY_SELECTED_SEATS, totalSeats)
        val intent = Intent(this, BusBookingActivity::class.java)
        intent.putExtras(bundle)
        // This request code is the one onActivityResult checks to close this screen after a
        // successful booking.
        startActivityForResult(intent, Constant.REQUEST_BOOK_DOMESTIC)

    }

    /**
     * Attaches the adapter and links page swipes back to the tab strip.
     */
    private fun initViewPager() {
        details.adapter = mPagerAdapter
        details.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tab))
    }

    /**
     * The tabs are added in the same order as the fragments below (Amenities, Reviews, Policies),
     * so tab position i always shows page i.
     */
    private fun populateData() {
        tab.addTab(tab.newTab().setText("Amenities"))
        tab.addTab(tab.newTab().setText("Reviews"))
        tab.addTab(tab.newTab().setText("Policies"))

        // This assumes the launching intent carries KEY_BUS_ITEM. navigateToBooking reads the same
        // extra again later.
        val searchBusInfo = intent.extras.getParcelable<SearchBusInfo>(Constant.BundleKey.KEY_BUS_ITEM)
        supportActionBar?.title = searchBusInfo.bus?.title
        val subtitle = searchBusInfo.bus?.type?.title
        toolbar.subtitle = subtitle

        // All three fragments receive the same bundle, so each one reads the bus info under
        // KEY_BUS_ITEM.
        val bundle = Bundle()
        bundle.putParcelable(Constant.BundleKey.KEY_BUS_ITEM, searchBusInfo)
        val amenity = AmenityFragment()
        amenity.arguments = bundle
        val review = ReviewFragment()
        review.arguments = bundle
        val policy = PolicyFragment()
        policy.arguments = bundle

        mFragmentList.add(amenity)
        mFragmentList.add(review)
        mFragmentList.add(policy)
        mPagerAdapter.notifyDataSetChanged()
        fetchSeatList(searchBusInfo)
    }

    /**
     * Requests the deck layout for this trip by its id, source id, destination id and journey
     * date. With no connection it only shows the network error, and the empty placeholder adapters
     * stay in place.
     */
    private fun fetchSeatList(searchBusInfo: SearchBusInfo) {
        if (!CodeSnippet.hasNetworkConnection(this)) {
            CodeSnippet.showNetworkError(this)
            return
        }

        val myPreference = MyPreference(this)
        val call: Call<List<DeckType>> = ApiClient.getApiService()
                .getBusStructure(
                        myPreference.userToken,
                        searchBusInfo.id,
                        searchBusInfo.source?.id,
                        searchBusInfo.destination?.id,
                        searchBusInfo.journey_date
                )
        call.enqueue(object : Callback<List<DeckType>> {
            override fun onResponse(
                    call: Call<List<DeckType>>?,
                    response: Response<List<DeckType>>?
            ) {
                response?.let {
                    if (it.isSuccessful && it.body() != null) {
                        val seatsList = it.body()
                        // Index 0 fills the lower deck and index 1 fills the upper deck, and any
                        // further entries are not used. For example, a one-deck response fills
                        // only the lower list and never makes the deck switch visible. An empty
                        // list leaves both placeholder adapters in place.
                        if (seatsList != null && seatsList.isNotEmpty()) {
                            setUpSeats(seatsList[0])
                            if (seatsList.size > 1) {
                                rg_dock_type.visibility = View.VISIBLE
                                setUpSeatsUpper(seatsList[1])
                            }
                        }
                    } else {
                        ErrorHandler.processError(this@BusSeatActivity, it.code(), it.errorBody())
                    }
                }
            }

            override fun onFailure(call: Call<List<DeckType>>?, t: Throwable?) {
                FailureHandler.processFailure(this@BusSeatActivity, t)
            }

        })

    }

    private fun isProfileCompleted(): Boolean {
        val myPreference = MyPreference(this)
        return myPreference.isUpdated
    }

    /**
     * row_count becomes the GridLayoutManager span count, so a deck with row_count 5 lays out five
     * seat cells per grid line. This replaces the empty placeholder adapter and sets
     * mSeatAdapterLower, which navigateToBooking and onClickSeat read.
     */
    private fun setUpSeats(response: DeckType) {
        val rowCount = response.row_count
        val manager = GridLayoutManager(this, rowCount)
        rvSeatList.layoutManager = manager
        rvSeatList.isNestedScrollingEnabled = false
        val seatArrangements = response.bus_seats

        mSeatAdapterLower = SeatArrangementAdapter(seatArrangements, object : SeatArrangementAdapter.OnSeatSelectionListener {
            // The mSeatAdapterUpper field is read at call time, so this returns the real upper
            // adapter's count once setUpSeatsUpper has replaced the placeholder.
            override fun getOtherDockCount(): Int {
                return mSeatAdapterUpper.selectedSeats.size
            }

            // Redraws only the tapped cell, then refreshes the booking summary from the count that
            // the adapter reports.
            override fun onSeatSelected(busSeat: BusSeat, position: Int, selectedCount: Int) {
                mSeatAdapterLower.notifyItemChanged(position)
                onClickSeat(selectedCount)
            }
        })
        rvSeatList.adapter = mSeatAdapterLower

    }

    /**
     * Mirrors setUpSeats for the second deck. Its listener reads the lower adapter's selected
     * count and refreshes the same summary bar.
     */
    private fun setUpSeatsUpper(response: DeckType) {
        val rowCount = response.row_count
        val manager = GridLayoutManager(this, rowCount)
        rvSeatListUpper.layoutManager = manager
        rvSeatListUpper.isNestedScrollingEnabled = false

        val seatArrangements = response.bus_seats
        mSeatAdapterUpper = SeatArrangementAdapter(seatArrangements, object : SeatArrangementAdapter.OnSeatSelectionListener {
            override fun getOtherDockCount(): Int {
                return mSeatAdapterLower.selectedSeats.size
            }

            override fun onSeatSelected(busSeat: BusSeat, position: Int, selectedCount: Int) {
                mSeatAdapterUpper.notifyItemChanged(position)
                onClickSeat(selectedCount)
            }
        })
        rvSeatListUpper.adapter = mSeatAdapterUpper
    }

    /**
     * Takes one of three branches. A count of zero or less hides the booking bar, and a count up
     * to Constant.MAX_SEAT shows the bar with the seat numbers and total fare. A higher count only
     * shows a toast, so the bar keeps its previous text.
     */
    private fun onClickSeat(selectedCount: Int) {
        when {
            selectedCount <= 0 -> {
                booking.visibility = View.GONE
            }
            selectedCount <= Constant.MAX_SEAT -> {
                with(booking) {
                    visibility = View.VISIBLE
                    // Rebuilds the whole summary from both adapters, upper deck first. For
                    // example, seats with index 3 and 7 and fares of 500 and 650 give "3, 7" and a
                    // fare of 1150.
                    val totalSeats = ArrayList<BusSeat>()
                    totalSeats.addAll(mSeatAdapterUpper.selectedSeats)
                    totalSeats.addAll(mSeatAdapterLower.selectedSeats)
                    // List.toString gives text such as "[3, 7]", and removing the brackets leaves
                    // "3, 7".
                    val seatIndexes = totalSeats.map { it.index }.toString()
                            .replace("[", "").replace("]", "")
                    var fareAmount = 0
                    totalSeats.forEach {
                       fareAmount += it.seat_fare
                    }

                    setSeatNumbers(seatIndexes, fareAmount)
                }
            }
            else -> {
                getString(R.string.txt_max_seat_selected).toast(this)
            }
        }
    }

    /**
     * Both values are passed as format arguments to their string resources.
     */
    private fun setSeatNumbers(number: String, fareAmount: Int) {
        seatNumbers.text = getString(R.string.txt_seat_no, number)
        tv_total_fare.text = getString(R.string.txt_fare, fareAmount)
    }

    /**
     * Walks the TabLayout's child views, where child 0 holds one view per tab, and sets the asset
     * font on every TextView found inside a tab. It must run after populateData has added the
     * tabs, and it loads the typeface from assets once for each TextView it finds.
     */
    private fun setTabFont() {
        val vg = tab.getChildAt(0) as ViewGroup
        val tabsCount = vg.childCount
        for (j in 0 until tabsCount) {
            val vgTab = vg.getChildAt(j) as ViewGroup
            val tabChildCount = vgTab.childCount
            for (i in 0 until tabChildCount) {
                val tabViewChild = vgTab.getChildAt(i)
                if (tabViewChild is TextView) {
                    tabViewChild.setTypeface(Typeface.createFromAsset(
                            assets, "fonts/AvenirNextLTPro-Medium.otf"
                    ), Typeface.NORMAL)
                }
            }
        }
    }

    /**
     * Only an OK result from the booking screen started in navigateToBooking closes this screen.
     * Any other result keeps the user here with the current seat selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Constant.REQUEST_BOOK_DOMESTIC -> {
                if (Activity.RESULT_OK == resultCode) {
                    finish()
                }
            }

        }

    }


}
