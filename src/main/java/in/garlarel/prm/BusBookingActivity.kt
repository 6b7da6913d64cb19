/*
 * Collects passenger details for the seats chosen on an earlier screen, creates a bus booking on
 * the server, takes payment through Razorpay Checkout and then confirms that payment with the
 * server. onCreate builds the form from the intent extras: one inflated row per seat, tagged with
 * its BusSeat, and pickup and drop spinners filled from mSearchBusInfo. The book button validates
 * every row into Passenger objects and sends a DomesticBookingRequest. The amount and order id
 * that come back open the checkout. Razorpay reports back through the listener methods, their
 * PaymentData is posted to the server, and a successful post opens the bookings screen and
 * finishes the activity.
 */
package `in`.garlarel.prm

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener

import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.api.ErrorHandler
import `in`.garlarel.prm.api.FailureHandler
import `in`.garlarel.prm.app.Constant
import `in`.garlarel.prm.app.MyActivity
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.app.toast
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.common.BusSeat
import `in`.garlarel.prm.model.common.SearchBusInfo
import `in`.garlarel.prm.model.request.DomesticBookingRequest
import `in`.garlarel.prm.model.request.Passenger
import `in`.garlarel.prm.model.request.PaymentRequest
import `in`.garlarel.prm.model.response.CorporatePaymentResponse
import `in`.garlarel.prm.model.response.CreateBookingResponse

import kotlinx.android.synthetic.main.activity_bus_booking.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Implements PaymentResultWithDataListener so that Razorpay Checkout, opened with this activity,
 * delivers the payment outcome to onPaymentSuccess and onPaymentError.
 */
class BusBookingActivity : AppCompatActivity(), PaymentResultWithDataListener {

    val TAG = "BusBookingActivity"
    /**
     * Number of seats passed in the intent, set in setUpView; callBookNow books only when it has
     * built exactly this many passengers.
     */
    var seatCount = 0

    /**
     * Validates the email, then the mobile number, then each passenger row in order, building one
     * Passenger per row. Any failing check marks the field or shows a toast and ends the method,
     * so nothing is sent until the whole form passes.
     */
    private fun callBookNow() {
        val passengerInfoContainer =
            findViewById<LinearLayout>(R.id.layout_container_passenger_info)
        // Last child index, because the loop below runs over 0..size inclusive. With three seat
        // rows, childCount is 3, size is 2, and indices 0, 1 and 2 are read. With no rows, size is
        // -1, the range is empty and isValid stays false.
        val size = passengerInfoContainer.childCount - 1

        Log.d(TAG, "size : " + size)

        var isValid = false
        val listOfPassenger = ArrayList<Passenger>()
        val inputEmail = findViewById<TextInputEditText>(
            R.id.input_email
        )
        // An empty email and a malformed one both show the same valid-email message.
        if (inputEmail.text.isNotEmpty()) {
            if (CodeSnippet.isEmailValid(inputEmail.text.toString())) {
                val inputMobile = findViewById<TextInputEditText>(
                    R.id.input_phone
                )
                if (inputMobile.text.isEmpty()) {
                    toast(getString(R.string.error_missing_mobile_number), this)
                } else {
                    (0..size).forEach { index ->
                        val childItem =
                            findViewById<LinearLayout>(R.id.layout_container_passenger_info).getChildAt(
                                index
                            )
                        // Each row was tagged with its BusSeat in setUpView; that seat's id
                        // becomes the passenger's seat_id.
                        val busSeat = childItem.tag as BusSeat
                        var passengerName =
                            childItem.findViewById<EditText>(R.id.et_passenger_name)
                        if (passengerName.text.isEmpty()) {
                            passengerName.error = "Please enter name"
                            // This return sits inside an inline forEach, so it leaves callBookNow
                            // itself, not just the current row.
                            return;
                        }
                        var rgGender = childItem.findViewById<RadioGroup>(R.id.rg_gender)
                        // A value of -1 means no button in the group is checked; the error is
                        // shown on the male button.
                        if (rgGender.checkedRadioButtonId == -1) {
                            var rb = childItem.findViewById<RadioButton>(R.id.rb_male)
                            rb.error = "Please choose gender"
                            return
                        }

                        var et_age = childItem.findViewById<EditText>(R.id.et_age)
                        if (et_age.text.isEmpty()) {
                            et_age.error = "Please enter age"
                            return
                        } else {
                            // The age text is parsed with toInt, and zero or negative values are
                            // rejected below.
                            val tempAge = et_age.text.toString().toInt()
                            if (tempAge <= 0) {
                                et_age.error = "Please valid age"
                                return
                            } else {
                                var passenger = Passenger();
                                passenger.name = passengerName.text.toString()
                                passenger.gender =
                                    getGenderInput(rgGender.checkedRadioButtonId)
                                passenger.seat_id = busSeat.id
                                passenger.age = tempAge
                                listOfPassenger.add(passenger)
                                isValid = true
                            }
                        }
                    }
                    // Both conditions hold only when every row passed, so the list size matches
                    // the seat count from the intent. For example, two seats with two valid rows
                    // go on to proceedForBooking.
                    if (isValid && listOfPassenger.size == seatCount) {
                        proceedForBooking(listOfPassenger)
                    } else {
                        toast("Please fill seat Info", this)
                    }
                }
            } else {
                toast(getString(R.string.error_valid_email_id), this)
            }
        } else {
            toast(getString(R.string.error_valid_email_id), this)
        }
    }

