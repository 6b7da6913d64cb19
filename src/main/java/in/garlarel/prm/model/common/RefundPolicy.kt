/*
 * Holds a refund policy entry, an id plus optional text, and flattens it into an Android Parcel so
 * it can be passed between components or nested in another parcelable.
 */
package `in`.garlarel.prm.model.common

import android.os.Parcel
import android.os.Parcelable

class RefundPolicy() : Parcelable {
    var id: Int = 0
    var content: String? = null

    /**
     * Reads the fields in the same order writeToParcel wrote them, because a Parcel is read by
     * position and has no field names.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        content = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RefundPolicy> {
        override fun createFromParcel(parcel: Parcel): RefundPolicy {
            return RefundPolicy(parcel)
        }

        override fun newArray(size: Int): Array<RefundPolicy?> {
            return arrayOfNulls(size)
        }
    }


}
