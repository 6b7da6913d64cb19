/*
 * Holds an integer min and max price that can travel in a Parcel.
 */
package `in`.garlarel.prm.model.common

import android.os.Parcel
import android.os.Parcelable

class PriceRange() : Parcelable {
    var max:Int = 0
    var  min:Int = 0

    constructor(parcel: Parcel) : this() {
        // max is written first and read first, so a range with min 100 and max 500 goes out as 500
        // then 100 and comes back unchanged.
        max = parcel.readInt()
        min = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(max)
        parcel.writeInt(min)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PriceRange> {
        override fun createFromParcel(parcel: Parcel): PriceRange {
            return PriceRange(parcel)
        }

        override fun newArray(size: Int): Array<PriceRange?> {
            return arrayOfNulls(size)
        }
    }
}
