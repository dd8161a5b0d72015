/*
 * A status, a message and a nullable Data, the same fields as MChapaPayment.
 */
package com.quadadex.chapaLib.models

data class MGChapaPayment(
    val status: String,
    val message: String,
    val data: Data?
)
