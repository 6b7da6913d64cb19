/*
 * Runs a corporate trip booking screen: the user picks a journey date and a package, the server
 * checks the trip and quotes distance and fare, a booking is created, Razorpay Checkout takes the
 * payment, and the payment is posted back to the server to confirm it. The trip endpoints arrive
 * as a CorporateBookingRequest parcelable in the launching intent, and getBookingRequest stamps
 * the chosen date and package onto it before each check or booking call. Picking a date or a
 * package reruns the check, and only a successful check sets isCorporateCheckDone, which lets the
 * book button go on to booking. Each network call shows the shared loading overlay and hides it in
 * both callbacks, while the user token and profile data are read from and written to MyPreference.
 */
package `in`.garlarel.prm

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.format.DateUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener

import `in`.garlarel.prm.adapter.IBaseOnClickListener
import `in`.garlarel.prm.adapter.PackageAdapter
import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.api.ErrorHandler
import `in`.garlarel.prm.api.FailureHandler
import `in`.garlarel.prm.app.Constant
import `in`.garlarel.prm.app.MyActivity
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.app.toast
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.LoginResponse
import `in`.garlarel.prm.model.common.PackageInfo
import `in`.garlarel.prm.model.request.CorporateBookingRequest
import `in`.garlarel.prm.model.request.PaymentRequest
import `in`.garlarel.prm.model.request.UpdateContactInfoRequest
import `in`.garlarel.prm.model.response.CheckCorporateResponse
import `in`.garlarel.prm.model.response.CorporatePaymentResponse
import `in`.garlarel.prm.model.response.CreateBookingResponse

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Implements PaymentResultWithDataListener because Checkout.open is given this activity, so
 * Razorpay reports the payment outcome through onPaymentSuccess and onPaymentError here.
 */
class CorporateBookingActivity : AppCompatActivity(), PaymentResultWithDataListener {

    /**
     * Starts false and is set true only in showCorporateStatus after a successful check. Until
     * then bookNow reruns the check instead of booking. Picking another date or package does not
     * reset it.
     */
    private var isCorporateCheckDone = false

    /**
     * Tapping any package reruns the trip check; the tapped item and position are ignored, and
     * getBookingRequest reads the selection back from the adapter. This must be declared before
     * mPackageAdapter, because property initializers run in order and the adapter is built with
     * this listener.
     */
    private val iBaseOnClickListener = object : IBaseOnClickListener<PackageInfo> {
        override fun onItemClick(data: PackageInfo, position: Int) {
            checkForBooking()
        }
    }
    private val TAG = "CorporateBooking"
    /**
     * The adapter is built on this same list, so getAvailablePackages changes it in place with
     * clear and addAll and then notifies the adapter, rather than replacing it.
     */
    private val mPackageList = ArrayList<PackageInfo>()
    private val mPackageAdapter = PackageAdapter(mPackageList, iBaseOnClickListener)

    /**
     * Holds the selected journey date. It starts at the current moment and is replaced by
     * processPickedDate. The picker reopens on it, and getBookingRequest formats it as the journey
     * date.
     */
    private var mlastKnownSelectedCalender: Calendar = Calendar.getInstance()

