package com.quadadex.chapaLib.models

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

/**
 * Each Json key is the snake_case form of its property, for example bankCode and bank_code.
 */
@JsonClass(generateAdapter = true)
data class SubAccount(
    @Json(name = "business_name")
    val businessName: String,
    @Json(name = "bank_code")
    val bankCode: String,
    @Json(name = "account_name")
    val accountName: String,
    @Json(name = "account_number")
    val accountNumber: String,
    @Json(name = "split_type")
    val splitType: String,
    @Json(name = "split_value")
    val splitValue: Double
)
