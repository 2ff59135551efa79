/*
 * Declares the Room database that hands out the download, bookmark and browser history DAOs,
 * together with the migrations that step the schema from version 1 to version 5. Each Migration is
 * a JvmField constant so it can be handed to Room's builder, and Room runs the ones needed in
 * version order: a version 1 file goes through 1→2, 2→3, 3→4 and 4→5 in turn. The migrations only
 * issue raw SQL, and Room checks the resulting tables against its expected schema afterwards, so
 * names, types and NOT NULL flags here must match exactly.
 */
package com.telrania.idm.database

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.download.db.BrowserHistoryDao
import app.download.db.DownloadItemDao
import app.download.db.BookmarkDao

/**
 * Room generates the implementation of this abstract class and its three DAO getters, so callers
 * obtain an instance from Room's builder rather than constructing one.
 */
abstract class IdmDb : RoomDatabase() {
    abstract fun getDownloadDao(): DownloadItemDao
    abstract fun getBookmarkDao(): BookmarkDao
    abstract fun getBrowserHistoryDao(): BrowserHistoryDao

    companion object {
        @JvmField
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Nullable columns need no default, so existing rows simply get NULL for
                // EXPECTED_TOTALD_SIZE and RETRY_SEQ.
                database.execSQL("ALTER TABLE DOWNLOAD_ITEM ADD COLUMN EXPECTED_TOTALD_SIZE INTEGER")
                database.execSQL("ALTER TABLE DOWNLOAD_ITEM ADD COLUMN RETRY_SEQ TEXT")
                // SQLite will not add a NOT NULL column without a non-null default, so DEFAULT 0
                // is what lets existing rows take this column.
                database.execSQL("ALTER TABLE DOWNLOAD_ITEM ADD COLUMN PEAK_DOWNLOAD_SPEED INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Rebuilds DOWNLOAD_ITEM through a temporary table and recreates the unique URL index of BROWSER_HISTORY_ITEM.
         */
        @JvmField
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The new table is created with the full version 3 column list, because SQLite's
                // ALTER TABLE cannot redefine existing columns; rows are copied across, the old
                // table is dropped and the copy takes its name.
                database.execSQL("CREATE TABLE IF NOT EXISTS `DOWNLOAD_ITEM_TEMP` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `QUEUE_POSITION` INTEGER NOT NULL, `URL` TEXT NOT NULL, " +
                    "`PARENT_URL` TEXT, `DESTINATION` TEXT NOT NULL, `FILE_NAME` TEXT, `FILE_PATH` TEXT, `FILE_TYPE` TEXT, `SUGGESTED_NAME` TEXT, `TOTAL_SIZE` INTEGER NOT NULL, `COMPLETED_SIZE` INTEGER NOT NULL, " +
                    "`NUM_CONNECTIONS` INTEGER NOT NULL, `NUM_ACTIVE_CONNECTIONS` INTEGER NOT NULL, `ELAPSE_TIME` INTEGER NOT NULL, `DOWNLOAD_SPEED` INTEGER NOT NULL, `DOWNLOAD_STATUS` INTEGER NOT NULL, " +
                    "`ERROR_CODE` INTEGER NOT NULL, `NUM_PIECES` INTEGER NOT NULL, `BITFIELD` TEXT, `PIECE_LENGTH` INTEGER NOT NULL, `RESUMEABLE` INTEGER NOT NULL, `DOWNLOAD_PERCENT` INTEGER NOT NULL, " +
                    "`COOKIES` TEXT, `CREATE_TIME` INTEGER NOT NULL, `START_TIME` INTEGER NOT NULL, `COMPLETED_TIME` INTEGER NOT NULL, `MAX_DOWNLOAD_SPEED` INTEGER NOT NULL, " +
                    "`USER_NAME` TEXT, `PASSWORD` TEXT, `EXPECTED_TOTALD_SIZE` INTEGER, `RETRY_SEQ` TEXT, `PEAK_DOWNLOAD_SPEED` INTEGER NOT NULL)")

                // Columns are named on both sides, so the copy does not depend on column order in
                // the old table, and copying _id keeps each row's id; PEAK_DOWNLOAD_SPEED is
                // filled with the literal 0, so any value stored at version 2 becomes 0.
                database.execSQL("INSERT INTO DOWNLOAD_ITEM_TEMP(`_id`,`QUEUE_POSITION`,`URL`,`PARENT_URL`,`DESTINATION`,`FILE_NAME`,`FILE_PATH`,`FILE_TYPE`,`SUGGESTED_NAME`,`TOTAL_SIZE`,`COMPLETED_SIZE`," +
                    "`NUM_CONNECTIONS`,`NUM_ACTIVE_CONNECTIONS`,`ELAPSE_TIME`,`DOWNLOAD_SPEED`,`DOWNLOAD_STATUS`,`ERROR_CODE`,`NUM_PIECES`,`BITFIELD`,`PIECE_LENGTH`," +
                    "`RESUMEABLE`,`DOWNLOAD_PERCENT`,`COOKIES`,`CREATE_TIME`,`START_TIME`,`COMPLETED_TIME`,`MAX_DOWNLOAD_SPEED`,`USER_NAME`,`PASSWORD`,`EXPECTED_TOTALD_SIZE`,`RETRY_SEQ`,`PEAK_DOWNLOAD_SPEED`) " +
                    "SELECT `_id`,`QUEUE_POSITION`,`URL`,`PARENT_URL`,`DESTINATION`,`FILE_NAME`,`FILE_PATH`,`FILE_TYPE`,`SUGGESTED_NAME`,`TOTAL_SIZE`,`COMPLETED_SIZE`," +
                    "`NUM_CONNECTIONS`,`NUM_ACTIVE_CONNECTIONS`,`ELAPSE_TIME`,`DOWNLOAD_SPEED`,`DOWNLOAD_STATUS`,`ERROR_CODE`,`NUM_PIECES`,`BITFIELD`,`PIECE_LENGTH`," +
                    "`RESUMEABLE`,`DOWNLOAD_PERCENT`,`COOKIES`,`CREATE_TIME`,`START_TIME`,`COMPLETED_TIME`,`MAX_DOWNLOAD_SPEED`,`USER_NAME`,`PASSWORD`,`EXPECTED_TOTALD_SIZE`,`RETRY_SEQ`,0 " +
                    "FROM DOWNLOAD_ITEM")

                // The drop must come after the copy, and the rename after the drop, since the name
                // DOWNLOAD_ITEM has to be free before the temporary table can take it.
                database.execSQL("DROP TABLE DOWNLOAD_ITEM")
                database.execSQL("ALTER TABLE DOWNLOAD_ITEM_TEMP RENAME TO DOWNLOAD_ITEM")

                // Without IF EXISTS, this statement throws unless a version 2 database already has
                // the index, and the upgrade then fails.
                database.execSQL("DROP INDEX IDX_BROWSER_HISTORY_ITEM_URL")
                // Being UNIQUE, the index cannot be built if two existing history rows share a
                // URL.
                database.execSQL("CREATE UNIQUE INDEX IDX_BROWSER_HISTORY_ITEM_URL ON BROWSER_HISTORY_ITEM (URL)")
            }
        }

