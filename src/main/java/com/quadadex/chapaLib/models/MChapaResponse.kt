/*
 * A status, a message and a nullable PaymentData, the same shape as ChapaResponse.
 */
package com.quadadex.chapaLib.models

data class MChapaResponse(
    val status: String,
    val message: String,
    val data: PaymentData?
)
