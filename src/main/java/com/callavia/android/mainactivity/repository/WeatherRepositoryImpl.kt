/*
 * Loads hourly and daily forecasts for a zip code from the webservice forecast endpoint as
 * suspending calls. Both methods build a query on the same path and queue a VolleyGetRequest on
 * the injected RequestQueue. They then suspend until the listener resumes the coroutine with the
 * parsed list.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class WeatherRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue,
) : WeatherRepository {

    private val baseUrl= "https://news.example/tncms/webservice/v1"

    override suspend fun getHourlyWeather(zipcode: String): List<HourlyWeather> = suspendCoroutine {
        val responseListener = Response.Listener<List<HourlyWeather>> { response -> it.resume(response) }
        val uri =
            Uri.parse("$baseUrl/weather/forecast")
                .buildUpon()
                .appendQueryParameter("type", "hourly")
                .appendQueryParameter("period", "48")
                .appendQueryParameter(
                    "zipcode",
                    zipcode
                )
                .build()
        requestQueue.add(VolleyGetRequest(uri, it, responseListener))
    }

    override suspend fun getDailyWeather(zipcode: String): List<DailyWeather> = suspendCoroutine {
        val responseListener = Response.Listener<List<DailyWeather>> { response -> it.resume(response) }
        val uri =
            Uri.parse("$baseUrl/weather/forecast")
                .buildUpon()
                .appendQueryParameter("vendor", "noaa")
                .appendQueryParameter("type", "daily")
                .appendQueryParameter("period", "7")
                .appendQueryParameter(
                    "zipcode",
                    zipcode
                )
                .build()
        requestQueue.add(VolleyGetRequest(uri, it, responseListener))
    }
}
