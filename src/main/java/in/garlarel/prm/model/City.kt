/*
 * Carries a city id and title through a Parcel, reading them back in the same order they are
 * written. Swapping the order in one place without the other would mix the fields up. CREATOR
 * rebuilds single instances and arrays.
 */
package `in`.garlarel.prm.model

import android.os.Parcel
import android.os.Parcelable

class City() : Parcelable {
    var id: Int = 0
    var title: String? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        title = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<City> {
        override fun createFromParcel(parcel: Parcel): City {
            return City(parcel)
        }

        override fun newArray(size: Int): Array<City?> {
            return arrayOfNulls(size)
        }
    }
}
