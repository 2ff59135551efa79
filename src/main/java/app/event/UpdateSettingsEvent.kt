/*
 * Carries a settings change as an integer type and value for one gid.
 */
package app.event

data class UpdateSettingsEvent(
    val type: Int,
    val value: Int,
    val gid: Long,
)
