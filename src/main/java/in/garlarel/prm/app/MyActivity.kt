/*
 * Builds and starts Intents so callers do not repeat the same steps. Each navigation helper makes
 * an explicit Intent for the given class from a Context, Fragment or Activity, may copy in Bundle
 * extras, and then starts it in one of three ways: plainly, for a result, or as a new task with
 * the back stack cleared. The last three helpers start implicit intents instead, one for the
 * dialer and two for a plain-text share chooser.
 */
package `in`.garlarel.prm.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import `in`.garlarel.prm.R

object MyActivity {

    fun launch(context: Context, cls: Class<*>) {
        val intent = Intent(context, cls)
        context.startActivity(intent)
    }

    /**
     * The fragment must be attached, because its context is used to build the component, and
     * starting through the fragment ties the launch to its host.
     */
    fun launch(fragment: Fragment, cls: Class<*>) {
        val intent = Intent(fragment.context, cls)
        fragment.startActivity(intent)
    }

    fun launch(activity: Activity, cls: Class<*>) {
        val intent = Intent(activity, cls)
        activity.startActivity(intent)
    }

    fun launchWithBundle(context: Context, cls: Class<*>, bundle: Bundle) {
        val intent = Intent(context, cls)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    fun launchWithBundle(fragment: Fragment, cls: Class<*>, bundle: Bundle) {
        val intent = Intent(fragment.context, cls)
        intent.putExtras(bundle)
        fragment.startActivity(intent)
    }

    /**
     * Starting through the fragment sends the result back to the fragment's own onActivityResult
     * with this requestCode. With support-library fragments, the code must fit in the lower 16
     * bits.
     */
    fun launchWithResult(fragment: Fragment, cls: Class<*>, requestCode: Int) {
        val intent = Intent(fragment.context, cls)
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * The result arrives in the activity's onActivityResult, keyed by requestCode, so codes that
     * share a value cannot be told apart there.
     */
    fun launchWithResult(activity: Activity, cls: Class<*>, requestCode: Int) {
        val intent = Intent(activity, cls)
        activity.startActivityForResult(intent, requestCode)
    }

    fun launchWithBundleResult(fragment: Fragment, cls: Class<*>, bundle: Bundle, requestCode: Int) {
        val intent = Intent(fragment.context, cls)
        intent.putExtras(bundle)
        fragment.startActivityForResult(intent, requestCode)
    }

    fun launchWithBundleResult(activity: Activity, cls: Class<*>, bundle: Bundle, requestCode: Int) {
        val intent = Intent(activity, cls)
        intent.putExtras(bundle)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TASK works only together with NEW_TASK. It finishes every activity in
     * the task before cls starts, so Back then leaves the app. NEW_TASK also allows a non-activity
     * Context to launch.
     */
    fun launchClearStack(context: Context, cls: Class<*>) {
        val intent = Intent(context, cls)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Same stack clearing as launchClearStack, with the extras copied in before the flags are
     * added.
     */
    fun launchWithBundleClearStack(context: Context, cls: Class<*>, bundle: Bundle) {
        val intent = Intent(context, cls)
        intent.putExtras(bundle)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed. The number is placed into the URI as given, so "+91900000000" becomes
     * "tel:+91900000000".
     */
    fun launchDialPad(context: Context, number: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$number")
        context.startActivity(intent)
    }

    fun shareApp(context: Context) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + context.packageName)
        context.startActivity(Intent.createChooser(shareIntent, "Share App"))
    }

    /**
     * The referral code is added to the store link as "&refer=<code>" with no URL encoding, so it
     * arrives exactly as passed.
     */
    fun referFriends(context: Context, referralCode: String) {
        val referIntent = Intent(Intent.ACTION_SEND)
        referIntent.type = "text/plain"
        referIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Checkout this amazing Online Shopping App. Download it here - " + context.getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + context.packageName + "&refer=" + referralCode)
        context.startActivity(Intent.createChooser(referIntent, "Invite Friends"))
    }
}
