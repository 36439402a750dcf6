package com.renratro.android.obfuscated

/**
 * The camera screen's name for the editor's runtime permission requests.
 */
typealias PermissionRequest = PermissionRequests
