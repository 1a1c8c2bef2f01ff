/*
 * Holds the detail of one flow entry as nested mutable holders: an outer wrapper carries one sub
 * view, which nests a list of item views and one search view. Fields start as null, zero or empty
 * strings, so readers must cope with absent values. The nested classes turn numeric codes into
 * display text and build a JSON object for an item.
 */
package com.miritra.bean

import android.text.TextUtils
import org.json.JSONException
import org.json.JSONObject

class FlowDetailData {
	var flowEntitySubView: FlowEntitySubViewBean? = null

	class FlowEntitySubViewBean {
		var createTime: Long = 0
		var no: String? = null
		var id: String? = null
		var countDownTime: Long = 0
		var totalCost: Double = 0.0
		var skuName: String? = null
		var salePrice: String? = null
		var skuMainImage: String? = null
		var accountImageUrl: String? = null
		var stauts: Int = 0
		var shopName: String? = null
		var cateKey: String? = null
		var entryPath: String? = null

		// Reads back an empty string when no account is set
		var taobaoAccount: String? = null
			get() = field ?: ""
		var remark: String? = null

		// Reads back an empty string when no explanation is set
		var reviewExplainContent: String? = null
			get() = field ?: ""
		var throughTrainTwo: String? = null
		var throughTrainThree: String? = null
		var flowEntitySubItemViews: List<FlowEntitySubItemViewsBean>? = null
		var saleHeadImageUrl: String? = null
		var saleEndImageUrl: String? = null
		var compareImageUrl: String? = null
		var searchImageUrl: String? = null
		var flowEntitySearchView: FlowEntitySearchViewBean? = null
		/**
		 * Declared read-only with an initial 0, and no code here ever assigns it.
		 */
		val isCompare: Int = 0

		class FlowEntitySubItemViewsBean {
			var id: String? = null
			var listName: String? = null
			var imageUrl: String? = null

			@Throws(JSONException::class)
			fun getJson(): JSONObject {
				val json = JSONObject()
				json.put("id", id)
				json.put("imageUrl", imageUrl)
				return json
			}
		}

		class FlowEntitySearchViewBean {
			var id: String? = null
			var order: Int? = null
			var keyWold: String? = null
			var portAddress: String? = null
			var priceMin: String = ""
			var priceMax: String = ""
			var type: Int? = null

			/**
			 * Codes 1 and 2 give two fixed labels; null or any other code gives an empty string.
			 */
			fun getTypeStr(): String {
				return if (type == 1) "淘宝" else if (type == 2) "天猫" else ""
			}
			fun getOrderStr(): String {
				// Codes 0 to 4 each map to a fixed label; null or any other value falls to the
				// empty string.
				return when (order) {
					0 -> "综合排序"
					1 -> "销量"
					2 -> "信用"
					3 -> "价格低到高"
					4 -> "价格高到低"
					else -> ""
				}
			}
			fun getPriceInterval(): String {
				// Empty only when both bounds are empty; otherwise both are joined with a tilde,
				// so priceMin "10" with an empty priceMax gives "10~".
				return if (TextUtils.isEmpty(priceMin) && TextUtils.isEmpty(priceMax)) "" else "$priceMin~$priceMax"
			}
		}
	}

}
