/*
 * Fetches the app profile, the main and sections configs, section feeds, recent video markers and
 * live schedules over HTTP, exposing each Volley request as a suspending call. Each method builds
 * a Uri, adds a VolleyGetRequest to the injected RequestQueue and suspends in suspendCoroutine
 * until the response listener resumes the coroutine with the delivered value. Profile and marker
 * calls use a fixed webservice root. Config calls use the site host or an absolute suffix. Feed
 * and schedule calls take a full URL from the caller. The queue is the only state kept between
 * calls.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.feed.model.Marker
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MainRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : MainRepository {

    /**
     * Webservice root used only by getProfile and getRecentMarkers; the config, feed and schedule
     * calls build their URLs without it.
     */
    private val baseUrl = "https://news.example/tncms/webservice/v1"

    override suspend fun getProfile(versionSelected: Int): String = suspendCoroutine {
        val responseListener = Response.Listener<String> { response -> it.resume(response) }
        val uri =
            Uri.parse("$baseUrl/app/profile")
                .buildUpon().apply {
                    appendQueryParameter("id", "YOUR_APP_PROFILE_ID")
                    // A versionSelected of 0 leaves the parameter off, giving
                    // .../app/profile?id=... only, while 3 gives .../app/profile?id=...&version=3.
                    if (versionSelected != 0) appendQueryParameter("version", "$versionSelected")
                }
                .build()
        requestQueue.add(VolleyGetRequest(uri, it, responseListener))
    }

    override suspend fun getMainConfig(suffix: String): String = suspendCoroutine {
        val responseListener = Response.Listener<String> { response -> it.resume(response) }
        // Absolute URLs are used as-is, anything else is resolved against the site host
        val baseUrl = if(suffix.contains("http")) suffix else "https://news.example/$suffix"
        val uri = Uri.parse("$baseUrl/index.json")
                .buildUpon()
                .build()
        requestQueue.add(VolleyGetRequest(uri, it, responseListener))
    }

    override suspend fun getSectionsConfig(suffix: String): String = suspendCoroutine {
        val responseListener = Response.Listener<String> { response -> it.resume(response) }
        val baseUrl = if(suffix.contains("http")) suffix else "https://news.example/$suffix"
        // Same host rule as getMainConfig, with the sections index path appended instead of
        // index.json at the root.
        val uri = Uri.parse("$baseUrl/sections/index.json")
            .buildUpon()
            .build()
        requestQueue.add(VolleyGetRequest(uri, it, responseListener))
    }

    override suspend fun getRecentMarkers(authToken: String): List<Marker> = suspendCoroutine {
        val responseListener = Response.Listener<List<Marker>> { response -> it.resume(response) }
        val uri =
            Uri.parse("$baseUrl/video/get_recent_markers")
                .buildUpon()
                .appendQueryParameter("authtoken", authToken)
                .build()

        requestQueue.add(VolleyGetRequest(uri, it, responseListener))
    }

    override suspend fun getLiveVideoSchedule(url: String): List<LiveSchedule> =
        suspendCoroutine {
            val responseListener = Response.Listener<List<LiveSchedule>> { response -> it.resume(response) }
            // Parsing and rebuilding leaves the caller's URL as given, so any query parameters it
            // needs must already be in it.
            val uri = Uri.parse(url).buildUpon().build()
            requestQueue.add(VolleyGetRequest(uri, it, responseListener))
        }

    override suspend fun getSectionFeed(url: String) = suspendCoroutine<String> {
        val responseListener = Response.Listener<String> { response -> it.resume(response) }
        val uri = Uri.parse(url).buildUpon().build()
        requestQueue.add(VolleyGetRequest(uri, it, responseListener))
    }
}
