/*
 * Holds a review's id and optional text and moves them through an Android Parcel, with CREATOR
 * rebuilding instances on the receiving side.
 */
package `in`.garlarel.prm.model.common

import android.os.Parcel
import android.os.Parcelable

class Review() : Parcelable {
    var id: Int = 0
    var review: String? = null

    /**
     * Must read id before review to mirror writeToParcel; review comes back null when null was
     * written.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        review = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(review)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Review> {
        override fun createFromParcel(parcel: Parcel): Review {
            return Review(parcel)
        }

        override fun newArray(size: Int): Array<Review?> {
            return arrayOfNulls(size)
        }
    }

}
