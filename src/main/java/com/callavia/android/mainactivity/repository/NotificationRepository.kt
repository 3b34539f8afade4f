/*
 * Suspending calls that register or replace a push token, list its subscribed topics and follow or
 * unfollow a topic, with Boolean results parsed from the server's reply.
 */
package com.callavia.android.mainactivity.repository

import com.callavia.android.config.model.NotificationTopic

interface NotificationRepository {
    suspend fun registerFirebaseToken(token: String): Boolean
    suspend fun updateFirebaseToken(oldToken: String, newToken: String): Boolean
    suspend fun getSubscribedTopics(token: String): List<NotificationTopic>
    suspend fun subscribe(token: String, topicId: String): Boolean
    suspend fun unsubscribe(token: String, topicId: String): Boolean
}