    /**
     * Order matters: setCurrentDate ends in checkForBooking, which calls getBookingRequest and so
     * needs the adapter set up by initRecyclerView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_corporate_booking)
        initToolbar()
        initCallBack()
        initRecyclerView()
        setCurrentDate()
    }

    /**
     * Runs today's date through the same path as a picked date, so the date labels are filled and
     * an initial check is started.
     */
    private fun setCurrentDate() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        processPickedDate(year, month, dayOfMonth)
    }

    private fun initCallBack() {
        findViewById<LinearLayout>(R.id.journey_date).setOnClickListener {
            promptDatePickerDialog()
        }
        findViewById<Button>(R.id.btn_book_now).setOnClickListener {
            bookNow()
        }

    }

    /**
     * Three outcomes: with no completed check, it runs the check; with a check but an incomplete
     * profile, it asks for contact details; otherwise it creates the booking, which leads to
     * payment.
     */
    private fun bookNow() {
        if (isCorporateCheckDone) {
            if (isProfileCompleted()) {
                createBooking(getBookingRequest())
            } else {
                showProfileUpdateDialog()
            }
        } else {
            checkForBooking()
        }
    }

    /**
     * After an update that passes validation, processProfileUpdateResponse creates the booking, so
     * booking goes on without a second tap. The dialog stays open while validation fails.
     */
    private fun showProfileUpdateDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_update_profile)
        dialog.findViewById<Button>(R.id.btn_update).setOnClickListener {
            if (isValidated(dialog)) {
                dialog.dismiss()
                val profileUpdateRequest = UpdateContactInfoRequest(dialog.findViewById<TextInputEditText>(R.id.input_mobile).text.toString(),
                        dialog.findViewById<TextInputEditText>(R.id.input_email).text.toString())
                updateProfileInfo(profileUpdateRequest)
            }
        }
        dialog.show()
    }

    /**
     * Checks run in order and only the first failure is shown. The mobile number must be exactly
     * 10 characters, so 9 or 11 characters both fail. An empty email shows the valid email
     * message, and a non-empty one must pass CodeSnippet.isEmailValid.
     */
    private fun isValidated(dialog: Dialog): Boolean {
        return if (dialog.findViewById<TextInputEditText>(R.id.input_mobile).text.isEmpty()) {
            showMessage(getString(R.string.error_missing_mobile_number))
            false
        } else if (dialog.findViewById<TextInputEditText>(R.id.input_mobile).length() < 10 || dialog.findViewById<TextInputEditText>(R.id.input_mobile).length() > 10) {
            showMessage(getString(R.string.error_valid_mobile_number))
            false
        } else if (dialog.findViewById<TextInputEditText>(R.id.input_email).text.isEmpty()) {
            showMessage(getString(R.string.error_valid_email_id))
            false
        } else if (dialog.findViewById<TextInputEditText>(R.id.input_email).text.isEmpty()||!CodeSnippet.isEmailValid(dialog.findViewById<TextInputEditText>(R.id.input_email).text.toString())) {
            toast("Please enter valid mail Id", this)
            false
        } else {
            true
        }
    }

    private fun showMessage(message: String) {
        toast(message, this)
    }

    /**
     * The loading overlay is shown only after the network check, so the early return leaves
     * nothing to hide.
     */
    private fun updateProfileInfo(updateProfileRequest: UpdateContactInfoRequest) {
        if (!CodeSnippet.hasNetworkConnection(this)) {
            CodeSnippet.showNetworkError(this)
            return
        }
        findViewById<FrameLayout>(R.id.loading).visibility = View.VISIBLE
        val myPreference = MyPreference(this)
        val call = ApiClient.getApiService().updateProfile(myPreference.userToken, updateProfileRequest)
        call.enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>?, t: Throwable?) {
                findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                FailureHandler.processFailure(this@CorporateBookingActivity, t)
            }

            override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>?) {
                findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                processProfileUpdateResponse(response)
            }
        })

    }

    /**
     * On a successful body, copies the returned user and profile fields into MyPreference,
     * including isUpdated, which isProfileCompleted reads later. Booking goes ahead only when the
     * server reports is_updated true. A null response does nothing; an unsuccessful one or an
     * empty body goes to ErrorHandler.
     */
    private fun processProfileUpdateResponse(response: Response<LoginResponse>?) {
        var myPreference = MyPreference(this)
        if (response != null && response.isSuccessful && response.body() != null) {
            val loginResponse = response.body()
            if (loginResponse != null) {
                myPreference.id = loginResponse.id
                myPreference.firstName = loginResponse.first_name
                myPreference.lastName = loginResponse.last_name
                myPreference.mobile = loginResponse.username
                myPreference.email = loginResponse.email
                myPreference.dateOfBirth = loginResponse.userprofile.date_of_birth
                myPreference.gender = loginResponse.userprofile.gender
                myPreference.isUpdated = loginResponse.userprofile.is_updated
                if (loginResponse.userprofile.is_updated) {
                    toast(getString(R.string.txt_message_profile_updated), this)
                    createBooking(getBookingRequest())
                } else {
                    toast("Error with profile update! try again", this)
                }
            }
        }else
        {
            response?.let {
                ErrorHandler.processError(this,response.code(),response.errorBody())
            }
        }
    }

    /**
     * Reads the stored flag only; it changes after processProfileUpdateResponse writes a new
     * value.
     */
    private fun isProfileCompleted(): Boolean {
        var myPreference = MyPreference(this)
        return myPreference.isUpdated
    }

    /**
     * Converts rupees to paise, with null taken as zero. For example 250 becomes 25000.
     */
    private fun getAmountInPaisa(amount: Int?): Int {
        return if (amount == null) 0 else amount * 100
    }

    /**
     * The amount and order id are passed to Checkout as the booking response gave them, with
     * currency fixed to INR. Email and contact prefill come from MyPreference. Any exception while
     * building the options or opening Checkout is shown as a toast and printed, and no payment
     * starts.
     */
    private fun proceedForBooking(amount: Int, orderId: String?) {
        val co = Checkout()
        val myPreference = MyPreference(this)

        try {
            val options = JSONObject()
            options.put("name", myPreference.firstName)
            options.put("currency", "INR")
            options.put("amount", amount)
            options.put("order_id", orderId)

            val preFill = JSONObject()
            preFill.put("email", myPreference.email)
            preFill.put("contact", myPreference.mobile)

            options.put("prefill", preFill)

            co.open(this, options)
        } catch (e: Exception) {
            e.message?.let {
                toast(it, this)
            }
            e.printStackTrace()
        }
    }

    override fun onPaymentSuccess(razorpayPaymentID: String?, data: PaymentData?) {
        postPayment(data)
    }

    /**
     * The error message is toasted first. If Checkout also supplied payment data, it goes through
     * postPayment, which sends it only when signature, order id and payment id are all present.
     */
    override fun onPaymentError(code: Int, message: String?, data: PaymentData?) {
        message?.let { toast(it, this) }
        data?.let {
            postPayment(it)
        }
    }


    /**
     * Shows the loading overlay only when all three ids are present. postPaymentResponse hides it
     * on every path, including the no network return. Any exception is only logged.
     */
    private fun postPayment(data: PaymentData?) {

        try {
            Log.d(TAG, "orderId" + data?.orderId)
            Log.d(TAG, "signature" + (data?.signature))
            if (data != null) {
                if (data.signature != null && data.orderId != null && data.paymentId != null) {
                    findViewById<FrameLayout>(R.id.loading).visibility = View.VISIBLE
                    data.signature?.let {
                        val paymentRequest = PaymentRequest()
                        paymentRequest.razorpay_payment_id = data.paymentId
                        paymentRequest.razorpay_signature = data.signature
                        paymentRequest.razorpay_order_id = data.orderId
                        postPaymentResponse(paymentRequest)
                    }
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "payment success error" + e)
        }

    }

    /**
     * On success it toasts the confirmation, closes this screen and opens MyBookingActivity.
     * finish only marks the activity to close, so the launch from it afterward still runs.
     */
    private fun postPaymentResponse(paymentRequest: PaymentRequest) {
        if (!CodeSnippet.hasNetworkConnection(this)) {
            findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
            CodeSnippet.showNetworkError(this)
            return
        }

        val myPreference = MyPreference(this)
        val call = ApiClient.getApiService().postPaymentResponse(
                myPreference.userToken, paymentRequest)
        call.enqueue(object : Callback<CorporatePaymentResponse> {
            override fun onFailure(call: Call<CorporatePaymentResponse>?, t: Throwable?) {
                findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                FailureHandler.processFailure(this@CorporateBookingActivity, t)
            }

            override fun onResponse(call: Call<CorporatePaymentResponse>?, response: Response<CorporatePaymentResponse>?) {
                findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                response?.let {
                    if (response.isSuccessful && response.body() != null) {
                        toast(getString(R.string.txt_booking_confrimed), this@CorporateBookingActivity)
                        finish()
                        MyActivity.launch(this@CorporateBookingActivity, MyBookingActivity::class.java)
                    } else {
                        ErrorHandler.processError(this@CorporateBookingActivity, response.code(), response.errorBody())
                    }
                }
            }
        })
    }

    /**
     * Takes the endpoints parcelable from the intent and fails with a NullPointerException if the
     * extras or the parcelable are missing. It sets journey_date from the selected calendar and
     * packageId from the selected package. With no package selected, packageId keeps the value the
     * parcelable already had.
     */
    private fun getBookingRequest(): CorporateBookingRequest {
        val date = CodeSnippet.getTextDate(mlastKnownSelectedCalender)
        val endPointsInfo = intent.extras!!.getParcelable<CorporateBookingRequest>(Constant.BundleKey.KEY_END_POINTS)!!

        with(endPointsInfo) {
            journey_date = date
            val pack = mPackageAdapter.getSelectedPackage()
            pack?.let {
                packageId = pack.id
            }
        }

        return endPointsInfo
    }

    /**
     * While the package list is empty, as it is while the first fetch from onCreate is still
     * running, this starts another fetch. The check is sent right away and does not wait for that
     * fetch.
     */
    private fun checkForBooking() {
        if (mPackageAdapter.itemCount == 0) {
            getAvailablePackages()
        }

        checkBooking(getBookingRequest())
    }

    /**
     * Nothing is sent unless packageId is positive, so a request with no valid package is silently
     * skipped and isCorporateCheckDone stays unchanged.
     */
    private fun checkBooking(endPointsInfo: CorporateBookingRequest?) {
        if (!CodeSnippet.hasNetworkConnection(this)) {
            CodeSnippet.showNetworkError(this)
            return
        }

        if (endPointsInfo != null && endPointsInfo.packageId > 0) {
            findViewById<FrameLayout>(R.id.loading).visibility = View.VISIBLE
            val myPreference = MyPreference(this)
            val call = ApiClient.getApiService().checkCorporate(
                    myPreference.userToken, endPointsInfo)
            call.enqueue(object : Callback<CheckCorporateResponse> {
                override fun onFailure(call: Call<CheckCorporateResponse>?, t: Throwable?) {
                    findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                    FailureHandler.processFailure(this@CorporateBookingActivity, t)
                }

                override fun onResponse(call: Call<CheckCorporateResponse>?, response: Response<CheckCorporateResponse>?) {
                    findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                    response?.let {
                        if (response.isSuccessful && response.body() != null) {
                            showCorporateStatus(response.body())
                        } else {
                            ErrorHandler.processError(this@CorporateBookingActivity, response.code(), response.errorBody())
                        }
                    }
                }
            })

        }
    }

    /**
     * A successful body carries the amount and Razorpay order id that proceedForBooking hands to
     * Checkout. An unsuccessful response or an empty body goes to ErrorHandler and no payment
     * starts.
     */
    private fun createBooking(endPointsInfo: CorporateBookingRequest) {
        if (!CodeSnippet.hasNetworkConnection(this)) {
            CodeSnippet.showNetworkError(this)
            return
        }

        findViewById<FrameLayout>(R.id.loading).visibility = View.VISIBLE
        val myPreference = MyPreference(this)
        val call = ApiClient.getApiService().createBooking(
                myPreference.userToken, endPointsInfo)
        call.enqueue(object : Callback<CreateBookingResponse> {
            override fun onFailure(call: Call<CreateBookingResponse>?, t: Throwable?) {
                findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                FailureHandler.processFailure(this@CorporateBookingActivity, t)
            }

            override fun onResponse(call: Call<CreateBookingResponse>?, response: Response<CreateBookingResponse>?) {
                findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                response?.let {
                    val bookingResponse = response.body()
                    if (response.isSuccessful && bookingResponse != null) {
                        proceedForBooking(bookingResponse.amount, bookingResponse.order_id)
                    } else {
                        ErrorHandler.processError(this@CorporateBookingActivity, response.code(), response.errorBody())
                    }
                }
            }
        })
    }


    /**
     * A null response changes nothing. Otherwise it marks the check as done, relabels the button
     * to book now, and shows the quoted distance and the fare formatted through txt_fare.
     */
    private fun showCorporateStatus(corporateResponse: CheckCorporateResponse?) {
        corporateResponse?.let {
            isCorporateCheckDone = true
            findViewById<Button>(R.id.btn_book_now).text = getString(R.string.btn_book_now)
            findViewById<LinearLayout>(R.id.layout_cost_distance_container).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_distance).text = it.total_distance.toString()
            findViewById<TextView>(R.id.tv_cost).text = getString(R.string.txt_fare, it.total_cost)
        }
    }

    private fun promptDatePickerDialog() {
        val year = mlastKnownSelectedCalender.get(Calendar.YEAR)
        val month = mlastKnownSelectedCalender.get(Calendar.MONTH)
        val dayOfMonth = mlastKnownSelectedCalender.get(Calendar.DAY_OF_MONTH)
        openDatePickerDialog(year, month, dayOfMonth)
    }


    /**
     * minDate is set to the current time, so days before today can't be picked. The dialog opens
     * on the last selected date, and the chosen date goes to processPickedDate.
     */
    private fun openDatePickerDialog(currentYear: Int, currentMonth: Int, currentDayOfMonth: Int) {

        val datePickerDialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            processPickedDate(year, month, dayOfMonth)
        }, currentYear, currentMonth, currentDayOfMonth)
        val datePicker = datePickerDialog.datePicker
        datePicker.minDate = System.currentTimeMillis()
        datePickerDialog.show()
    }

    /**
     * The picked calendar keeps the current time of day and only its date is changed. The label
     * reads today or tomorrow, and is cleared for any other day. Tomorrow is matched on both year
     * and day of year, so picking 31 December on 30 December still shows tomorrow. It then shows
     * the day number, the short weekday and the full month name in the default locale, stores the
     * date and reruns the check.
     */
    private fun processPickedDate(year: Int, month: Int, dayOfMonth: Int) {
        val calendarTomorrow = Calendar.getInstance()
        calendarTomorrow.add(Calendar.DAY_OF_MONTH, 1)
        val calendarPickedDate = Calendar.getInstance()
        calendarPickedDate.set(year, month, dayOfMonth)

        if (DateUtils.isToday(calendarPickedDate.timeInMillis)) {
            findViewById<TextView>(R.id.txt_relative_day).text = getString(R.string.txt_today)
        } else if (calendarPickedDate.get(Calendar.YEAR) == calendarTomorrow.get(Calendar.YEAR)
                && calendarPickedDate.get(Calendar.DAY_OF_YEAR) == calendarTomorrow.get(Calendar.DAY_OF_YEAR)) {

            findViewById<TextView>(R.id.txt_relative_day).text = getString(R.string.txt_tomorrow)
        } else {
            findViewById<TextView>(R.id.txt_relative_day).text = null
        }
        findViewById<TextView>(R.id.txt_date).text = dayOfMonth.toString()
        findViewById<TextView>(R.id.txt_day).text = SimpleDateFormat("EE", Locale.getDefault()).format(calendarPickedDate.time)
        findViewById<TextView>(R.id.txt_month).text = SimpleDateFormat("MMMM", Locale.getDefault()).format(calendarPickedDate.time)


        mlastKnownSelectedCalender = calendarPickedDate
        checkForBooking()
    }

    /**
     * The adapter is attached before the fetch, so the data change the fetch reports reaches the
     * list.
     */
    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_package_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_package_list).adapter = mPackageAdapter
        getAvailablePackages()
    }

    /**
     * On success it marks the first package as selected and replaces the adapter's list contents.
     * An empty list leaves nothing selected, and checkBooking then skips sending. An unsuccessful
     * response or a null body goes to ErrorHandler and the old list stays.
     */
    private fun getAvailablePackages() {
        if (!CodeSnippet.hasNetworkConnection(this)) {
            CodeSnippet.showNetworkError(this)
            return
        }

        findViewById<FrameLayout>(R.id.loading).visibility = View.VISIBLE
        val call = ApiClient.getApiService().getPackages()
        call.enqueue(object : Callback<List<PackageInfo>?> {
            override fun onFailure(call: Call<List<PackageInfo>?>?, t: Throwable?) {
                findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                FailureHandler.processFailure(this@CorporateBookingActivity, t)
            }

            override fun onResponse(call: Call<List<PackageInfo>?>?, response: Response<List<PackageInfo>?>?) {
                findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                response?.let {
                    if (response.isSuccessful && response.body() != null) {
                        val packageList = response.body()!!
                        // The first package starts out selected
                        if (packageList.isNotEmpty()) {
                            packageList[0].isSelected = true
                        }
                        mPackageList.clear()
                        mPackageList.addAll(packageList)
                        mPackageAdapter.notifyDataSetChanged()
                    } else {
                        ErrorHandler.processError(this@CorporateBookingActivity, response.code(), response.errorBody())
                    }
                }
            }

        })
    }

    /**
     * Wraps the base context with Calligraphy so its font settings apply to this activity's views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // The return inside this branch leaves the function at once with true, which marks the
            // up button as handled after going back.
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Also preloads Razorpay Checkout with the application context, ahead of the first
     * proceedForBooking call.
     */
    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        Checkout.preload(applicationContext)
    }

}
