/*
 * Carries one amenity record and lets Android pass it between components as a Parcel.
 * writeToParcel flattens the fields, and the Parcel constructor, reached through CREATOR, reads
 * them back in the same order.
 */
package `in`.garlarel.prm.model.common

import android.os.Parcel
import android.os.Parcelable

class AmenitiesCore() : Parcelable {
    var id: Int = 0
    var title: String? = null
    var image: String? = null
    var is_active: Boolean = false
    var created_on: String? = null
    var updated_on: String? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value into the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        title = parcel.readString()
        image = parcel.readString()
        // The flag travels as a byte, written as 1 or 0, and any nonzero byte reads back as true.
        is_active = parcel.readByte() != 0.toByte()
        created_on = parcel.readString()
        updated_on = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeByte(if (is_active) 1 else 0)
        parcel.writeString(created_on)
        parcel.writeString(updated_on)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AmenitiesCore> {
        override fun createFromParcel(parcel: Parcel): AmenitiesCore {
            return AmenitiesCore(parcel)
        }

        override fun newArray(size: Int): Array<AmenitiesCore?> {
            return arrayOfNulls(size)
        }
    }
}
