/*
 * Reads every BookmarkModel from the default Realm once in onCreate and shows their titles in a
 * plain ListView. The Realm stays open until onDestroy closes it.
 */
package nl.quadario.flash.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import io.realm.Realm
import nl.quadario.flash.model.BookmarkModel
import nl.quadario.flash.utils.launchWebOverlay

/**
 * Lists the saved bookmarks by title; a click opens one in the web overlay.
 */
class BookmarksActivity : BaseActivity() {
    private lateinit var realm: Realm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Realm.init(this)
        realm = Realm.getDefaultInstance()
        // toList takes a snapshot list, so adapter positions and bookmarks indexes match;
        // bookmarks added while the screen is open do not appear.
        val bookmarks = realm.where(BookmarkModel::class.java).findAll().toList()
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, bookmarks.map { it.title })
        // bookMark.toString() turns a null URL into the text "null" rather than throwing.
        list.setOnItemClickListener { _, _, position, _ -> launchWebOverlay(bookmarks[position].bookMark.toString()) }
        setContentView(list)
    }

    override fun onDestroy() {
        // Closed before super.onDestroy so that the Realm opened in onCreate does not outlive the
        // screen.
        realm.close()
        super.onDestroy()
    }
}
