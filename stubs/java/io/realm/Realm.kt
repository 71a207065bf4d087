// Stands in for Realm (io.realm): an in-memory object store, shared by the whole process, that
// keeps what is created until it is deleted.
package io.realm

import android.content.Context

abstract class RealmObject

/** Query results, in the order the objects were created. */
interface OrderedRealmCollection<T> : List<T> {
    /** Deletes these objects from the store; true if there were any. */
    fun deleteAllFromRealm(): Boolean
}

class Realm private constructor() {
    interface Transaction {
        fun execute(realm: Realm)
    }

    /**
     * Runs transaction under the store's lock without rollback, so objects it created before
     * throwing stay, unlike Realm, which cancels; createObject and deleteAllFromRealm also work
     * outside it here, where Realm throws.
     */
    fun executeTransaction(transaction: Transaction) = synchronized(objects) { transaction.execute(this) }

    /** A new object of cls, kept in the store. */
    fun <T : RealmObject> createObject(cls: Class<T>): T =
        cls.getDeclaredConstructor().newInstance().also { synchronized(objects) { objects += it } }

    fun <T : RealmObject> where(cls: Class<T>) = RealmQuery(cls)

    /** Nothing to release: the store is kept in memory for the whole process. */
    fun close() {}

    class RealmQuery<T : RealmObject> internal constructor(private val cls: Class<T>) {
        private val filters = mutableListOf<(T) -> Boolean>()

        /** Keeps the objects whose property field (read through its getter) equals value. */
        fun equalTo(field: String, value: String?) = apply {
            val getter = cls.getMethod("get" + field.replaceFirstChar { it.uppercase() })
            filters += { getter.invoke(it) == value }
        }

        fun findAll(): OrderedRealmCollection<T> {
            val found = synchronized(objects) { objects.filterIsInstance(cls).filter { o -> filters.all { it(o) } } }
            return object : OrderedRealmCollection<T>, List<T> by found {
                override fun deleteAllFromRealm() = synchronized(objects) { objects.removeAll { o -> found.any { it === o } } }
            }
        }
    }

    companion object {
        private val objects = mutableListOf<RealmObject>()
        private val instance = Realm()

        @JvmStatic
        fun init(context: Context) {}

        @JvmStatic
        fun getDefaultInstance() = instance
    }
}
