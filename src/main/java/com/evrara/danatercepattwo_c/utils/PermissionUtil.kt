package com.evrara.danatercepattwo_c.utils

import android.annotation.SuppressLint
import android.support.v4.app.FragmentActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.functions.Consumer

/**
 * Holds one RxPermissions and one pending stream for the whole process, so a later withActivity or
 * requestEach replaces them for every caller. Call withActivity, then requestEach, then request.
 * Skipping a step throws on the unset lateinit property.
 */
object PermissionUtil {
    private var grantedCode = 1
    private var rationaleCode = 2
    private var deniedCode = 3
    private lateinit var rxPermissions: RxPermissions
    private lateinit var observable: Observable<Permission>

    fun getGrantedCode(): Int {
        return grantedCode
    }

    fun getRationaleCode(): Int {
        return rationaleCode
    }

    fun getDeniedCode(): Int {
        return deniedCode
    }

    @SuppressLint("CheckResult")
    fun request(
        performedListener: PermissionListener
    ) {
        // requestEach emits one Permission per requested name, so the listener runs once for each
        // permission, not once overall.
        observable.subscribe(PermissionConsumer(performedListener))
    }

    ///必须与requestEach一起使用
    fun withActivity(mActivity: FragmentActivity): PermissionUtil {
        rxPermissions = RxPermissions(mActivity)
        return this
    }

    @SuppressLint("CheckResult")
    fun requestEach(vararg permissions: String): PermissionUtil {
        observable = rxPermissions.requestEach(*permissions)
        return this
    }


    private class PermissionConsumer(private val listener: PermissionListener) : Consumer<Permission> {
        override fun accept(permission: Permission) {
            // Granted is checked first. A denied permission maps to 2 when the system would still
            // show a rationale, otherwise to 3.
            if (permission.granted) {
                // `permission.name` is granted !
                listener.permission(getGrantedCode())
            } else if (permission.shouldShowRequestPermissionRationale) {
                // Denied permission without ask never again
                listener.permission(getRationaleCode())
            } else {
                // Denied permission with ask never again
                // Need to go to the settings
                listener.permission(getDeniedCode())
            }
        }
    }

    interface PermissionListener {
        /**
         * request permission for if user has authorized it or not
         * permission code
         *
         * 1 if user has authorized permission success
         * 2 if user has denied permission but may be asked again
         * 3 always rejected
         */
        fun permission(permission: Int)
    }
}
