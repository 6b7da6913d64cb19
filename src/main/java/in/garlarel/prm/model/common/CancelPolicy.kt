/*
 * Holds one cancellation rule, a time and a percentage with a title, and parcels it as three ints
 * followed by a string.
 */
package `in`.garlarel.prm.model.common

import android.os.Parcel
import android.os.Parcelable

class CancelPolicy() : Parcelable {
    var id: Int = 0
    var time: Int = 0
    var percentage: Int = 0
    var title: String? = null

    /**
     * The read order must match writeToParcel: id, time, percentage, title. Because all three are
     * ints, swapping two of these reads would silently exchange their values, such as time and
     * percentage, with no error.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        time = parcel.readInt()
        percentage = parcel.readInt()
        title = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(time)
        parcel.writeInt(percentage)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CancelPolicy> {
        override fun createFromParcel(parcel: Parcel): CancelPolicy {
            return CancelPolicy(parcel)
        }

        override fun newArray(size: Int): Array<CancelPolicy?> {
            return arrayOfNulls(size)
        }
    }
}
