package com.quadadex.chapaPay

import com.quadadex.chapaLib.models.Customization
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MKPData(
    @Json(name = "first_name")
    var firstName: String,
    @Json(name = "last_name")
    var lastName: String, /* the transactions email */
    var email: String,
    var currency: String, /* amount to be charged */
    var amount: Double,
    var charge: Double?,
    var mode: String, /* User Defined secret key*/
    var secrateKey: String,
    var publicKey: String,
    var encriptionKey: String?, /* transaction reference */
    @Json(name = "tx_ref")
    var txRef: String,
    var customization: Customization, /*transaction defining additional information */
    var meta: String?, /* when the it was created */
    @Json(name = "created_at")
    var createdAt: String?, /* when it was last updated */
    @Json(name = "updated_at")
    var updatedAt: String?
)
