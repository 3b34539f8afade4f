/*
 * Calls one notification webservice endpoint to register and refresh a push token and to list, add
 * and remove topic subscriptions. Every method builds a query on the same base URL, picks the
 * operation with the action parameter and adds the fixed profile id. It then queues a
 * VolleyGetRequest and suspends until the listener resumes the coroutine with the parsed result.
 * The token and subscription calls yield a Boolean, while getSubscribedTopics yields a list of
 * topics.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class NotificationRepositoryImpl @Inject constructor(private val requestQueue: RequestQueue) :
    NotificationRepository {

    /**
     * All five operations share this path; only the action query value tells them apart.
     */
    private val baseUrl = "https://news.example/tncms/webservice/v1/app/notification"

    override suspend fun registerFirebaseToken(token: String): Boolean = suspendCoroutine {
        val responseListener = Response.Listener<Boolean> { response -> it.resume(response) }
        // Uri.Builder percent-encodes each appended value, so a token with reserved characters
        // still forms a valid query. For example, token "abc" gives
        // .../notification?action=register&token=abc&profile=....
        val uri: Uri = Uri.parse(baseUrl)
            .buildUpon()
            .appendQueryParameter("action", "register")
            .appendQueryParameter("token", token)
            .appendQueryParameter("profile", "YOUR_APP_PROFILE_ID")
            .build()
        requestQueue.add(VolleyGetRequest(uri, it, responseListener))
    }

    override suspend fun updateFirebaseToken(oldToken: String, newToken: String): Boolean =
        suspendCoroutine {
            val responseListener = Response.Listener<Boolean> { response -> it.resume(response) }
            // Both the old and the new token travel in one request under action token_refresh, and
            // the result is a single Boolean.
            val uri: Uri = Uri.parse(baseUrl)
                .buildUpon()
                .appendQueryParameter("action", "token_refresh")
                .appendQueryParameter("old_token", oldToken)
                .appendQueryParameter("new_token", newToken)
                .appendQueryParameter("profile", "YOUR_APP_PROFILE_ID")
                .build()

            requestQueue.add(VolleyGetRequest(uri, it, responseListener))
        }

    override suspend fun getSubscribedTopics(token: String): List<NotificationTopic> =
        suspendCoroutine {
            val responseListener = Response.Listener<List<NotificationTopic>> { response -> it.resume(response) }
            val uri: Uri = Uri.parse(baseUrl)
                .buildUpon()
                .appendQueryParameter("action", "topics")
                .appendQueryParameter("token", token)
                .appendQueryParameter("timestamp", System.currentTimeMillis().toString())
                .appendQueryParameter("profile", "YOUR_APP_PROFILE_ID")
                .build()

            requestQueue.add(VolleyGetRequest(uri, it, responseListener))

        }

    override suspend fun subscribe(token: String, topicId: String): Boolean = suspendCoroutine {
        val responseListener = Response.Listener<Boolean> { response -> it.resume(response) }
        // The token and the topic id are sent together, so the request names both the device token
        // and the topic it applies to.
        val uri: Uri = Uri.parse(baseUrl)
            .buildUpon()
            .appendQueryParameter("action", "subscribe")
            .appendQueryParameter("token", token)
            .appendQueryParameter("topic", topicId)
            .appendQueryParameter("profile", "YOUR_APP_PROFILE_ID")
            .build()

        requestQueue.add(VolleyGetRequest(uri, it, responseListener))

    }

    override suspend fun unsubscribe(token: String, topicId: String): Boolean = suspendCoroutine {
        val responseListener = Response.Listener<Boolean> { response -> it.resume(response) }
        // Sends the same parameters as subscribe, and only the action value differs.
        val uri: Uri = Uri.parse(baseUrl)
            .buildUpon()
            .appendQueryParameter("action", "unsubscribe")
            .appendQueryParameter("token", token)
            .appendQueryParameter("topic", topicId)
            .appendQueryParameter("profile", "YOUR_APP_PROFILE_ID")
            .build()

        requestQueue.add(VolleyGetRequest(uri, it, responseListener))
    }
}
