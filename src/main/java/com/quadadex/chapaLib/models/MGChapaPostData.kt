/*
 * The same six properties and JSON names as MChapaPostData, with first_name, last_name and tx_ref
 * set by @Json.
 */
package com.quadadex.chapaLib.models

import com.squareup.moshi.Json

data class MGChapaPostData(
    var amount: Double,
    var currency: String,
    var email: String,
    @Json(name = "first_name") var firstName: String,
    @Json(name = "last_name") var lastName: String,
    @Json(name = "tx_ref") var txRef: String
)
