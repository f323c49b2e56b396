// Stand-in for ActiveAndroid's ContentProvider (not served): onCreate initializes ActiveAndroid with getConfiguration(); it serves no content URIs.
package com.activeandroid.content

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.activeandroid.ActiveAndroid
import com.activeandroid.Configuration

abstract class ContentProvider : android.content.ContentProvider() {
    override fun onCreate(): Boolean {
        ActiveAndroid.initialize(getConfiguration())
        return true
    }

    protected open fun getConfiguration(): Configuration = Configuration.Builder(context!!).create()

    /**
     * Every data call here returns null or 0, whereas ActiveAndroid's provider serves model tables
     * through content URIs.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
