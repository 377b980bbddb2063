/*
 * Drives the identity screen end to end against the request server: notices, taking and uploading
 * photos, failures, deleting, submitting, leaving and opening. Each test signs in as customer 7
 * and checks the screen's slot flags idcardOneIcon and idcardFaceIcon in preferences, the photos
 * in the photo folder, and the server's stored uploads and request records.
 */
package com.evrara.danatercepattwo_c.view.authentica

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.evrara.danatercepattwo_c.R
import com.evrara.danatercepattwo_c.ServerRule
import com.evrara.danatercepattwo_c.open
import com.evrara.danatercepattwo_c.rows
import com.evrara.danatercepattwo_c.utils.PreferenceUtils
import com.evrara.danatercepattwo_c.utils.location.LocationHelper
import com.evrara.danatercepattwo_c.utils.session.SessionManager
import com.evrara.danatercepattwo_c.view.login.LoginActivity
import com.evrara.danatercepattwo_c.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class NewIdentityActivityTest {
    @get:Rule
    val serverRule = ServerRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The file names the screen uses for the front and face photos in the photo folder.
     */
    private val front = "idcard_one_icon_f_7.jpg"
    private val face = "idcard_face_icon_f_7.jpg"

    @Before
    fun signIn() {
        // The JSON SessionManager reads, so every request carries customer_id=7.
        PreferenceUtils.put(app, "customer", "{\"id\":\"7\"}")
        // FileProvider caches its roots in a static map, and each test has its own files folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private fun open(bundle: Bundle? = null) = open(NewIdentityActivity::class.java, bundle)

    /**
     * A slot flag, false when never set.
     */
    private fun flag(name: String) = PreferenceUtils.get(app, name, false) as Boolean

    private fun photo(name: String) = File(app.filesDir, "photo/$name")

    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * The server's log of requests, one per line; empty before the first.
     */
    private fun records() = serverRule.server.records().toFile().let { if (it.exists()) it.readText() else "" }

    /**
     * Puts a one-byte file where the server keeps customer 7's upload of that type, as if it had
     * been uploaded.
     */
    private fun storeOnServer(type: String) = serverRule.server.upload("7", type).toFile().run {
        parentFile.mkdirs()
        writeBytes(byteArrayOf(1))
    }

    /** Taps the slot's button and plays the camera: a JPEG in the output file, then RESULT_OK. */
    private fun takePhoto(activity: Activity, button: Int, name: String) {
        click(activity, button)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        // 3 is ImagePicker.REQUEST_CODE; the picker reports a result only under that code.
        assertEquals(3, started.requestCode)
        assertNotNull(started.intent.extras!!.get(MediaStore.EXTRA_OUTPUT))
        // A real 64x48 JPEG, so the compressor can decode it.
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo(name))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
    }

    @Test
    fun listsOneRowPerNoticeStepWithTheTitleOnTheFirst() {
        val list = open().findViewById<RecyclerView>(R.id.notice_list_rv)
        // Five rows from two groups, three steps and two.
        waitUntil { rows(list).size == 5 }
        val titles = rows(list).map { row ->
            row.findViewById<TextView>(R.id.notice_title_tv).takeIf { it.visibility == View.VISIBLE }?.text?.toString()
        }
        // Rows 0 and 3 start the two groups.
        assertEquals(listOf("ID card front", null, null, "Face photo", null), titles)
        assertEquals("Take off glasses and hat", rows(list)[4].findViewById<TextView>(R.id.notice_step_tv).text.toString())
    }

    @Test
    fun takesCompressesAndUploadsEachPhoto() {
        // With the camera granted, the tap goes straight to the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = open()
        takePhoto(activity, R.id.add_image_iv, front)
        waitUntil { flag("idcardOneIcon") }
        assertTrue(shown(activity, R.id.three_idcard_rl))
        // The compressed copy lands beside the photo, named compress_ plus the photo's name.
        assertTrue(photo("compress_$front").exists())
        // Type 1 is the front, as uploadImage numbers the photos.
        assertTrue(Files.size(serverRule.server.upload("7", "1")) > 0)

        takePhoto(activity, R.id.add_positive_iv, face)
        waitUntil { flag("idcardFaceIcon") }
        assertTrue(shown(activity, R.id.three_portrait_rl))
        assertTrue(Files.size(serverRule.server.upload("7", "2")) > 0)
    }

    @Test
    fun aFailedUploadOrNoNetworkPutsTheSlotBackAndSignedOutGoesToSignIn() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = open()
        waitUntil { rows(activity.findViewById(R.id.notice_list_rv)).isNotEmpty() }
        // Both flags are set first to show that a failure clears them; stopping the server makes
        // the upload fail to connect.
        PreferenceUtils.put(app, "idcardOneIcon", true)
        PreferenceUtils.put(app, "idcardFaceIcon", true)
        serverRule.server.stop()
        takePhoto(activity, R.id.add_image_iv, front)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // The toast is the exception text ApiClient hands to onError with code -1.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Failed to connect"))
        assertTrue(shown(activity, R.id.one_idcard_rl))
        assertFalse(flag("idcardOneIcon") || photo(front).exists())

        // With no active network, the face photo is refused before any request, so the toast is
        // there without waiting.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        takePhoto(activity, R.id.add_positive_iv, face)
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast())
        assertTrue(shown(activity, R.id.one_positive_rl))
        assertFalse(flag("idcardFaceIcon") || photo(face).exists())

        // Signed out, tapping the front slot opens sign-in instead of the camera.
        SessionManager.clear()
        click(activity, R.id.add_image_iv)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun deleteEmptiesOnlyTheFrontSlot() {
        val activity = open()
        PreferenceUtils.put(app, "idcardOneIcon", true)
        PreferenceUtils.put(app, "idcardFaceIcon", true)
        photo(front).writeBytes(byteArrayOf(1))
        photo(face).writeBytes(byteArrayOf(1))
        click(activity, R.id.delete_idcard_iv)
        assertTrue(shown(activity, R.id.one_idcard_rl))
        assertFalse(flag("idcardOneIcon") || photo(front).exists())
        assertTrue(flag("idcardFaceIcon") && photo(face).exists())
    }

    @Test
    fun submitNeedsBothPhotosThenReportsTimingAndLocation() {
        val activity = open()
        // Submit checks the flags in order, front then face, each with its own message and no
        // request.
        click(activity, R.id.submit_tv)
        assertEquals(app.getString(R.string.idcard_positive_text), ShadowToast.getTextOfLatestToast())
        PreferenceUtils.put(app, "idcardOneIcon", true)
        click(activity, R.id.submit_tv)
        assertEquals(app.getString(R.string.idcard_portrait_positive_text), ShadowToast.getTextOfLatestToast())

        PreferenceUtils.put(app, "idcardFaceIcon", true)
        // Both flags are set but the server holds no photo, so it answers with an error that
        // clears the front flag.
        click(activity, R.id.submit_tv)
        waitUntil { !flag("idcardOneIcon") }
        assertEquals("Please upload the front of your ID card", ShadowToast.getTextOfLatestToast())
        assertTrue(shown(activity, R.id.one_idcard_rl))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // 0 is PERMISSION_GRANTED for both location permissions.
        shadowOf(activity).lastRequestedPermission.let { activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(0, 0)) }
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = -6.2
            longitude = 106.8
        }
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // The fix is posted with type 3 and recorded as its params.
        locations.simulateLocation(fix)
        waitUntil { records().contains("latitude=-6.2, longitude=106.8, type=3") }

        // Stops the updates started so far, so the second type=3 record below can only come from a
        // new start after the successful submit.
        LocationHelper.getInstance().prepare()
        // Both photos now exist on the server, so this submit succeeds.
        storeOnServer("1")
        storeOnServer("2")
        PreferenceUtils.put(app, "idcardOneIcon", true)
        click(activity, R.id.submit_tv)
        waitUntil { activity.isFinishing }
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast())
        locations.simulateLocation(fix)
        waitUntil { records().lines().count { it.contains("type=3") } == 2 }
        // The record lists customer_id first, as ApiClient adds it, then the timing fields.
        assertTrue(records().contains("identity/page_time {customer_id=7, idcardfront_duration=0"))
    }

    @Test
    fun leavingWithAPhotoAsksFirstThenEmptiesBothSlots() {
        val activity = open()
        waitUntil { rows(activity.findViewById(R.id.notice_list_rv)).isNotEmpty() }
        PreferenceUtils.put(app, "idcardOneIcon", true)
        photo(face).writeBytes(byteArrayOf(1))
        // With a front flag set and a face file present, back shows the leave dialog first.
        click(activity, R.id.back_iv)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.cancel_tv).performClick()
        assertFalse(dialog.isShowing || activity.isFinishing)

        click(activity, R.id.back_iv)
        // The second back reuses the dialog found before.
        dialog.findViewById<View>(R.id.leave_tv).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(flag("idcardOneIcon") || photo(face).exists())
        // Leaving also reports the page timing.
        waitUntil { records().contains("identity/page_time") }

        // The slots were just emptied, so this screen leaves at once and reports timing again.
        val withoutPhoto = open()
        click(withoutPhoto, R.id.back_iv)
        assertTrue(withoutPhoto.isFinishing)
        waitUntil { records().lines().count { it.startsWith("identity/page_time") } == 2 }
    }

    @Test
    fun opensWithBothSlotsEmptiedOrSendsTheSignedOutToSignIn() {
        PreferenceUtils.put(app, "idcardOneIcon", true)
        PreferenceUtils.put(app, "idcardFaceIcon", true)
        photo(front).apply { parentFile!!.mkdirs() }.writeBytes(byteArrayOf(1))
        // Opened with mStatus 8, the screen empties both flags and deletes the front photo.
        open(Bundle().apply { putInt("mStatus", 8) })
        assertFalse(flag("idcardOneIcon") || flag("idcardFaceIcon") || photo(front).exists())

        // Signed out, opening goes to sign-in and the session stays empty.
        SessionManager.clear()
        val activity = open()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(SessionManager.isLogin())
    }
}
