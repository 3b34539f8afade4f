/*
 * Holds a notification topic's id and display title, as parsed from JSON.
 */
package com.callavia.android.config.model

data class NotificationTopic(val id: String, val title: String)