        /**
         * Adds the bookmark table and its unique URL index.
         */
        @JvmField
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // IF NOT EXISTS lets the statement pass when the table is already present.
                database.execSQL("CREATE TABLE IF NOT EXISTS `BOOKMARK_ITEM` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `URL` TEXT NOT NULL, `TITLE` TEXT NOT NULL, `FAVICON` TEXT, " +
                    "`CREATE_TIME` INTEGER NOT NULL, `LAST_ACCESS_TIME` INTEGER NOT NULL, `LAST_MODIFIED_TIME` INTEGER NOT NULL)")
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `IDX_BOOKMARK_ITEM_URL` ON `BOOKMARK_ITEM` (`URL`)")
            }
        }

        /**
         * Adds seven DOWNLOAD_ITEM columns with ALTER TABLE alone: existing rows get NULL in the
         * two TEXT columns and 0 in the five INTEGER NOT NULL ones.
         */
        @JvmField
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE DOWNLOAD_ITEM ADD COLUMN `USER_AGENT` TEXT")
                database.execSQL("ALTER TABLE DOWNLOAD_ITEM ADD COLUMN `CHECKSUM` TEXT")
                database.execSQL("ALTER TABLE DOWNLOAD_ITEM ADD COLUMN `DOWNLOAD_CATEGORY` INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE DOWNLOAD_ITEM ADD COLUMN `ACTIVE_TIME` INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE DOWNLOAD_ITEM ADD COLUMN `DOWNLOAD_METHOD` INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE DOWNLOAD_ITEM ADD COLUMN `SCHEDULED_TIME` INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE DOWNLOAD_ITEM ADD COLUMN `SCHEDULE_ENABLE` INTEGER NOT NULL DEFAULT 0")
            }
        }
    }

}