    /**
     * Maps the checked radio button id to the gender code sent to the server: female gives F, male
     * gives M, and any other id falls to the else branch.
     */
    private fun getGenderInput(checkedRadioButtonId: Int): String {
        return when (checkedRadioButtonId) {
            R.id.rb_female -> "F"
            R.id.rb_male -> "M"
            else -> ""
        }
    }

    /**
     * Builds the booking request from the contact fields, the selected pickup and drop spinners
     * and the validated passengers, then hands it to createBookingRequest.
     */
    private fun proceedForBooking(listOfPassenger: ArrayList<Passenger>) {

        val inputEmail = findViewById<TextInputEditText>(
            R.id.input_email
        )

        val inputMobile = findViewById<TextInputEditText>(
            R.id.input_phone
        )

        var stageId: Int? = null
        // The spinner position indexes the same list that filled its adapter in setUpView, so
        // position i is pickup_points[i]. A null or empty list sends a null stage id.
        if (mSearchBusInfo.pickup_points != null) {
            stageId =
                mSearchBusInfo.pickup_points!!.getOrNull(findViewById<Spinner>(R.id.spinner_starting_point).selectedItemPosition)?.id
        }

        var stageIdDest: Int? = null
        // Uses the same mapping as pickup: position i of the ending spinner is drop_points[i].
        // getOrNull returns null when the spinner has no selection, which is position -1.
        if (mSearchBusInfo.drop_points != null) {
            stageIdDest =
                mSearchBusInfo.drop_points!!.getOrNull(findViewById<Spinner>(R.id.spinner_ending_point).selectedItemPosition)?.id
        }

        // The passenger count argument is the list size, which equals seatCount after the check in
        // callBookNow.
        var bookingRequest = DomesticBookingRequest(
            mSearchBusInfo.journey_date, mSearchBusInfo.id, inputMobile.text.toString(),
            inputEmail.text.toString(), stageIdDest, stageId, listOfPassenger.size, listOfPassenger
        )
        createBookingRequest(bookingRequest);
    }


