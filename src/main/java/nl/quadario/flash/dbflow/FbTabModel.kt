package nl.quadario.flash.dbflow

import nl.quadario.flash.facebook.FbTab

/**
 * The tab shown at a position, stored through FbTabModelAdapter.
 */
data class FbTabModel(var position: Int = -1, var tab: FbTab? = null)
