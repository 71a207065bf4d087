/*
 * Reads and writes CookieModel through an Android Parcel: the id is written as a long, then name
 * and cookie through STRING_ADAPTER. The creator reads them back in the same order, which the two
 * sides must keep for the fields to line up.
 */
package nl.quadario.flash.dbflow;

import android.os.Parcel;
import android.os.Parcelable;
import paperparcel.internal.StaticAdapters;

final class PaperParcelCookieModel {
  static final Parcelable.Creator<CookieModel> CREATOR = new Parcelable.Creator<CookieModel>() {
    public CookieModel createFromParcel(Parcel in) {
      // Java evaluates the arguments left to right, so the reads run in write order: id, then
      // name, then cookie.
      return new CookieModel(in.readLong(), StaticAdapters.STRING_ADAPTER.readFromParcel(in), StaticAdapters.STRING_ADAPTER.readFromParcel(in));
    }

    public CookieModel[] newArray(int size) {
      return new CookieModel[size];
    }
  };

  /**
   * The private constructor blocks instances; only the static members are used.
   */
  private PaperParcelCookieModel() {
  }

  static void writeToParcel(CookieModel value, Parcel dest, int flags) {
    dest.writeLong(value.getId());
    StaticAdapters.STRING_ADAPTER.writeToParcel(value.getName(), dest, flags);
    StaticAdapters.STRING_ADAPTER.writeToParcel(value.getCookie(), dest, flags);
  }
}
