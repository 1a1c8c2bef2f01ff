/*
 * Wraps a nullable list of FeedbackItemBean entries, null until assigned.
 */
package com.miritra.bean

class FeedbackData {
    var glFeedbackViews: List<FeedbackItemBean>? = null
}
