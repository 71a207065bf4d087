package nl.quadario.flash.dbflow;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel read/write helper for CookieModel.
 */
final class PaperParcelCookieModel {
  static final Parcelable.Creator<CookieModel> CREATOR = new Parcelable.Creator<CookieModel>() {
    public CookieModel createFromParcel(Parcel in) {
      // Fields are read in the order writeToParcel writes them: id, then name, then cookie.
      // Changing one order without the other corrupts unparcelling.
      return new CookieModel(in.readLong(), paperparcel.a.a_2.x.a(in), paperparcel.a.a_2.x.a(in));
    }

    public CookieModel[] newArray(int size) {
      return new CookieModel[size];
    }
  };

  private PaperParcelCookieModel() {
  }

  static void writeToParcel(CookieModel value, Parcel dest, int flags) {
    dest.writeLong(value.getId());
    paperparcel.a.a_2.x.a(value.getName(), dest, flags);
    paperparcel.a.a_2.x.a(value.getCookie(), dest, flags);
  }
}
