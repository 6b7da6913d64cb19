/*
 * Holds one bus journey listing: the bus, source and destination cities, journey date and times,
 * booking requirement flags, seat counts, pickup and drop points, policy lists and a price range.
 * It is Parcelable, so the parcel constructor and writeToParcel form a matched pair that must
 * cover every field in one identical sequence. Nested objects go through their own CREATOR or
 * class loader. Adding a field means inserting it at the same position in both methods.
 */
package `in`.garlarel.prm.model.common

import android.os.Parcel
import android.os.Parcelable
import `in`.garlarel.prm.model.City

class SearchBusInfo():Parcelable {
    var id: Int = 0
    var bus: Bus? = null
    var source: City? = null
    var destination: City? = null
    var mobile_ticket_allowed: Boolean = false
    var id_proof_required: Boolean = false
    var address_required: Boolean = false
    var journey_date: String? = null
    var depart_time: String? = null
    var arrive_time: String? = null
    var alternate_mobile_required: Boolean = false
    var refund_available: Boolean = false
    var is_corporate: Boolean = false
    var pickup_points: List<PickupPoint>? = null
    var drop_points: List<PickupPoint>? = null
    var remaining_seats: Int = 0
    var booking_seats_count: Int = 0
    var cancel_policy: List<CancelPolicy>? = null
    var refund_policy: List<RefundPolicy>? = null
    var terms_conditions: List<TermsCondition>? = null
    var price_range: PriceRange? = null
    var is_active: Boolean = false

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        // readParcelable needs a class loader that can find Bus; it returns null when
        // writeParcelable was given null, so nullable fields survive the round trip.
        bus = parcel.readParcelable(Bus::class.java.classLoader)
        source = parcel.readParcelable(City::class.java.classLoader)
        destination = parcel.readParcelable(City::class.java.classLoader)
        // Booleans travel as a single byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        mobile_ticket_allowed = parcel.readByte() != 0.toByte()
        id_proof_required = parcel.readByte() != 0.toByte()
        address_required = parcel.readByte() != 0.toByte()
        journey_date = parcel.readString()
        depart_time = parcel.readString()
        arrive_time = parcel.readString()
        alternate_mobile_required = parcel.readByte() != 0.toByte()
        refund_available = parcel.readByte() != 0.toByte()
        is_corporate = parcel.readByte() != 0.toByte()
        // createTypedArrayList yields null when writeTypedList was given null; otherwise it builds
        // a new ArrayList through the element's CREATOR. Pickup and drop points share the
        // PickupPoint type.
        pickup_points = parcel.createTypedArrayList(PickupPoint.CREATOR)
        drop_points = parcel.createTypedArrayList(PickupPoint.CREATOR)
        remaining_seats = parcel.readInt()
        booking_seats_count = parcel.readInt()
        cancel_policy = parcel.createTypedArrayList(CancelPolicy.CREATOR)
        refund_policy = parcel.createTypedArrayList(RefundPolicy.CREATOR)
        terms_conditions = parcel.createTypedArrayList(TermsCondition.CREATOR)
        price_range = parcel.readParcelable(PriceRange::class.java.classLoader)
        is_active = parcel.readByte() != 0.toByte()
    }

    /**
     * Writes in exactly the constructor's read order. For example, moving remaining_seats ahead of
     * the point lists would make the reader take a list length as a seat count.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeParcelable(bus, flags)
        parcel.writeParcelable(source, flags)
        parcel.writeParcelable(destination, flags)
        parcel.writeByte(if (mobile_ticket_allowed) 1 else 0)
        parcel.writeByte(if (id_proof_required) 1 else 0)
        parcel.writeByte(if (address_required) 1 else 0)
        parcel.writeString(journey_date)
        parcel.writeString(depart_time)
        parcel.writeString(arrive_time)
        parcel.writeByte(if (alternate_mobile_required) 1 else 0)
        parcel.writeByte(if (refund_available) 1 else 0)
        parcel.writeByte(if (is_corporate) 1 else 0)
        parcel.writeTypedList(pickup_points)
        parcel.writeTypedList(drop_points)
        parcel.writeInt(remaining_seats)
        parcel.writeInt(booking_seats_count)
        parcel.writeTypedList(cancel_policy)
        parcel.writeTypedList(refund_policy)
        parcel.writeTypedList(terms_conditions)
        parcel.writeParcelable(price_range, flags)
        parcel.writeByte(if (is_active) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SearchBusInfo> {
        override fun createFromParcel(parcel: Parcel): SearchBusInfo {
            return SearchBusInfo(parcel)
        }

        override fun newArray(size: Int): Array<SearchBusInfo?> {
            return arrayOfNulls(size)
        }
    }
}
