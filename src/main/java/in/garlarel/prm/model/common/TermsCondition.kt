/*
 * Wraps one terms-and-conditions entry, an id plus optional content, as a Parcelable;
 * SearchBusInfo nests a list of these through CREATOR.
 */
package `in`.garlarel.prm.model.common

import android.os.Parcel
import android.os.Parcelable

class TermsCondition() : Parcelable {
    var id: Int = 0
    var content: String? = null

    /**
     * Field order here must match writeToParcel exactly, since the parcel is read by position.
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

    companion object CREATOR : Parcelable.Creator<TermsCondition> {
        override fun createFromParcel(parcel: Parcel): TermsCondition {
            return TermsCondition(parcel)
        }

        override fun newArray(size: Int): Array<TermsCondition?> {
            return arrayOfNulls(size)
        }
    }
}
