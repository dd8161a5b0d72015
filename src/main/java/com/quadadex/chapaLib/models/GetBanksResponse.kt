/*
 * Bank list response with a Moshi-generated adapter; status may be null.
 */
package com.quadadex.chapaLib.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetBanksResponse(
    val data: List<Bank>,
    val message: String,
    val status: String?
)
