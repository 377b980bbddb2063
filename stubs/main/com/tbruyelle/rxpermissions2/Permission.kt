/*
 * Stand-in for the RxPermissions library, which no registry here serves: own code written from the
 * app's callers. The result of one permission request.
 */
package com.tbruyelle.rxpermissions2

class Permission(val name: String, val granted: Boolean, val shouldShowRequestPermissionRationale: Boolean)
