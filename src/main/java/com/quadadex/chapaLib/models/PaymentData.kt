/*
 * Payment details mapped to snake_case JSON keys such as first_name, tx_ref and created_at, with a
 * nested Customization and nullable meta.
 */
package com.quadadex.chapaLib.models

import com.squareup.moshi.Json

/**
 * Kotlin callers may omit charge, method, reference, createdAt and updatedAt, which then take
 * their defaults.
 */
@Json(name = "data")
data class PaymentData(
    @Json(name = "first_name") var firstName: String,
    @Json(name = "last_name") var lastName: String,
    var email: String,
    var currency: String,
    var amount: Double,
    var charge: Double? = 0.0,
    var mode: String,
    var method: String? = "",
    var type: String,
    var reference: String? = "",
    @Json(name = "tx_ref") var txRef: String,
    var customization: Customization,
    var meta: String?,
    @Json(name = "created_at") var createdAt: String? = "",
    @Json(name = "updated_at") var updatedAt: String? = "",
)
