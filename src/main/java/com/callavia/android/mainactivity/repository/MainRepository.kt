/*
 * Suspending calls for the app profile, configs, recent video markers, live schedule and section
 * feed; the profile, configs and feed come back as raw strings.
 */
package com.callavia.android.mainactivity.repository

import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.feed.model.Marker

interface MainRepository {
    suspend fun getProfile(versionSelected: Int): String
    suspend fun getMainConfig(suffix: String): String
    suspend fun getSectionsConfig(suffix: String): String
    suspend fun getRecentMarkers(authToken: String): List<Marker>
    suspend fun getLiveVideoSchedule(url: String): List<LiveSchedule>
    suspend fun getSectionFeed(url: String): String
}
