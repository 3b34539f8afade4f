/*
 * Turns a Volley GET into something a suspended coroutine can await. The caller builds it with its
 * continuation and a listener, and Volley fetches on its own dispatcher thread. There
 * parseNetworkResponse decodes the body, and deliverResponse then hands the value to the listener.
 * Any network or parse error instead resumes the continuation with the exception.
 */
package com.callavia.android.utilities.network

import android.net.Uri
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.nio.charset.Charset
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/**
 * A GET whose listener gets the body: the raw text when [type] is String, else the JSON parsed into
 * [type]. An error, or a body that does not parse, resumes [continuation] with the VolleyError.
 */
class VolleyGetRequest<T>(
    uri: Uri,
    continuation: Continuation<T>,
    private val listener: Response.Listener<T>,
    private val type: Type,
) : Request<T>(Method.GET, uri.toString(), Response.ErrorListener { continuation.resumeWithException(it) }) {

    // Any exception here, such as a charset name Java does not know or malformed JSON, becomes a
    // ParseError, which Volley routes to the error listener and so to the continuation.
    override fun parseNetworkResponse(response: NetworkResponse): Response<T> = try {
        // The charset comes from the Content-Type header and falls back to UTF-8 when none is
        // given, so a header-less body like "<rss>é</rss>" decodes intact.
        val body = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
        @Suppress("UNCHECKED_CAST")
        val result = if (type == String::class.java) body as T else gson.fromJson<T>(body, type)
        // Gson yields null for an empty body, so "" ends as a ParseError rather than a null value.
        Response.success(result ?: throw JsonParseException("empty body"), HttpHeaderParser.parseCacheHeaders(response))
    } catch (e: Exception) {
        Response.error(ParseError(e))
    }

    override fun deliverResponse(response: T) = listener.onResponse(response)

    companion object {
        private val gson = Gson()

        // Capturing reified T in a TypeToken keeps generic arguments, so List<Marker> parses into
        // Marker objects instead of erased maps.
        inline operator fun <reified T> invoke(uri: Uri, continuation: Continuation<T>, listener: Response.Listener<T>) =
            VolleyGetRequest(uri, continuation, listener, object : TypeToken<T>() {}.type)
    }
}
