package com.miritra.api

object Constant {
    /**
     * base_url; the system property miritra.baseUrl, when set, replaces it
     */
    var BASE_URL = System.getProperty("miritra.baseUrl") ?: "http://203.0.113.10/app/"
    var BASE_IMG_URL = BASE_URL + "upload/media/"
}
