/*
 * Constructor-only holder of three nullable strings; isDone is true when omitted.
 */
package com.miritra.bean

class ExacDescBean(var title: String?, var desc: String?, var joinDes: String?, var isDone: Boolean = true)
