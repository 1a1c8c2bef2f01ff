/*
 * Constructor-only holder of five nullable strings, with no logic.
 */
package com.miritra.bean

class FlowBean(var name: String?, var money1: String?, var money2: String?, var desc: String?, var tvTaskAction: String?)
