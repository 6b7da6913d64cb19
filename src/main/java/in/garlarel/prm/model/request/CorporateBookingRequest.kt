/*
 * Holds a corporate booking's pickup coordinates, destination, journey date and package. Gson
 * serializes it to JSON under the annotated keys, and the Parcelable methods let it pass between
 * Android components.
 */
package `in`.garlarel.prm.model.request

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class CorporateBookingRequest() : Parcelable  {

    @SerializedName("pickup_lat")
    var lat: Double? = null

    @SerializedName("pickup_long")
    var lng: Double? = null

    var destination: Int = 0

    var journey_date:String? =null

    /**
     * Starts at -1 rather than 0 until a package is assigned.
     */
    @SerializedName("package")
    var packageId: Int = -1


    constructor(parcel: Parcel) : this() {
        // readValue keeps a coordinate that was written as null as null, which readDouble could
        // not do.
        lat = parcel.readValue(Double::class.java.classLoader) as? Double
        lng = parcel.readValue(Double::class.java.classLoader) as? Double
        destination = parcel.readInt()
        journey_date = parcel.readString()
        packageId = parcel.readInt()
    }

    /**
     * Writes the fields in the same order the Parcel constructor reads them. Reordering either
     * side shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(lat)
        parcel.writeValue(lng)
        parcel.writeInt(destination)
        parcel.writeString(journey_date)
        parcel.writeInt(packageId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CorporateBookingRequest> {
        override fun createFromParcel(parcel: Parcel): CorporateBookingRequest {
            return CorporateBookingRequest(parcel)
        }

        override fun newArray(size: Int): Array<CorporateBookingRequest?> {
            return arrayOfNulls(size)
        }
    }
}
