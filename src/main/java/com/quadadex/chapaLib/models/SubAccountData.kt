/*
 * Holds one subaccount id read from the JSON key subaccounts[id].
 */
package com.quadadex.chapaLib.models

import com.squareup.moshi.Json

@Json(name = "data")
data class SubAccountData(
    @Json(name = "subaccounts[id]")
    val id: String
)
