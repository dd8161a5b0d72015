package com.quadadex.chapaLib.models

import j2.a_2

/**
 * Fields with defaults may be omitted. charge starts at 0.0, and method, reference and both
 * timestamps start empty.
 */
@a_2(name = "data")
data class PaymentData(
    @a_2(name = "first_name") var firstName: String,
    @a_2(name = "last_name") var lastName: String,
    var email: String,
    var currency: String,
    var amount: Double,
    var charge: Double? = 0.0,
    var mode: String,
    var method: String? = "",
    var type: String,
    var reference: String? = "",
    @a_2(name = "tx_ref") var txRef: String,
    var customization: Customization,
    var meta: String?,
    @a_2(name = "created_at") var createdAt: String? = "",
    @a_2(name = "updated_at") var updatedAt: String? = "",
)
