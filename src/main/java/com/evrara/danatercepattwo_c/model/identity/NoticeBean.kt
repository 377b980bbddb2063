/*
 * Plain holder that NoticeAdapter binds; a null title hides the title line.
 */
package com.evrara.danatercepattwo_c.model.identity

/** One row of the notice list: one step, with its group's title on the group's first row only. */
class NoticeBean {
    var notice_title: String? = null
    var notice_step: String? = null
}
