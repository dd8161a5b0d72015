package com.quadadex.chapaLib.models

import j2.b_2
import j2.a_2

/**
 * Each a_2 key is the snake_case form of its property, for example bankCode and bank_code.
 */
@b_2(generateAdapter = true)
data class SubAccount(
    @a_2(name = "business_name")
    val businessName: String,
    @a_2(name = "bank_code")
    val bankCode: String,
    @a_2(name = "account_name")
    val accountName: String,
    @a_2(name = "account_number")
    val accountNumber: String,
    @a_2(name = "split_type")
    val splitType: String,
    @a_2(name = "split_value")
    val splitValue: Double
)
