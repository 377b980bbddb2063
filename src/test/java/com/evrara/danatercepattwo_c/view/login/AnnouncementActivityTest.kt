/*
 * Robolectric tests that open AnnouncementActivity with or without a re_loan extra, against the
 * server that ServerRule provides, and read the titles back from the rows of the announcement
 * RecyclerView. The list fills in after the activity opens, so each check first polls with
 * waitUntil and only then asserts. The failure test stops the server first, so that every request
 * the activity sends fails.
 */
package com.evrara.danatercepattwo_c.view.login

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.evrara.danatercepattwo_c.R
import com.evrara.danatercepattwo_c.ServerRule
import com.evrara.danatercepattwo_c.open
import com.evrara.danatercepattwo_c.rows
import com.evrara.danatercepattwo_c.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AnnouncementActivityTest {
    /**
     * JUnit finds a rule only through a public field or getter, so in Kotlin the annotation has to
     * go on the property's getter.
     */
    @get:Rule
    val serverRule = ServerRule()

    /**
     * A null reLoan passes a null bundle to open, not an empty one, so the activity gets no
     * "re_loan" extra at all.
     */
    private fun open(reLoan: String?) = open(AnnouncementActivity::class.java, reLoan?.let { Bundle().apply { putString("re_loan", it) } })

    /**
     * Maps each view that rows gives for the RecyclerView to the text of its title, in order. An
     * empty list means no rows yet, and the tests use that both as the wait condition and as the
     * failure check.
     */
    private fun titles(activity: AnnouncementActivity) =
        rows(activity.findViewById<RecyclerView>(R.id.announcement_rv))
            .map { it.findViewById<TextView>(R.id.announcement_title_tv).text.toString() }

    @Test
    fun listsTheAnnouncementsOfItsReLoan() {
        val first = open("1")
        waitUntil { titles(first).isNotEmpty() }
        assertEquals(listOf("New repayment channel", "Loan limit raised", "Holiday service hours"), titles(first))

        // A second activity with another re_loan must show a different list, so the value must
        // reach the request; "Holiday service hours" appears for both values.
        val second = open("2")
        waitUntil { titles(second).isNotEmpty() }
        assertEquals(listOf("Second loan offer", "Holiday service hours"), titles(second))
    }

    @Test
    fun toastsAFailureAndAsksNothingWithoutTheBundle() {
        serverRule.server.stop()
        val withoutBundle = open(null)
        // No event marks that nothing happened, so the test waits a fixed time and then calls
        // waitUntil once with a condition that holds at once. A request sent by mistake would then
        // have had time to fail and toast.
        Thread.sleep(500)
        waitUntil { true }
        // No toast shows that the activity sent no request without the extra.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(titles(withoutBundle).isEmpty())

        val activity = open("1")
        // With the extra, the request is sent and fails, so a toast containing "Failed to connect"
        // must appear while the list stays empty.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Failed to connect"))
        assertTrue(titles(activity).isEmpty())
    }
}
