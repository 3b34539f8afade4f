/*
 * Holds a video marker: an id and its Long position.
 */
package com.callavia.android.feed.model

data class Marker(val id: String, val position: Long)
