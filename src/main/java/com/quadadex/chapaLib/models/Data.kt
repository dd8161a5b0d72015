package com.quadadex.chapaLib.models

import j2.a_2

/**
 * Only the checkout URL is kept, and var lets callers replace it after construction.
 */
data class Data(
    @a_2(name = "checkout_url") var checkoutUrl: String,

    )
