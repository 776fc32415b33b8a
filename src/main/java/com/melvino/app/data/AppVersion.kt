/*
 * Release info returned by app/version; fields the response omits fall back to these defaults.
 */
package com.melvino.app.data

data class AppVersion(
    val platform: String = "android",
    val versionCode: Int = 0,
    val versionName: String = "",
    val minSupportedVersionCode: Int = 0,
    val downloadUrl: String = "",
    val releaseNotes: String? = null,
    val publishedAt: String? = null
)
