/*
 * The record that StreamerTree serializes; timestamp defaults to the wall-clock milliseconds when
 * the instance is created.
 */
package com.melmerio.logstreamer.entity

import kotlinx.serialization.Serializable

@Serializable
internal data class Field(
    val priority: Int,
    val timestamp: Long = System.currentTimeMillis(),
    val tag: String,
    val sender: String,
    val message: String,
)
