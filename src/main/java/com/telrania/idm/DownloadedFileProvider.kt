package com.telrania.idm

import androidx.core.content.FileProvider

/**
 * Provider class for handling downloaded files
 */
class DownloadedFileProvider : FileProvider()
