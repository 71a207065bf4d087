/*
 * Renaming a constant breaks rows already stored under its old name.
 */
package nl.quadario.flash.facebook

/**
 * The app's Facebook tabs, stored by constant name.
 */
enum class FbTab {
    FEED, NOTIFICATIONS, MESSAGES, FRIENDS, SEARCH
}
