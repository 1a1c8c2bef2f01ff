/*
 * Groups four sets of task counts, each in its own nullable field. Every set is a separate class
 * with the same five Long counters, each starting at zero. Because the classes are distinct types,
 * one set cannot be passed where another is expected.
 */
package com.miritra.bean

class TaskMessageCountData {

    /**
     * Any of these four fields may stay null, so each must be checked before its counters are
     * read.
     */
    var flowTaskView: FlowTaskViewBean? = null
    var payTaskView: PayTaskViewBean? = null
    var askAllTaskView: AskAllTaskViewBean? = null
    var appendTaskView: AppendTaskViewBean? = null

    class FlowTaskViewBean {
        var toBoReviewQty: Long = 0
        var toBoModelQty: Long = 0
        var sellProcessingQty: Long = 0
        var completeQty: Long = 0
        var cancleQty: Long = 0
    }

    class PayTaskViewBean {
        var toBoReviewQty: Long = 0
        var toBoModelQty: Long = 0
        var sellProcessingQty: Long = 0
        var completeQty: Long = 0
        var cancleQty: Long = 0
    }

    class AskAllTaskViewBean {
        var toBoReviewQty: Long = 0
        var toBoModelQty: Long = 0
        var sellProcessingQty: Long = 0
        var completeQty: Long = 0
        var cancleQty: Long = 0
    }

    class AppendTaskViewBean {
        var toBoReviewQty: Long = 0
        var toBoModelQty: Long = 0
        var sellProcessingQty: Long = 0
        var completeQty: Long = 0
        var cancleQty: Long = 0
    }
}
