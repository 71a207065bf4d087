// Stands in for PaperParcel's String adapter (paperparcel.a.a_2.x): nullable Strings in a Parcel.
package paperparcel.a.a_2;

import android.os.Parcel;

public final class x {
    private x() {
    }

    public static String a(Parcel in) {
        return in.readString();
    }

    public static void a(String value, Parcel dest, int flags) {
        dest.writeString(value);
    }
}
