/*
 * Holds a location record that Gson fills from JSON and that Android can pass between components
 * as a Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so the two must always change together.
 */
package `in`.garlarel.prm.model.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CooperateLocation() :Parcelable {
    var id:Int = 0
    var  title:String? = null
    var  lat:Double = 0.toDouble()
    /**
     * Maps the JSON key "long" onto the longitude property.
     */
    @SerializedName("long")
    var  longitude:Double = 0.toDouble()
    var  is_active:Boolean = false
    var created_on:String? = null
    var updated_on:String? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        title = parcel.readString()
        lat = parcel.readDouble()
        longitude = parcel.readDouble()
        // The flag travels as a single byte, 1 for true and 0 for false, and any nonzero byte
        // reads back as true.
        is_active = parcel.readByte() != 0.toByte()
        created_on = parcel.readString()
        updated_on = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeDouble(lat)
        parcel.writeDouble(longitude)
        parcel.writeByte(if (is_active) 1 else 0)
        parcel.writeString(created_on)
        parcel.writeString(updated_on)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CooperateLocation> {
        override fun createFromParcel(parcel: Parcel): CooperateLocation {
            return CooperateLocation(parcel)
        }

        override fun newArray(size: Int): Array<CooperateLocation?> {
            return arrayOfNulls(size)
        }
    }
}
