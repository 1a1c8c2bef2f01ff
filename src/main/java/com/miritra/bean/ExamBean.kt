/*
 * Holds one question and its list of answer options.
 */
package com.miritra.bean

class ExamBean {
    var title: String? = null
    var id: String? = null
    var questionAnswerViews: List<Title>? = null

    class Title {
        /**
         * This is nullable, so a missing value stays null rather than becoming 0.
         */
        var isAnswer: Int? = null
        var id: String? = null
        var questionId: String? = null
        var content: String? = null
        var uniqueKey: String? = null
    }
}
