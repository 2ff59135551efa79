/*
 * Carries one download's state as plain values: identifier, sizes, speed, connections, error
 * details, status, file name and piece layout.
 */
package com.telrania.idm.entity

class NativeDownloadItem(
    val gid: Long,
    val totalLength: Long,
    val completedLength: Long,
    val downloadSpeed: Int,
    val numConnections: Int,
    val errorCode: Int,
    val errorMessage: String,
    val downloadStatus: Int,
    val fileName: String,
    val numPieces: Int,
    val bitfield: ByteArray,
    val pieceSize: Int,
    val partialPiecesInfo: String,
)
