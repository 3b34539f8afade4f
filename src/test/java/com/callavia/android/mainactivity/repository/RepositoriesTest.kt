/*
 * Checks each repository against a fake Volley network that records every requested URL and
 * answers with a preset body. Tests therefore assert both the parsed result and the exact URLs
 * sent, including query encoding. Each test sets the body through call, runs the suspending method
 * to completion, then compares the collected URLs with sent.
 */
package com.callavia.android.mainactivity.repository

import com.android.volley.ExecutorDelivery
import com.android.volley.Network
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.RequestQueue
import com.android.volley.toolbox.NoCache
import com.callavia.android.config.model.LiveSchedule
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.feed.model.Marker
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    private val api = "https://news.example/tncms/webservice/v1"
    /**
     * JUnit builds a fresh instance per test, so urls holds only the current test's requests, in
     * send order.
     */
    private val urls = mutableListOf<String>()
    private var body: String? = null
    /**
     * Returns the preset body as bytes with no headers, so decoding falls back to UTF-8; a null
     * body throws NoConnectionError to act as an offline network.
     */
    private val queue = RequestQueue(NoCache(), Network {
        urls += it.url
        NetworkResponse((body ?: throw NoConnectionError()).toByteArray())
    }, 1, ExecutorDelivery(Runnable::run)).apply { start() }
    private val main = MainRepositoryImpl(queue)
    private val weather = WeatherRepositoryImpl(queue)
    private val notification = NotificationRepositoryImpl(queue)

    /**
     * Sets the body every request inside job will receive, then blocks until the suspended call
     * resumes through the inline delivery.
     */
    private fun <T> call(answer: String?, job: suspend () -> T): T {
        body = answer
        return runBlocking { job() }
    }

    private fun sent(vararg expected: String) = assertEquals(expected.toList(), urls)

    @Test
    fun profileSendsVersionUnlessZero() {
        // Version 0 leaves out the version parameter, while 3 appends &version=3.
        assertEquals("{\"v\":2}", call("{\"v\":2}") { main.getProfile(0) })
        call("{}") { main.getProfile(3) }
        sent("$api/app/profile?id=YOUR_APP_PROFILE_ID", "$api/app/profile?id=YOUR_APP_PROFILE_ID&version=3")
    }

    @Test
    fun configsResolveSuffixUnlessAbsolute() {
        assertEquals("main", call("main") { main.getMainConfig("news") })
        assertEquals("sections", call("sections") { main.getSectionsConfig("http://other.example/app") })
        call("") { main.getMainConfig("https://other.example") }
        call("") { main.getSectionsConfig("news") }
        sent(
            "https://news.example/news/index.json", "http://other.example/app/sections/index.json",
            "https://other.example/index.json", "https://news.example/news/sections/index.json",
        )
    }

    @Test
    fun recentMarkers() {
        // The & inside the token must arrive percent-encoded as %26, or it would split the query.
        val markers = call("""[{"id":"v1","position":42},{"id":"v2","position":7}]""") { main.getRecentMarkers("a&b") }
        assertEquals(listOf(Marker("v1", 42), Marker("v2", 7)), markers)
        sent("$api/video/get_recent_markers?authtoken=a%26b")
    }

    @Test
    fun liveScheduleAndSectionFeed() {
        val live = call("""[{"title":"A","start":"8","end":"9"},{"title":"B","start":"9","end":"10"}]""") {
            main.getLiveVideoSchedule("https://news.example/live?day=1")
        }
        assertEquals(listOf(LiveSchedule("A", "8", "9"), LiveSchedule("B", "9", "10")), live)
        assertEquals("<rss>é</rss>", call("<rss>é</rss>") { main.getSectionFeed("https://news.example/rss") })
        sent("https://news.example/live?day=1", "https://news.example/rss")
    }

    @Test
    fun hourlyAndDailyWeather() {
        val hourly = call("""[{"time":"10","temperature":41},{"time":"11","temperature":-2}]""") {
            weather.getHourlyWeather("02134")
        }
        assertEquals(listOf(HourlyWeather("10", 41), HourlyWeather("11", -2)), hourly)
        val daily = call("""[{"date":"d1","high":45,"low":30},{"date":"d2","high":40,"low":28}]""") {
            weather.getDailyWeather("02134")
        }
        assertEquals(listOf(DailyWeather("d1", 45, 30), DailyWeather("d2", 40, 28)), daily)
        // Hourly requests carry period 48; daily ones add vendor=noaa and period 7.
        sent(
            "$api/weather/forecast?type=hourly&period=48&zipcode=02134",
            "$api/weather/forecast?vendor=noaa&type=daily&period=7&zipcode=02134",
        )
    }

    @Test
    fun notificationActions() {
        // Colons in tokens are encoded as %3A, and each Boolean comes from parsing the body, so
        // "false" gives false.
        assertEquals(true, call("true") { notification.registerFirebaseToken("t:1") })
        assertEquals(false, call("false") { notification.updateFirebaseToken("t:1", "t2") })
        assertEquals(true, call("true") { notification.subscribe("t2", "sports") })
        assertEquals(true, call("true") { notification.unsubscribe("t2", "sports") })
        val (app, id) = "$api/app/notification?action=" to "&profile=YOUR_APP_PROFILE_ID"
        sent(
            "${app}register&token=t%3A1$id", "${app}token_refresh&old_token=t%3A1&new_token=t2$id",
            "${app}subscribe&token=t2&topic=sports$id", "${app}unsubscribe&token=t2&topic=sports$id",
        )
    }

    @Test
    fun subscribedTopics() {
        val topics = call("""[{"id":"sports","title":"Sports"},{"id":"local","title":"Local"}]""") {
            notification.getSubscribedTopics("t2")
        }
        assertEquals(listOf(NotificationTopic("sports", "Sports"), NotificationTopic("local", "Local")), topics)
        // The timestamp parameter differs per call, so it is cut out before the comparison.
        assertEquals(
            "$api/app/notification?action=topics&token=t2&profile=YOUR_APP_PROFILE_ID",
            urls.single().replace(Regex("&timestamp=\\d+"), ""),
        )
    }

    @Test
    fun failuresThrow() {
        // Three failure routes: no body ends in NoConnectionError, non-JSON text in a Gson parse
        // failure, and an empty body in the null-result check, each thrown from the suspending
        // call.
        assertThrows(NoConnectionError::class.java) { call(null) { main.getSectionFeed("https://news.example/x") } }
        assertThrows(ParseError::class.java) { call("<html>") { weather.getDailyWeather("1") } }
        assertThrows(ParseError::class.java) { call("") { notification.subscribe("t", "x") } }
    }
}
