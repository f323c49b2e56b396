// Stand-in for ActiveAndroid (not served): stores Model subclasses in SQLite, a table per @Table, a TEXT column per @Column field.
package com.activeandroid

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import java.lang.reflect.Field
import java.lang.reflect.Modifier

object ActiveAndroid {
    private var helper: DatabaseHelper? = null
    private var appContext: Context? = null

    /** Opens the database; calling again for the same application does nothing. */
    @JvmStatic
    fun initialize(context: Context) = initialize(Configuration.Builder(context).create())

    @JvmStatic
    @Synchronized
    fun initialize(configuration: Configuration) {
        val app = configuration.context.applicationContext ?: configuration.context
        val current = helper
        if (current != null && appContext === app) {
            configuration.modelClasses.forEach { TableInfo.of(it).ensureTable(current.writableDatabase) }
            return
        }
        current?.close()
        appContext = app
        helper = DatabaseHelper(app, configuration)
    }

    @JvmStatic
    @Synchronized
    internal fun database(): SQLiteDatabase =
        (helper ?: throw IllegalStateException("ActiveAndroid.initialize(context) has not been called")).writableDatabase

    /** The open database with the model's table created if it was missing. */
    internal fun database(type: Class<out Model>): SQLiteDatabase {
        val db = database()
        TableInfo.of(type).ensureTable(db)
        return db
    }
}

class Configuration private constructor(val context: Context, val databaseName: String, val modelClasses: List<Class<out Model>>) {
    class Builder(private val context: Context) {
        private val classes = mutableListOf<Class<out Model>>()

        fun addModelClass(modelClass: Class<out Model>): Builder {
            classes.add(modelClass)
            return this
        }

        /**
         * The database name is fixed here, unlike ActiveAndroid, which reads it from the
         * manifest's AA_DB_NAME metadata and uses this name only as the fallback.
         */
        fun create(): Configuration = Configuration(context, "Application.db", classes.toList())
    }
}

abstract class Model {
    @Transient
    private var mId: Long? = null

    /** The row id, null until the first save(). */
    fun getId(): Long? = mId

    /** Inserts the row (first time) or updates it; returns its id. */
    fun save(): Long {
        val info = TableInfo.of(javaClass)
        val db = ActiveAndroid.database(javaClass)
        val values = info.toValues(this)
        val id = mId
        if (id == null) {
            mId = db.insertOrThrow(info.table, null, values)
        } else {
            db.update(info.table, values, "${TableInfo.ID} = ?", arrayOf(id.toString()))
        }
        return mId!!
    }

    /** Deletes this row; a model never saved has none. */
    fun delete() {
        val id = mId ?: return
        val info = TableInfo.of(javaClass)
        ActiveAndroid.database(javaClass).delete(info.table, "${TableInfo.ID} = ?", arrayOf(id.toString()))
        mId = null
    }

    internal fun loadFrom(info: TableInfo, cursor: Cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(TableInfo.ID))
        info.fill(this, cursor)
    }
}

/** Table name and stored fields of a Model subclass, read once by reflection. */
internal class TableInfo private constructor(val type: Class<out Model>) {
    val table: String = type.getAnnotation(Table::class.java)?.name ?: type.simpleName
    private val columns: List<Pair<String, Field>>
    private val created = java.util.Collections.newSetFromMap(java.util.WeakHashMap<SQLiteDatabase, Boolean>())

    init {
        val found = mutableListOf<Pair<String, Field>>()
        var c: Class<*>? = type
        while (c != null && c != Model::class.java) {
            for (f in c.declaredFields) {
                val column = f.getAnnotation(Column::class.java) ?: continue
                if (Modifier.isStatic(f.modifiers)) continue
                f.isAccessible = true
                // Every column must be a String and is stored as TEXT, unlike ActiveAndroid, which
                // also maps numbers, booleans, dates and other field types to their own SQLite
                // column types.
                sqlType(f.type) // rejects unsupported field types early
                found.add((column.name.ifEmpty { f.name }) to f)
            }
            c = c.superclass
        }
        columns = found
    }

    @Synchronized
    fun ensureTable(db: SQLiteDatabase) {
        if (!created.add(db)) return
        val defs = columns.joinToString("") { (name, f) -> ", \"$name\" ${sqlType(f.type)}" }
        db.execSQL("CREATE TABLE IF NOT EXISTS \"$table\" ($ID INTEGER PRIMARY KEY AUTOINCREMENT$defs)")
    }

    fun toValues(model: Model): ContentValues {
        val values = ContentValues()
        for ((name, f) in columns) values.put(name, f.get(model) as String?)
        return values
    }

    fun fill(model: Model, cursor: Cursor) {
        for ((name, f) in columns) f.set(model, cursor.getString(cursor.getColumnIndexOrThrow(name)))
    }

    companion object {
        const val ID = "Id"
        private val cache = HashMap<Class<*>, TableInfo>()

        @Synchronized
        fun of(type: Class<out Model>): TableInfo = cache.getOrPut(type) { TableInfo(type) }

        /** The app's models store only strings. */
        private fun sqlType(t: Class<*>): String =
            if (t == String::class.java) "TEXT" else throw IllegalArgumentException("ActiveAndroid stand-in: unsupported column type $t")
    }
}

internal class DatabaseHelper(context: Context, private val configuration: Configuration) :
    SQLiteOpenHelper(context, configuration.databaseName, null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        configuration.modelClasses.forEach { TableInfo.of(it).ensureTable(db) }
    }

    override fun onOpen(db: SQLiteDatabase) {
        configuration.modelClasses.forEach { TableInfo.of(it).ensureTable(db) }
    }

    /**
     * Nothing runs on a version change, and the version is always 1, whereas ActiveAndroid reads
     * the version from the manifest and runs the migration scripts in its assets.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
