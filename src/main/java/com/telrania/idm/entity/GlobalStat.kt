/*
 * Holds overall transfer speeds and counts of active, waiting and stopped downloads.
 */
package com.telrania.idm.entity

data class GlobalStat(
    val downSpeed: Int,
    val upSpeed: Int,
    val numActive: Int,
    val numWaiting: Int,
    val numStopped: Int
)
