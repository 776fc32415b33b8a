package com.melvino.app.data

/** One content category. */
data class Category(
    val id: Int = 0,
    val slug: String = "",
    val name: String = "",
    val description: String? = null,
    val icon: String? = null,
    val sortOrder: Int = 0
)
