/*
 * Moshi model for a bank transfer; the generated adapter maps the snake_case JSON names given in
 * @Json onto these properties.
 */
package com.quadadex.chapaLib.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Transfer(
    @Json(name = "account_name") var accountName : String ,
    @Json(name = "account_number") var accountNumber : String ,
    @Json(name = "beneficiary_name") var beneficiaryName : String ,
    var amount : Double ,
    var currency :  String ,
    var reference : String ,
    @Json(name = "bank_code") var bankCode : String
  )
