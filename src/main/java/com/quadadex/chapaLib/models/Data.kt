/*
 * Holds the checkout URL read from the JSON key checkout_url.
 */
package com.quadadex.chapaLib.models

import com.squareup.moshi.Json

data class Data(
    @Json(name = "checkout_url") var checkoutUrl: String,

    )
