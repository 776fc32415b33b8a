/*
 * Wraps one page of directory items with its total, a limit of 50 by default, and its offset.
 */
package com.melvino.app.data

data class DirectoryPage(
    val items: List<DirectoryItem> = emptyList(),
    val total: Int = 0,
    val limit: Int = 50,
    val offset: Int = 0
)
