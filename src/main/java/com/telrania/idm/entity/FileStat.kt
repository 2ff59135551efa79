/*
 * Holds a file's size, modification time, existence and type flags.
 */
package com.telrania.idm.entity

data class FileStat(var file_size: Long = 0L, var file_modified: Long = 0L, var exists: Boolean = false, var isFile: Boolean = false, var isDir: Boolean = false)
