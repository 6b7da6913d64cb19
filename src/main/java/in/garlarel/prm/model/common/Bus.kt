/*
 * Describes one bus with its type, photos, amenities, seat counts, ratings and reviews, and
 * parcels it so it can move between Android components. The nested BusType goes through
 * writeParcelable, while the lists of Thumbnail, AmenitiesHolder and Review go through
 * writeTypedList and createTypedArrayList using each type's CREATOR.
 */
package `in`.garlarel.prm.model.common

import android.os.Parcel
import android.os.Parcelable

class Bus() : Parcelable {
    var id: Int = 0
    var title: String? = null
    var number: String? = null
    var type: BusType? = null
    var status: Boolean = false
    var created_on: String? = null
    var updated_on: String? = null
    var images: MutableList<Thumbnail>? = null
    var amenities: MutableList<AmenitiesHolder>? = null
    var total_seats: Int = 0
    var total_window: Int = 0
    /**
     * rating and rating_count are Ints while the three scores below are Floats, so each read must
     * use the matching readInt or readFloat at the same position as its write.
     */
    var rating: Int = 0
    var rating_count: Int = 0
    var reviews: MutableList<Review>? = null
    var staff_behaviour: Float = 0F
    var punctuality: Float = 0F
    var bus_quality: Float = 0F

    /**
     * Reading must mirror writeToParcel field for field; a new property has to be added at the
     * same spot in both methods.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        title = parcel.readString()
        number = parcel.readString()
        type = parcel.readParcelable(BusType::class.java.classLoader)
        // status travels as a byte; any nonzero byte reads back as true.
        status = parcel.readByte() != 0.toByte()
        created_on = parcel.readString()
        updated_on = parcel.readString()
        // createTypedArrayList returns null when a null list was written, so an absent list comes
        // back as null rather than empty.
        images = parcel.createTypedArrayList(Thumbnail)
        amenities = parcel.createTypedArrayList(AmenitiesHolder)
        total_seats = parcel.readInt()
        total_window = parcel.readInt()
        rating = parcel.readInt()
        rating_count = parcel.readInt()
        reviews = parcel.createTypedArrayList(Review)
        staff_behaviour = parcel.readFloat()
        punctuality = parcel.readFloat()
        bus_quality = parcel.readFloat()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(number)
        parcel.writeParcelable(type, flags)
        parcel.writeByte(if (status) 1 else 0)
        parcel.writeString(created_on)
        parcel.writeString(updated_on)
        parcel.writeTypedList(images)
        parcel.writeTypedList(amenities)
        parcel.writeInt(total_seats)
        parcel.writeInt(total_window)
        parcel.writeInt(rating)
        parcel.writeInt(rating_count)
        parcel.writeTypedList(reviews)
        parcel.writeFloat(staff_behaviour)
        parcel.writeFloat(punctuality)
        parcel.writeFloat(bus_quality)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Bus> {
        override fun createFromParcel(parcel: Parcel): Bus {
            return Bus(parcel)
        }

        override fun newArray(size: Int): Array<Bus?> {
            return arrayOfNulls(size)
        }
    }
}
