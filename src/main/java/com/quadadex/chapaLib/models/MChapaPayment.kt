/*
 * A status, a message and a nullable Data value, all read-only.
 */
package com.quadadex.chapaLib.models

data class MChapaPayment(
    val status: String,
    val message: String,
    val data: Data?
)
