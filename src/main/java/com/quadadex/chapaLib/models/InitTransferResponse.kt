/*
 * Transfer reply whose data is a plain string; Moshi generates its adapter, and Serializable
 * allows Java serialization.
 */
package com.quadadex.chapaLib.models

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class InitTransferResponse(
    val data: String,
    val message: String,
    val status: String
) : Serializable
