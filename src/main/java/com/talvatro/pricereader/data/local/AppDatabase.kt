package com.talvatro.pricereader.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Product::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun productDao(): ProductDao

    companion object {
        private var instance: AppDatabase? = null
        private var instanceContext: Context? = null

        /**
         * One database per application context: a different application context (each
         * Robolectric test has its own Application and files) gets a new instance.
         */
        @Synchronized
        fun get(context: Context): AppDatabase {
            val app = context.applicationContext
            if (instance == null || instanceContext !== app) {
                instance = Room.databaseBuilder(app, AppDatabase::class.java, "price_reader.db").build()
                instanceContext = app
            }
            return instance!!
        }
    }
}
