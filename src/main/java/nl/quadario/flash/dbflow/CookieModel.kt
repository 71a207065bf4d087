/*
 * Holds a user id, a name and a cookie string. Its parcel format is left entirely to
 * PaperParcelCookieModel, so writeToParcel and CREATOR must stay paired with it.
 */
package nl.quadario.flash.dbflow

import android.os.Parcel
import android.os.Parcelable

/**
 * A saved Facebook login: its cookie string under a user id. Stored through CookieModelAdapter,
 * parcelled through PaperParcelCookieModel.
 */
data class CookieModel(var id: Long = -1L, var name: String? = null, var cookie: String? = null) : Parcelable {
    /**
     * No file descriptors are written, so this returns zero.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = PaperParcelCookieModel.writeToParcel(this, dest, flags)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CookieModel> = PaperParcelCookieModel.CREATOR
    }
}
