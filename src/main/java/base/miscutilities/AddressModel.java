package base.miscutilities;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chosen place: the address with its door number, flight number, where the passenger comes
 * from and its type ("Address", "Airport"). Parcelable so that it travels in intents and
 * arguments.
 */
public class AddressModel implements Parcelable {
    public Address address;
    /**
     * door, flight and comingfrom start as "" so that the prefix checks in toString hold without a
     * value; type has no default.
     */
    public String door = "";
    public String flight = "";
    public String type;
    public String comingfrom = "";

    public AddressModel(Address address, String type) {
        this.address = address;
        this.type = type;
    }

    /**
     * comingfrom is not taken here and stays "" until it is set on the field.
     */
    public AddressModel(Address address, String door, String flight, String type) {
        this.address = address;
        this.door = door;
        this.flight = flight;
        this.type = type;
    }

    protected AddressModel(Parcel in) {
        // The read order must match writeToParcel exactly: address, door, flight, type,
        // comingfrom.
        address = in.readParcelable(Address.class.getClassLoader());
        door = in.readString();
        flight = in.readString();
        type = in.readString();
        comingfrom = in.readString();
    }

    /**
     * The address text led by the flight number ("Flight BA123 Heathrow Airport, ...") when there
     * is one, otherwise by the door number ("12 High Street, ..."). A flight number is also
     * passed in as the door number, so the flight is tested first.
     */
    @Override
    public String toString() {
        return toString(true);
    }

    /**
     * The address text, with the door or flight prefix only when withPrefix is true. The
     * address lines are joined with ", "; no address gives "".
     */
    public String toString(boolean withPrefix) {
        StringBuilder text = new StringBuilder();
        if (address != null) {
            // getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped; three
            // lines give "a, b, c".
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (i > 0) {
                    text.append(", ");
                }
                text.append(address.getAddressLine(i));
            }
        }
        if (withPrefix) {
            if (flight != null && !flight.isEmpty()) {
                // With flight "BA123" the text becomes "Flight BA123 " plus the lines, and the
                // door is ignored.
                text.insert(0, "Flight " + flight + " ");
            } else if (door != null && !door.isEmpty()) {
                text.insert(0, door + " ");
            }
        }
        return text.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null address is written as null and read back as null by readParcelable.
        dest.writeParcelable(address, flags);
        dest.writeString(door);
        dest.writeString(flight);
        dest.writeString(type);
        dest.writeString(comingfrom);
    }

    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            return new AddressModel(in);
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };
}