    /**
     * Sends the booking to the server with the stored user token. Without a network connection it
     * only shows the network error, and the loader is never shown.
     */
    private fun createBookingRequest(bookingRequest: DomesticBookingRequest) {
        if (!CodeSnippet.hasNetworkConnection(this)) {
            CodeSnippet.showNetworkError(this)
        } else {
            val myPreference = MyPreference(this@BusBookingActivity)
            loading.visibility = View.VISIBLE
            val call: Call<CreateBookingResponse> =
                ApiClient.getApiService().createDomesticBooking(
                    myPreference.userToken,
                    bookingRequest
                )

            // Retrofit's enqueue runs the call off the main thread and, on Android, delivers these
            // callbacks on the main thread, so views can be touched directly here.
            call.enqueue(object : Callback<CreateBookingResponse> {
                override fun onResponse(
                    call: Call<CreateBookingResponse>?,
                    response: Response<CreateBookingResponse>?
                ) {
                    loading.visibility = View.GONE
                    response?.let {
                        val bookingResponse = it.body()
                        // Only a successful status with a parsed body continues to payment; any
                        // other response goes to ErrorHandler with its code and error body. A null
                        // response just hides the loader.
                        if (it.isSuccessful && bookingResponse != null) {
                            // Calls the two-argument overload, which opens Razorpay Checkout for
                            // the amount and order the server created.
                            proceedForBooking(bookingResponse.amount, bookingResponse.order_id)
                        } else {
                            ErrorHandler.processError(
                                this@BusBookingActivity,
                                it.code(),
                                it.errorBody()
                            )
                        }
                    }
                }

                override fun onFailure(call: Call<CreateBookingResponse>?, t: Throwable?) {
                    loading.visibility = View.GONE
                    FailureHandler.processFailure(
                        this@BusBookingActivity,
                        t
                    )
                }
            })
        }
    }


    /**
     * Opens Razorpay Checkout on this activity with the server's amount and order id. It prefills
     * the payer's name, email and contact from MyPreference, not from the form fields. A thrown
     * exception shows its message as a toast and prints the stack trace, and no payment screen
     * appears.
     */
    private fun proceedForBooking(amount: Int, orderId: String?) {
        val co: Checkout = Checkout()
        val mMyPreference = MyPreference(this@BusBookingActivity)

        try {
            val options = JSONObject()
            options.put("name", mMyPreference.firstName)
            options.put("currency", "INR")
            // The amount is passed on exactly as the server returned it, with no conversion here.
            options.put("amount", amount)

            options.put("order_id", orderId)
            val prefill = JSONObject()
            prefill.put("email", mMyPreference.email)
            prefill.put("contact", mMyPreference.mobile)
            options.put("prefill", prefill)
            co.open(this, options)
        } catch (e: Exception) {
            e.message?.let { toast(it, this@BusBookingActivity) }
            e.printStackTrace()
        }
    }

    /**
     * The payment id parameter is not used; postPayment reads the payment id, order id and
     * signature from PaymentData.
     */
    override fun onPaymentSuccess(razorpayPaymentID: String?, data: PaymentData?) {
        postPayment(data)
    }

    /**
     * Shows the error message if there is one, and still forwards non-null PaymentData to
     * postPayment. That method proceeds only when the data carries a payment id, order id and
     * signature.
     */
    override fun onPaymentError(code: Int, msg: String?, data: PaymentData?) {
        msg?.let {
            toast(msg, this);
        }
        data?.let {
            postPayment(data)
        }
    }

    /**
     * Turns PaymentData into a PaymentRequest for the server. If any of the three fields is null,
     * nothing is sent and the loader stays hidden. Exceptions thrown in here are only logged.
     */
    private fun postPayment(data: PaymentData?) {
        try {
            Log.d(TAG, "orderId" + data?.orderId)
            Log.d(TAG, "signature" + data?.signature);
            if (data != null
                && data.signature != null
                && data.orderId != null
                && data.paymentId != null
            ) {
                // This loader is hidden again in postPaymentResponse, offline or in its callbacks.
                loading.visibility = View.VISIBLE
                val paymentRequest = PaymentRequest()
                paymentRequest.razorpay_payment_id = data.paymentId
                paymentRequest.razorpay_signature = data.signature
                paymentRequest.razorpay_order_id = data.orderId
                postPaymentResponse(paymentRequest)
            }
        } catch (e: Exception) {
            Log.d(TAG, "payment success error" + e.toString())
        }
    }

