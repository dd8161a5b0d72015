package com.quadadex.chapaLib.models

import j2.a_2

/**
 * The key subaccounts[id] contains brackets, so it cannot be a Kotlin property name.
 */
@a_2(name = "data")
data class SubAccountData(
    @a_2(name = "subaccounts[id]")
    val id: String
)
