/*
 * Helpers shared by the Robolectric tests: a JUnit rule that runs the request server, a screen
 * launcher, a looper-pumping wait and a row reader for lists.
 */
package com.evrara.danatercepattwo_c

import ApiServer
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files

/**
 * The server stand-in on base_url's port, with a new data folder, for one test.
 */
class ServerRule : ExternalResource() {
    lateinit var server: ApiServer

    override fun before() {
        // A new temporary folder per test, so uploads and records from one test never reach the
        // next.
        server = ApiServer(8866, Files.createTempDirectory("api-server"))
        server.start()
    }

    override fun after() = server.stop()
}

/** Starts a screen as the app does: an Intent with the "bundle" extra. */
fun <T : Activity> open(screen: Class<T>, bundle: Bundle?): T {
    val intent = Intent(RuntimeEnvironment.getApplication(), screen)
    if (bundle != null) intent.putExtra("bundle", bundle)
    // setup drives the activity through create, start and resume, so requests made on create are
    // already sent.
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** Runs the main looper, where background work posts its results, until the condition holds. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Runs the tasks posted so far, such as ApiClient results posted from OkHttp threads.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // After 10 seconds check throws IllegalStateException.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Each row of the list, bound as the list binds it. */
@Suppress("UNCHECKED_CAST")
fun rows(list: RecyclerView): List<View> {
    val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return emptyList()
    return (0 until adapter.itemCount).map { i ->
        adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, i) }.itemView
    }
}
