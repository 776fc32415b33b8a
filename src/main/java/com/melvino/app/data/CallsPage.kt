package com.melvino.app.data

/** A paginated page of call history. */
data class CallsPage(
    val items: List<CallItem> = emptyList(),
    val total: Int = 0,
    val limit: Int = 50,
    val offset: Int = 0
)
