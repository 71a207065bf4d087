/*
 * Realm needs the class to be open so that it can subclass it.
 */
package nl.quadario.flash.model

import io.realm.RealmObject

/**
 * A bookmarked page: its URL (bookMark) and title, kept in Realm.
 */
open class BookmarkModel : RealmObject() {
    var bookMark: String? = null
    var title: String? = null
}
