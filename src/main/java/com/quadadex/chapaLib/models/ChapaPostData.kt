/*
 * Holds the fields of a payment request as non-null vars. Under Moshi, each annotated property
 * takes its given JSON name: either a snake_case name or a bracketed customization[...] name. Any
 * other property keeps its own name.
 */
package com.quadadex.chapaLib.models

import com.squareup.moshi.Json

data class ChapaPostData(
    var amount: Double,
    var currency: String,
    var email: String,
    @Json(name = "first_name") var firstName: String,
    @Json(name = "last_name") var lastName: String,
    @Json(name = "tx_ref") var txRef: String,
    @Json(name = "callback_url") var callbackUrl: String,
    @Json(name = "customization[title]") var customizationTitle: String,
    @Json(name = "customization[description]") var customizationDescription: String,
    @Json(name = "customization[logo]") var customizationLogo: String,
    @Json(name = "return_url") var returnUrl: String
)
