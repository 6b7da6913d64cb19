/*
 * Describes one pickup point with its address, contact, coordinates and boarding date, and can be
 * sent through a Parcel. Reading and writing follow the same fixed field order, so a new field
 * must go in at the same place in both methods.
 */
package `in`.garlarel.prm.model.common

import android.os.Parcel
import android.os.Parcelable

class PickupPoint():Parcelable{
    var id:Int = 0
    var address:String? = null
    var landmark:String? = null
    var contact_no:String? = null
    var lat:Double = 0.toDouble()
    /**
     * Stored and parcelled as a Double right after lat, so these two keep the same order in both
     * methods.
     */
    var long:Double = 0.toDouble()
    var date_of_boarding:String? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        address = parcel.readString()
        landmark = parcel.readString()
        contact_no = parcel.readString()
        lat = parcel.readDouble()
        long = parcel.readDouble()
        date_of_boarding = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(address)
        parcel.writeString(landmark)
        parcel.writeString(contact_no)
        parcel.writeDouble(lat)
        parcel.writeDouble(long)
        parcel.writeString(date_of_boarding)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PickupPoint> {
        override fun createFromParcel(parcel: Parcel): PickupPoint {
            return PickupPoint(parcel)
        }

        override fun newArray(size: Int): Array<PickupPoint?> {
            return arrayOfNulls(size)
        }
    }
}
