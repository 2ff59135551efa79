/*
 * Pairs a nullable URL string with nullable CaptureData.
 */
package app.event

import app.download.CaptureData

data class OpenUrlEvent(val url: String?, val captureData: CaptureData?)
