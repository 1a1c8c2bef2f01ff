package com.miritra.api

object Constant {
    /**
     * base_url
     */
    var BASE_URL = "http://203.0.113.10/app/"
    var BASE_IMG_URL = BASE_URL + "upload/media/"
}
