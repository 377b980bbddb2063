/*
 * Checks the per-permission codes PermissionUtil reports for one granted permission and two that
 * must be asked for.
 */
package com.evrara.danatercepattwo_c.utils

import android.Manifest
import android.content.pm.PackageManager
import android.support.v4.app.FragmentActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionUtilTest {
    @Test
    fun givesOneCodePerPermission() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val asked = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Camera is granted up front, so only the two location permissions should reach the system
        // request.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // Fine location will show a rationale and coarse will not, so the two denials differ.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(asked[0], true)
        val codes = ArrayList<Int>()
        PermissionUtil.withActivity(activity).requestEach(Manifest.permission.CAMERA, *asked)
            .request(object : PermissionUtil.PermissionListener {
                override fun permission(permission: Int) {
                    codes.add(permission)
                }
            })
        // The granted camera is reported as 1 at once, before any answer.
        assertEquals(listOf(1), codes)

        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(asked, request.requestedPermissions)
        val denied = PackageManager.PERMISSION_DENIED
        // Answers the recorded request with both denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(denied, denied))
        // Then 2 and 3 follow, in the order the permissions were asked.
        assertEquals(listOf(1, 2, 3), codes)
    }
}