    /**
     * Replaced in setUpView with the journey from the intent; until then it holds a default
     * instance. proceedForBooking reads its journey date, id and stop lists.
     */
    var mSearchBusInfo = SearchBusInfo()
    /**
     * Posts the payment details to the server. Unlike createBookingRequest, the loader is already
     * visible on entry, so the offline branch hides it before showing the network error.
     */
    private fun postPaymentResponse(paymentRequest: PaymentRequest) {
        if (!CodeSnippet.hasNetworkConnection(this)) {
            loading.visibility = View.GONE
            CodeSnippet.showNetworkError(this)
        } else {
            val myPreference = MyPreference(this)
            val call: Call<CorporatePaymentResponse> =
                ApiClient.getApiService().postPaymentResponse(
                    myPreference.userToken,
                    paymentRequest
                )
            call.enqueue(object : Callback<CorporatePaymentResponse> {
                override fun onResponse(
                    call: Call<CorporatePaymentResponse>?,
                    response: Response<CorporatePaymentResponse>?
                ) {
                    loading.visibility = View.GONE

                    response?.let {
                        // On a confirmed payment, the activity sets RESULT_OK for its caller,
                        // opens MyBookingDomesticActivity and finishes itself.
                        if (it.isSuccessful && it.body() != null) {
                            toast(getString(R.string.txt_booking_confrimed), this@BusBookingActivity)
                            setResult(Activity.RESULT_OK)
                            MyActivity.launch(
                                this@BusBookingActivity,
                                MyBookingDomesticActivity::class.java
                            )
                            finish()
                        } else {
                            ErrorHandler.processError(
                                this@BusBookingActivity,
                                it.code(),
                                it.errorBody()
                            )
                        }
                    }
                }

                override fun onFailure(call: Call<CorporatePaymentResponse>?, t: Throwable?) {
                    loading.visibility = View.GONE
                    FailureHandler.processFailure(
                        this@BusBookingActivity,
                        t
                    )
                }
            })
        }
    }

    /**
     * Prefills the contact fields from MyPreference, wires the book button to callBookNow, and
     * then builds the seat rows and spinners.
     */
    private fun bindValues() {
        var myPreference = MyPreference(this)
        findViewById<TextInputEditText>(R.id.input_email).setText(
            myPreference.email
        )
        findViewById<TextInputEditText>(R.id.input_phone).setText(
            myPreference.mobile
        );
        findViewById<Button>(R.id.btn_book_now).setOnClickListener {
            callBookNow();
        }
        setUpView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initToolbar and bindValues, because both look up views by
        // id.
        setContentView(R.layout.activity_bus_booking)

        initToolbar()
        bindValues()
    }

