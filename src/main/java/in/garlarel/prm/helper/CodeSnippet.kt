/*
 * Static helpers shared by screens: a connectivity check and its toast, conversions between
 * Calendar, millisecond and text dates, email matching, and reverse geocoding with a coordinate
 * fallback. Every text converter for server dates goes through the private format, which parses
 * with one pattern and prints with another. So null or empty input gives "" and text that does not
 * parse comes back unchanged. Each call builds new SimpleDateFormat objects with the default
 * locale.
 */
package `in`.garlarel.prm.helper

import android.content.Context
import android.location.Geocoder
import android.net.ConnectivityManager
import android.util.Patterns
import `in`.garlarel.prm.app.toast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Date texts: the server's dates are "yyyy-MM-dd" and its times "yyyy-MM-dd'T'HH:mm:ss".
 */
class CodeSnippet {

    companion object {

        private const val SERVER_DATE = "yyyy-MM-dd"
        private const val SERVER_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss"

        fun hasNetworkConnection(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // False both when there is no active network, so the info is null, and when one exists
            // but is not connected.
            return manager.activeNetworkInfo?.isConnected == true
        }

        fun showNetworkError(context: Context) {
            toast("No internet connection", context)
        }

        fun getCalenderFromDate(date: String): Calendar {
            val calendar = Calendar.getInstance()
            // Expects day-month-year order, not SERVER_DATE's order; text that does not parse
            // makes parse throw, and nothing here catches it.
            calendar.time = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(date)
            return calendar
        }

        fun getJourneyDateText(calendar: Calendar): String =
                SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(calendar.time)

        /**
         * The time of day of a server date-time, such as "08:30 AM"; empty when there is none.
         */
        fun getJourneyDateText(dateTime: String?): String =
                format(dateTime, SERVER_DATE_TIME, "hh:mm a")

        fun getTextDate(calendar: Calendar): String =
                SimpleDateFormat(SERVER_DATE, Locale.getDefault()).format(calendar.time)

        fun getTextDate(timeInMillis: Long): String {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeInMillis
            return getTextDate(calendar)
        }

        fun getMonthDay(date: String?): String = format(date, SERVER_DATE, "dd MMM")

        fun getDayText(date: String?): String = format(date, SERVER_DATE, "EEEE")

        fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

        /**
         * The first address line Android's Geocoder finds, or the coordinates when it finds none.
         */
        fun getAddressFromLocation(context: Context, latitude: Double, longitude: Double): String {
            val address = try {
                // Any Geocoder exception is caught and handled like finding no address, so the
                // method still returns text.
                Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1)?.firstOrNull()
            } catch (e: Exception) {
                null
            }
            // Locale.US keeps a dot as the decimal mark on any device, so 12.9756, 77.605 becomes
            // "12.97560, 77.60500".
            return address?.getAddressLine(0) ?: String.format(Locale.US, "%.5f, %.5f", latitude, longitude)
        }

        private fun format(text: String?, from: String, to: String): String {
            if (text.isNullOrEmpty()) return ""
            return try {
                SimpleDateFormat(to, Locale.getDefault()).format(SimpleDateFormat(from, Locale.getDefault()).parse(text))
            } catch (e: Exception) {
                // Text that does not match the from pattern is returned as is, not blanked.
                text
            }
        }
    }
}
