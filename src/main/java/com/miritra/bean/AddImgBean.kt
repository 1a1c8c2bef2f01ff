/*
 * Carries one nullable, mutable path string and has no other state or behaviour.
 */
package com.miritra.bean

class AddImgBean {

    var path:String?=null
}
