/*
 * Pairs a bus type id with its title and parcels both so that Bus can nest it through
 * writeParcelable. The constructor must read id then title, matching writeToParcel.
 */
package `in`.garlarel.prm.model.common

import android.os.Parcel
import android.os.Parcelable

class BusType() : Parcelable {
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

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BusType> {
        override fun createFromParcel(parcel: Parcel): BusType {
            return BusType(parcel)
        }

        override fun newArray(size: Int): Array<BusType?> {
            return arrayOfNulls(size)
        }
    }
}
