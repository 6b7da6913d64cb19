/*
 * Asks the user to confirm logging out in a dialog and, on confirmation, ends the session on the
 * server. The buttons are wired once the view exists. logout then checks connectivity, shows a
 * loading overlay and sends the stored user token through the API client without blocking. The
 * Retrofit callback hides the overlay. On success it clears the stored user, opens the splash
 * screen and closes the dialog, while errors and failures go to the shared handlers.
 */
package `in`.garlarel.prm.fragment

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import `in`.garlarel.prm.R
import `in`.garlarel.prm.SplashActivity
import `in`.garlarel.prm.api.ApiClient
import `in`.garlarel.prm.api.ErrorHandler
import `in`.garlarel.prm.api.FailureHandler
import `in`.garlarel.prm.app.MyActivity
import `in`.garlarel.prm.app.MyPreference
import `in`.garlarel.prm.app.toast
import `in`.garlarel.prm.helper.CodeSnippet
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LogoutFragment : DialogFragment() {

    /* ---------------------------------------------------------------------------------------------
     * Fragment Lifecycle Callbacks
     * ---------------------------------------------------------------------------------------------
     */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_logout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are set here, not in onCreateView, because initCallbacks finds the buttons
        // through view, which is null until onCreateView has returned.
        initCallbacks()
    }

    /* ---------------------------------------------------------------------------------------------
     * Private Methods
     * ---------------------------------------------------------------------------------------------
     */

    private fun initCallbacks() {

        /* -----------------------------------------------------------------------------------------
         * Cancel Button Pressed
         * -----------------------------------------------------------------------------------------
         */

        view!!.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        /* -----------------------------------------------------------------------------------------
         * Logout Button Pressed
         * -----------------------------------------------------------------------------------------
         */

        view!!.findViewById<Button>(R.id.btn_logout).setOnClickListener {
            logout()
        }
    }

    private fun logout() {
        // With no connection nothing is sent and the dialog stays open, so the user can try again.
        if (!CodeSnippet.hasNetworkConnection(requireContext())) {
            CodeSnippet.showNetworkError(requireContext())
        } else {

            context?.let { context ->
                val preference = MyPreference(context)
                // The overlay stays visible until a callback runs while the fragment is still
                // added.
                view!!.findViewById<FrameLayout>(R.id.loading).visibility = View.VISIBLE
                val call = ApiClient.getApiService().logout(preference.userToken)
                call.enqueue(object : Callback<Void> {
                    override fun onResponse(call: Call<Void>?, response: Response<Void>?) {
                        // The reply can arrive after the dialog was dismissed or the fragment
                        // removed, so isAdded guards the view and context lookups below.
                        if (isAdded) {
                            view!!.findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                            response?.let { response ->
                                if (response.isSuccessful) {
                                    // On success the steps run in this order: toast, clear the
                                    // stored user, launch the splash screen, then dismiss. This
                                    // way the context and activity are read before dismissal.
                                    this@LogoutFragment.context?.let { context ->
                                        "Logged out".toast(context)
                                    }
                                    preference.clearUser()
                                    activity?.let { activity ->
                                        MyActivity.launch(activity, SplashActivity::class.java)
                                    }
                                    dismiss()
                                } else {
                                    // A reply outside the 2xx range passes the status code and
                                    // error body to ErrorHandler. The dialog stays open and the
                                    // stored user is kept.
                                    this@LogoutFragment.context?.let { context ->
                                        ErrorHandler.processError(context, response.code(), response.errorBody())
                                    }
                                }
                            }
                        } else if (response?.isSuccessful == true) {
                            // The server has ended the session: the stored user goes even when the
                            // dialog is already gone.
                            preference.clearUser()
                        }
                    }

                    override fun onFailure(call: Call<Void>?, t: Throwable?) {
                        // Network and conversion failures are reported only while the fragment is
                        // added. Otherwise they are dropped and the stored user is kept.
                        if (isAdded) {
                            view!!.findViewById<FrameLayout>(R.id.loading).visibility = View.GONE
                            this@LogoutFragment.context?.let { context ->
                                FailureHandler.processFailure(context, t)
                            }
                        }
                    }
                })
            }
        }
    }
}
