// Stand-in for ActiveAndroid's query builders (not served): Select().from(T).execute() reads every row, Delete().from(T).execute() removes them.
package com.activeandroid.query

import com.activeandroid.ActiveAndroid
import com.activeandroid.Model
import com.activeandroid.TableInfo

class Select {
    fun from(table: Class<out Model>): From = From(table, delete = false)
}

class Delete {
    fun from(table: Class<out Model>): From = From(table, delete = true)
}

class From internal constructor(private val type: Class<out Model>, private val delete: Boolean) {
    /** Select: the rows in insertion order as models. Delete: removes all rows, returns an empty list. */
    fun <T : Model> execute(): MutableList<T> {
        val info = TableInfo.of(type)
        val db = ActiveAndroid.database(type)
        val rows = ArrayList<T>()
        if (delete) {
            db.delete(info.table, null, null)
            return rows
        }
        db.query(info.table, null, null, null, null, null, TableInfo.ID).use { cursor ->
            while (cursor.moveToNext()) {
                val constructor = type.getDeclaredConstructor()
                constructor.isAccessible = true
                val model = constructor.newInstance()
                model.loadFrom(info, cursor)
                @Suppress("UNCHECKED_CAST")
                rows.add(model as T)
            }
        }
        return rows
    }
}
