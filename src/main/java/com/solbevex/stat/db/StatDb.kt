/*
 * SQLite store for arbitrary objects in a single table keyed by an id plus the class name. Each
 * object is serialised whole to JSON with Gson, and its id is read by reflection. Reads filter on
 * the class name and deserialise the stored JSON; findAll returns rows in rowid order. delete
 * removes a batch inside one transaction.
 */
package com.solbevex.stat.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.google.gson.Gson
import com.solbevex.stat.db.annotation.Id

import java.lang.reflect.Field

/**
 * 统计库：实体按类名存为 JSON，主键为 [Id] 标记的字段
 */
class StatDb private constructor(context: Context) : SQLiteOpenHelper(context, "stat.db", null, 1) {

    private val gson = Gson()

    override fun onCreate(db: SQLiteDatabase) {
        // The composite key lets different classes use the same id value without clashing.
        db.execSQL("CREATE TABLE entity (id TEXT NOT NULL, type TEXT NOT NULL, json TEXT NOT NULL, PRIMARY KEY (id, type))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun save(entity: Any) {
        // insertOrThrow throws SQLException when the same id and class already exist; existing
        // rows go through update.
        writableDatabase.insertOrThrow("entity", null, values(entity))
    }

    fun update(entity: Any) {
        // A row never saved stays absent, because update changes zero rows rather than inserting.
        writableDatabase.update("entity", values(entity), "id = ? AND type = ?", arrayOf(id(entity), entity.javaClass.name))
    }

    fun <T> findById(id: String?, type: Class<T>): T? {
        // The id is bound as a string argument, and SQLite's binding rejects null, so a null id
        // makes the query throw.
        readableDatabase.query("entity", arrayOf("json"), "id = ? AND type = ?", arrayOf(id, type.name), null, null, null).use {
            return if (it.moveToFirst()) gson.fromJson(it.getString(0), type) else null
        }
    }

    fun <T> findAll(type: Class<T>): List<T> {
        val list = mutableListOf<T>()
        // Ordering by rowid gives insertion order, and update keeps a row's rowid.
        readableDatabase.query("entity", arrayOf("json"), "type = ?", arrayOf(type.name), null, null, "rowid").use {
            while (it.moveToNext()) list.add(gson.fromJson(it.getString(0), type))
        }
        return list
    }

    fun delete(entities: List<Any>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // If any id lookup throws, setTransactionSuccessful is skipped and every delete in the
            // batch is rolled back.
            entities.forEach { db.delete("entity", "id = ? AND type = ?", arrayOf(id(it), it.javaClass.name)) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun values(entity: Any) = ContentValues().apply {
        put("id", id(entity))
        put("type", entity.javaClass.name)
        put("json", gson.toJson(entity))
    }

    private fun id(entity: Any): String {
        // first throws NoSuchElementException when no field carries Id. declaredFields covers only
        // the entity's own class, not inherited fields.
        val field: Field = entity.javaClass.declaredFields.first { it.isAnnotationPresent(Id::class.java) }
        field.isAccessible = true
        return field.get(entity).toString()
    }

    companion object {
        @JvmStatic
        fun create(context: Context) = StatDb(context.applicationContext)
    }
}
