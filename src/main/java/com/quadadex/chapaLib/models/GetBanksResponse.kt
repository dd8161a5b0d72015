package com.quadadex.chapaLib.models

import j2.b_2

/**
 * status is nullable, unlike data and message, so readers must handle null.
 */
@b_2(generateAdapter = true)
data class GetBanksResponse(
    val data: List<Bank>,
    val message: String,
    val status: String?
)
