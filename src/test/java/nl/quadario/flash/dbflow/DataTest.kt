/*
 * Robolectric tests of the app's database models through the adapters of FlashDatabase.instance.
 * Each test inserts, loads, updates and deletes rows of one model and reads them back to check the
 * effect. A load takes a model holding only the key and returns the matching row or null. A final
 * test sends CookieModel through a Parcel.
 */
package nl.quadario.flash.dbflow

import android.os.Parcel
import com.raizlabs.android.dbflow.f.a.o
import nl.quadario.flash.facebook.FbTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The models in the app's database (opened by FlashApp), and CookieModel through a Parcel.
 */
@RunWith(RobolectricTestRunner::class)
class DataTest {
    private val db get() = FlashDatabase.instance

    @Test
    fun cookieIsSavedReadUpdatedReplacedAndDeleted() {
        val cookies = db.getAdapter(CookieModel::class.java)
        val cookie = CookieModel(7, "me", "c_user=7")
        // insert returns the row id, which here is the key 7.
        assertEquals(7L, cookies.insert(cookie))
        // A load by key alone returns a row equal to the full model, so the equality covers every
        // stored field.
        assertEquals(cookie, cookies.load(CookieModel(7)))
        cookie.cookie = "c_user=7; xs=1"
        assertTrue(cookies.update(cookie))
        assertEquals("c_user=7; xs=1", cookies.load(CookieModel(7))!!.cookie)
        // an insert on an existing id replaces the row
        cookies.insert(CookieModel(7, "other", null))
        assertEquals(listOf(CookieModel(7, "other", null)), cookies.query<CookieModel>(o.h()))
        // After the delete, a load returns null and update returns false, since no row matches.
        assertTrue(cookies.delete(cookie))
        assertNull(cookies.load(cookie))
        assertFalse(cookies.update(cookie))
    }

    @Test
    fun notificationIsSavedReadUpdatedReplacedAndDeleted() {
        val notes = db.getAdapter(NotificationModel::class.java)
        notes.insert(NotificationModel(1, 100, 200))
        notes.insert(NotificationModel(2, 300, 400))
        assertEquals(NotificationModel(1, 100, 200), notes.load(NotificationModel(1)))
        assertTrue(notes.update(NotificationModel(1, 150, 250)))
        // An insert on the existing key 2 replaces that row's values, as it does for cookies.
        notes.insert(NotificationModel(2, 350, 450))
        assertEquals(listOf(NotificationModel(1, 150, 250), NotificationModel(2, 350, 450)), notes.query<NotificationModel>(o.h()))
        // deleted through the query builder and through DELETE
        assertTrue(notes.e(NotificationModel(1), notes.database()))
        // Deleting the same key a second time returns false because nothing matched.
        assertFalse(notes.e(NotificationModel(1), notes.database()))
        assertTrue(notes.delete(NotificationModel(2)))
        assertEquals(emptyList<NotificationModel>(), notes.query<NotificationModel>(o.h()))
    }

    @Test
    fun tabKeepsItsPositionAndForgetsUnknownNames() {
        val tabs = db.getAdapter(FbTabModel::class.java)
        // insert returns the position, 0, as the row id.
        assertEquals(0L, tabs.insert(FbTabModel(0, FbTab.FEED)))
        // a second insert at one position is refused
        assertEquals(-1L, tabs.insert(FbTabModel(0, FbTab.SEARCH)))
        // The refused insert leaves FEED as the stored tab.
        assertEquals(FbTab.FEED, tabs.load(FbTabModel(0))!!.tab)
        assertTrue(tabs.update(FbTabModel(0, FbTab.MESSAGES)))
        assertEquals(FbTab.MESSAGES, tabs.load(FbTabModel(0))!!.tab)
        // a stored name with no constant reads back as a null tab
        tabs.database().compile("UPDATE FbTabModel SET tab = ?").use { it.b(1, "GROUPS"); it.executeUpdateDelete() }
        assertEquals(FbTabModel(0, null), tabs.load(FbTabModel(0)))
        // The row still exists with a null tab, so the delete succeeds.
        assertTrue(tabs.delete(FbTabModel(0)))
        assertNull(tabs.load(FbTabModel(0)))
    }

    @Test
    fun cookieTravelsThroughAParcel() {
        val parcel = Parcel.obtain()
        // writeParcelable records the class, so readParcelable needs a class loader that can find
        // CookieModel.
        parcel.writeParcelable(CookieModel(3, "me", null), 0)
        // Rewinds to the start before reading.
        parcel.setDataPosition(0)
        assertEquals(CookieModel(3, "me", null), parcel.readParcelable<CookieModel>(CookieModel::class.java.classLoader))
        parcel.recycle()
    }
}
