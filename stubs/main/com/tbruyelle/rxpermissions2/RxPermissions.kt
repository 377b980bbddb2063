/*
 * Stand-in for the RxPermissions library, which no registry here serves: own code written from the
 * app's callers. requestEach emits at once for the permissions already held, asks the system for
 * the rest through a headless support Fragment, and emits one Permission per name when the
 * result arrives, then completes.
 */
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        permissions.filter { it !in missing }.forEach { emitter.onNext(Permission(it, true, false)) }
        if (missing.isEmpty()) {
            emitter.onComplete()
        } else {
            fragment().request(missing.toTypedArray()) { results ->
                results.forEach { emitter.onNext(it) }
                emitter.onComplete()
            }
        }
    }

    private fun fragment(): RxPermissionsFragment {
        val manager = activity.supportFragmentManager
        val existing = manager.findFragmentByTag(TAG) as RxPermissionsFragment?
        return existing ?: RxPermissionsFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}

/**
 * The headless fragment that asks the system and receives the answer.
 */
class RxPermissionsFragment : Fragment() {
    /**
     * Holds a single callback, so a second request made before the first answer replaces it, and
     * the first Observable never completes. The RxPermissions library instead keeps one subject
     * per permission name.
     */
    private var pending: ((List<Permission>) -> Unit)? = null

    fun request(permissions: Array<String>, onResult: (List<Permission>) -> Unit) {
        pending = onResult
        requestPermissions(permissions, REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val onResult = pending
        if (requestCode != REQUEST_CODE || onResult == null) {
            return
        }
        pending = null
        onResult(permissions.mapIndexed { i, name ->
            Permission(name, grantResults[i] == PackageManager.PERMISSION_GRANTED, shouldShowRequestPermissionRationale(name))
        })
    }

    companion object {
        private const val REQUEST_CODE = 42
    }
}
