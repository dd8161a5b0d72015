package com.quadadex.chapaLib.models

import j2.b_2
import java.io.Serializable

/**
 * Serializable, so instances can go through Java object serialization, with data kept as a String.
 */
@b_2(generateAdapter = true)
data class InitTransferResponse(
    val data: String,
    val message: String,
    val status: String
) : Serializable