    /**
     * Reads the journey and the selected seats from the intent extras and fills both spinners with
     * stop addresses in list order. It then inflates one passenger row per seat into the
     * container. The seat count and row tags set here are what callBookNow later checks.
     */
    private fun setUpView() {
        mSearchBusInfo = intent.extras.getParcelable(Constant.BundleKey.KEY_JOURNEY_INFO) as SearchBusInfo
        var listOfSeats = intent.extras.get(Constant.BundleKey.KEY_SELECTED_SEATS) as ArrayList<BusSeat>
        seatCount = listOfSeats.size
        Log.d("list size ", "list : " + listOfSeats.size)

        var startingPointAdapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_dropdown_item
        )
        var endingPointAdapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_dropdown_item
        )

        // Addresses are added in the same order as pickup_points, which keeps spinner positions
        // aligned with list indices; a null list adds nothing.
        startingPointAdapter.addAll(
            mSearchBusInfo.pickup_points?.map { it.address }.orEmpty())

        endingPointAdapter.addAll(
            mSearchBusInfo.drop_points?.map { it.address }.orEmpty())

        findViewById<Spinner>(R.id.spinner_starting_point).adapter =
            startingPointAdapter

        findViewById<Spinner>(R.id.spinner_ending_point).adapter =
            endingPointAdapter

        if (listOfSeats.isNotEmpty()) {
            // Clears any existing rows so the container holds exactly one row per seat, matching
            // the childCount walk in callBookNow.
            findViewById<LinearLayout>(R.id.layout_container_passenger_info).removeAllViews()
            listOfSeats.forEachIndexed { index, seat ->
                val inflate_passenger_info = LayoutInflater.from(this)
                    .inflate(R.layout.inflate_passenger_info, null)
                // The seat travels with its row as the view tag and is read back as a BusSeat when
                // booking.
                inflate_passenger_info.tag = seat
                // Only the first row gets the primary passenger label.
                if (index == 0) {
                    val tv_label = inflate_passenger_info.findViewById<TextView>(R.id.tv_label)
                    tv_label.text = getString(R.string.txt_primary_passenger)
                }
                val seat_number = inflate_passenger_info.findViewById<TextView>(R.id.seat_number)
                seat_number.text = getString(R.string.seat_no, (seat.index))

                // A ladies seat: only female can be chosen
                seat.status?.let {
                    if (it.id == Constant.LADIES_SEATS) {
                        var rgGender = inflate_passenger_info.findViewById<RadioGroup>(R.id.rg_gender)
                        rgGender.isEnabled = false
                        var rbMale = inflate_passenger_info.findViewById<RadioButton>(R.id.rb_male)
                        rbMale.isEnabled = false
                        rbMale.isChecked = false
                        var rbFemale = inflate_passenger_info.findViewById<RadioButton>(R.id.rb_female)
                        rbFemale.isChecked = true
                    }
                }

                inflate_passenger_info.findViewById<TextView>(R.id.seat_number).addTextChangedListener(
                    object : TextWatcher {
                        override fun afterTextChanged(p0: Editable?) {

                        }

                        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                            if (inflate_passenger_info.findViewById<TextView>(R.id.seat_number).length() > 0) {
                                inflate_passenger_info.findViewById<TextView>(R.id.seat_number).error = null
                            } else {
                                inflate_passenger_info.findViewById<EditText>(R.id.et_age).error =
                                    "Please enter age"
                            }
                        }
                    })

                // Shows the name error live: it is cleared as soon as the field has text and set
                // again when the field is emptied.
                inflate_passenger_info.findViewById<EditText>(R.id.et_passenger_name).addTextChangedListener(
                    object : TextWatcher {
                        override fun afterTextChanged(p0: Editable?) {

                        }

                        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                            if (inflate_passenger_info.findViewById<EditText>(R.id.et_passenger_name).length() > 0) {
                                inflate_passenger_info.findViewById<EditText>(R.id.et_passenger_name).error =
                                    null
                            } else {
                                inflate_passenger_info.findViewById<EditText>(R.id.et_passenger_name).error =
                                    "Please enter name"
                            }
                        }
                    })

                // Any change of gender clears the errors that callBookNow may have set on the
                // buttons.
                inflate_passenger_info.findViewById<RadioGroup>(R.id.rg_gender).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                    override fun onCheckedChanged(radioGroup: RadioGroup?, id: Int) {
                        inflate_passenger_info.findViewById<RadioButton>(R.id.rb_male).error =
                            null;
                        inflate_passenger_info.findViewById<RadioButton>(R.id.rb_female).error =
                            null;
                        seat.status?.let {
                            if (it.id == Constant.LADIES_SEATS && id == R.id.rb_male) {
                                // For a ladies seat, a male choice is undone. clearCheck leaves no
                                // button checked and fires this listener again with id -1, which
                                // only clears errors.
                                inflate_passenger_info.findViewById<RadioGroup>(R.id.rg_gender).clearCheck()
                                toast("Ladies Seat cannot be allocated!", this@BusBookingActivity);
                            }
                        }
                    }
                })
                // Rows are appended in seat order, so each row index matches its listOfSeats
                // index.
                findViewById<LinearLayout>(R.id.layout_container_passenger_info).addView(
                    inflate_passenger_info
                )
            }
        }
    }


    /**
     * Wraps the base context with Calligraphy so its font handling applies to this activity's
     * views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow, enabled in initToolbar, reports android.R.id.home and behaves
        // like the back button.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true;
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Installs the layout's toolbar as the action bar and turns on its up arrow.
     */
    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
