/*
 * Wraps a nullable list of ExamBean questions, null until assigned.
 */
package com.miritra.bean

class ExamBeanData {
    var questionEntityView: List<ExamBean>? = null
}
