/*
 * Shows the stored profile from MyPreference and lets the user edit the name, mobile, email,
 * gender and date of birth. The edits are sent with a PUT to the profile endpoint. On success the
 * server's copy of the user is written back to MyPreference, and the form is refilled from it.
 * updateProfile's refer flag chains the refer-friends action after a save. btn_refer uses the
 * cached referral code once a save has returned one; otherwise it saves first and refers from the
 * answer.
 */
package `in`.garlarel.prm

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View

import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.api.ErrorHandler
import `in`.garlarel.prm.api.FailureHandler
import `in`.garlarel.prm.app.GlideApp
import `in`.garlarel.prm.app.MyActivity
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.app.toast
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.LoginResponse
import `in`.garlarel.prm.model.ProfileRequest
import `in`.garlarel.prm.model.UserProfileRequest

import kotlinx.android.synthetic.main.activity_profile.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class ProfileActivity : AppCompatActivity() {

    /**
     * The server gives the referral code only in its answer to a profile update (nothing stores
     * it), so "refer friends" saves the profile first when no answer has come yet.
     */
    private var mReferralCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        showProfile()
        // A plain save never goes on to refer friends.
        btn_save.setOnClickListener { updateProfile(false) }
        btn_change_pass.setOnClickListener { MyActivity.launch(this, ChangePassActivity::class.java) }
        btn_refer.setOnClickListener {
            val referralCode = mReferralCode
            // Example: on the first tap after opening the screen mReferralCode is null, so the
            // profile is saved with refer = true. A later tap, once the code is known, refers
            // directly without saving.
            if (referralCode != null) MyActivity.referFriends(this, referralCode) else updateProfile(true)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed(); true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showProfile() {
        val preference = MyPreference(this)
        // Only the first name goes into the name field; the stored last name is not shown.
        input_name.setText(preference.firstName)
        input_mobile.setText(preference.mobile)
        input_email.setText(preference.email)
        // Any stored gender other than "M" or "F", null included, leaves both buttons unchecked.
        rb_male.isChecked = preference.gender == "M"
        rb_female.isChecked = preference.gender == "F"
        input_dob.setText(preference.dateOfBirth)
        // With no stored picture nothing is loaded into the image view.
        preference.profilePic?.let { GlideApp.with(this).load(it).into(img_profile) }
    }

    /**
     * refer is true only when btn_refer starts the save; it decides whether a successful answer
     * goes on to refer friends.
     */
    private fun updateProfile(refer: Boolean) {
        if (!CodeSnippet.hasNetworkConnection(this)) {
            CodeSnippet.showNetworkError(this)
            return
        }
        loading.visibility = View.VISIBLE
        val userProfile = UserProfileRequest()
        // Same gender codes as the passenger rows of BusBookingActivity; empty fields go as null.
        userProfile.gender = if (rb_male.isChecked) "M" else if (rb_female.isChecked) "F" else null
        userProfile.date_of_birth = input_dob.text.toString().trim().ifEmpty { null }
        val request = ProfileRequest(input_mobile.text.toString().trim(), input_email.text.toString().trim(),
                input_name.text.toString().trim(), userProfile)
        // Authenticated with the stored token, unlike the account calls that need none.
        ApiClient.apiService.updateUserProfile(MyPreference(this).userToken, request).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>?, response: Response<LoginResponse>?) {
                loading.visibility = View.GONE
                val loginResponse = response?.body()
                // A success without a body is treated as an error. A null response shows nothing
                // and only hides the overlay.
                if (response == null || !response.isSuccessful || loginResponse == null) {
                    response?.let { ErrorHandler.processError(this@ProfileActivity, it.code(), it.errorBody()) }
                    return
                }
                // Stored like CorporateBookingActivity stores the server's copy of the profile.
                val preference = MyPreference(this@ProfileActivity)
                preference.firstName = loginResponse.first_name
                preference.lastName = loginResponse.last_name
                preference.mobile = loginResponse.username
                preference.email = loginResponse.email
                preference.dateOfBirth = loginResponse.userprofile.date_of_birth
                preference.gender = loginResponse.userprofile.gender
                preference.isUpdated = loginResponse.userprofile.is_updated
                preference.profilePic = loginResponse.userprofile.profile_pic
                // The code can be null, in which case the next tap on btn_refer saves again.
                mReferralCode = loginResponse.userprofile.referral_code
                toast(getString(R.string.txt_message_profile_updated), this@ProfileActivity)
                // Refills the form from the values just stored, so it shows what the server
                // accepted rather than what was typed.
                showProfile()
                // Refers only when the save came from btn_refer and the answer carried a code;
                // otherwise it ends after the toast.
                mReferralCode?.let { if (refer) MyActivity.referFriends(this@ProfileActivity, it) }
            }

            override fun onFailure(call: Call<LoginResponse>?, t: Throwable?) {
                loading.visibility = View.GONE
                // A failed call leaves mReferralCode as it was.
                FailureHandler.processFailure(this@ProfileActivity, t)
            }
        })
    }
}
