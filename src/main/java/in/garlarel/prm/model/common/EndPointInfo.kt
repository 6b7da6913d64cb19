/*
 * Bundles a from city, a to city and a time so they can travel together in a Parcel. Both cities
 * are written as nested Parcelables and read back with City's class loader, and the Parcel
 * constructor must keep the same order as writeToParcel: from, to, then time.
 */
package `in`.garlarel.prm.model.common

import android.os.Parcel
import android.os.Parcelable
import `in`.garlarel.prm.model.City

class EndPointInfo() : Parcelable {
    var fromCity: City? = null
    var toCity: City? = null
    var timeInMilliSec: Long = 0

    constructor(parcel: Parcel) : this() {
        fromCity = parcel.readParcelable(City::class.java.classLoader)
        toCity = parcel.readParcelable(City::class.java.classLoader)
        timeInMilliSec = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(fromCity, flags)
        parcel.writeParcelable(toCity, flags)
        parcel.writeLong(timeInMilliSec)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EndPointInfo> {
        override fun createFromParcel(parcel: Parcel): EndPointInfo {
            return EndPointInfo(parcel)
        }

        override fun newArray(size: Int): Array<EndPointInfo?> {
            return arrayOfNulls(size)
        }
    }
}
