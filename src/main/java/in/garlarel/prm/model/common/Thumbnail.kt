/*
 * Stores a thumbnail's id and image string and writes them to a Parcel; CREATOR restores them in
 * the same order through the parcel constructor.
 */
package `in`.garlarel.prm.model.common

import android.os.Parcel
import android.os.Parcelable

class Thumbnail() : Parcelable {
    var id: Int = 0
    var image: String? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        image = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Thumbnail> {
        override fun createFromParcel(parcel: Parcel): Thumbnail {
            return Thumbnail(parcel)
        }

        /**
         * Lets typed arrays of Thumbnail be allocated during unparcelling; every slot starts as
         * null.
         */
        override fun newArray(size: Int): Array<Thumbnail?> {
            return arrayOfNulls(size)
        }
    }

}
