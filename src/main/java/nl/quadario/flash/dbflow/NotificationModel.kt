package nl.quadario.flash.dbflow

/**
 * The times (epoch, and epochIm for messages) of the newest notifications seen for a user id,
 * stored through NotificationModelAdapter.
 */
data class NotificationModel(var id: Long = -1L, var epoch: Long = -1L, var epochIm: Long = -1L)
