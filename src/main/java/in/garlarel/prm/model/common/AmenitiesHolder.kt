/*
 * Wraps an AmenitiesCore with its own id so the pair can be parceled, nesting the core object
 * inside the same Parcel.
 */
package `in`.garlarel.prm.model.common

import android.os.Parcel
import android.os.Parcelable

class AmenitiesHolder() : Parcelable {
    var id: Int = 0
    var amenities: AmenitiesCore? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        // AmenitiesCore's class loader is used to find its CREATOR; a null written by
        // writeParcelable reads back as null.
        amenities = parcel.readParcelable(AmenitiesCore::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeParcelable(amenities, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AmenitiesHolder> {
        override fun createFromParcel(parcel: Parcel): AmenitiesHolder {
            return AmenitiesHolder(parcel)
        }

        override fun newArray(size: Int): Array<AmenitiesHolder?> {
            return arrayOfNulls(size)
        }
    }
}
