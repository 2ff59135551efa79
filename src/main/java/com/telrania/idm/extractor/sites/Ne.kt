/*
 * Performs no extraction: parse always returns an empty map.
 */
package com.telrania.idm.extractor.sites

import app.extractor.resolve.Extractor

class Ne : Extractor() {
    @Suppress("SpellCheckingInspection")
    override suspend fun parse(): Map<String, String>? {
        return emptyMap()
    }
}
