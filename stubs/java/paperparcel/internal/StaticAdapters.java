// Stands in for PaperParcel's StaticAdapters: STRING_ADAPTER puts nullable Strings in a Parcel.
package paperparcel.internal;

import android.os.Parcel;

public final class StaticAdapters {
    public static final StringAdapter STRING_ADAPTER = new StringAdapter();

    private StaticAdapters() {
    }

    public static final class StringAdapter {
        public String readFromParcel(Parcel in) {
            return in.readString();
        }

        public void writeToParcel(String value, Parcel dest, int flags) {
            dest.writeString(value);
        }
    }
}
