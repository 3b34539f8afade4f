/*
 * Runs each repository method once against a real HTTP endpoint and prints what comes back, as a
 * manual run with no assertions. All three repositories share one request queue whose network and
 * delivery settings let the suspending calls finish inside runBlocking.
 */
package com.callavia.android

import com.android.volley.ExecutorDelivery
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.callavia.android.mainactivity.repository.MainRepositoryImpl
import com.callavia.android.mainactivity.repository.NotificationRepositoryImpl
import com.callavia.android.mainactivity.repository.WeatherRepositoryImpl
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Calls every job once against the stand-in webservice at -Dtncms (see README) and prints the results. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run(): Unit = runBlocking {
        val stack = HurlStack(HurlStack.UrlRewriter { it.replace("https://news.example", System.getProperty("tncms")) })
        // No cache sends every call to the network, and one dispatcher thread with inline delivery
        // hands each response over on that thread, without needing the main looper.
        val queue = RequestQueue(NoCache(), BasicNetwork(stack), 1, ExecutorDelivery(Runnable::run)).apply { start() }
        val main = MainRepositoryImpl(queue)
        val weather = WeatherRepositoryImpl(queue)
        val notification = NotificationRepositoryImpl(queue)
        println("profile, newest: " + main.getProfile(0))
        println("profile, version 1: " + main.getProfile(1))
        println("main config: " + main.getMainConfig("news"))
        println("sections config: " + main.getSectionsConfig("https://news.example/news"))
        println("recent markers: " + main.getRecentMarkers("demo"))
        println("live schedule: " + main.getLiveVideoSchedule("https://news.example/live/schedule.json"))
        println("section feed: " + main.getSectionFeed("https://news.example/news/local.rss"))
        println("hourly weather: " + weather.getHourlyWeather("02134"))
        println("daily weather: " + weather.getDailyWeather("02134"))
        // The token steps depend on order: token-1 is registered and subscribed, then replaced, so
        // the later topic and unsubscribe calls must use token-2.
        println("register token-1: " + notification.registerFirebaseToken("token-1"))
        println("follow sports: " + notification.subscribe("token-1", "sports"))
        println("replace token-1 with token-2: " + notification.updateFirebaseToken("token-1", "token-2"))
        println("topics of token-2: " + notification.getSubscribedTopics("token-2"))
        println("unfollow sports: " + notification.unsubscribe("token-2", "sports"))
        // runCatching keeps the expected failure from ending the run and prints the thrown
        // exception instead.
        println("unknown zipcode throws: " + runCatching { weather.getDailyWeather("00000") }.exceptionOrNull())
    }
}
