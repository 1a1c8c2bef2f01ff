/*
 * Bottom-sheet picker for a three-level address (province, city and area) that is filled by a
 * cascade of network requests. On construction it stores any preset codes and requests level "1".
 * Each response fills its picker and requests the next level, using either the preset code or the
 * entry the picker currently shows. Once a preset has been scrolled to, it is cleared, and from
 * then on scrolling a picker refetches the levels below it. The confirm button hands the selected
 * entries to OnCompleteListener.
 */
package com.miritra.base.widget

import android.content.Context
import android.widget.TextView

import com.miritra.R
import com.miritra.api.CommonApi
import com.miritra.base.expand.gone
import com.miritra.base.expand.showToast
import com.miritra.base.network.ApiClient
import com.miritra.base.network.databean.RequestCallback
import com.miritra.bean.AddressData
import com.miritra.bean.AddressData.CateViewsBean
import com.zyr.apiclient.network.NetworkScheduler

/**
 * A showItem of 2 hides the area picker; any other value keeps all three pickers visible. The
 * preset codes default to empty strings, which getAddress treats the same as null.
 */
class AddressBottomDialog(context: Context, listener: OnCompleteListener, provinceCode: String? = "", cityCode: String? = "", districtCode: String? = "", showItem: Int = 3) : BottomDialog(context, R.layout.dialog_address_bottom) {
    /**
     * Set on the first city response so the scroll listeners are attached only once.
     */
    private var isInitListener: Boolean = false
    var provinceList = ArrayList<CateViewsBean>()
    var cityList = ArrayList<CateViewsBean>()
    private var areaList = ArrayList<CateViewsBean>()

    val cpvProvince: EasyPickerView = findViewById(R.id.cpvProvince)
    val cpvCity: EasyPickerView = findViewById(R.id.cpvCity)
    private val cpvArea: EasyPickerView = findViewById(R.id.cpvArea)
    private val tvCancel: TextView = findViewById(R.id.tv_cancel)
    private val tvSure: TextView = findViewById(R.id.tv_sure)

    /**
     * A non-empty preset code makes its level load from, and scroll to, this id instead of the
     * shown entry; scrollToSelect clears it after first use.
     */
    var provinceCode: String? = null
    var cityCode: String? = null
    private var districtCode: String? = null

    init {
        this.provinceCode=provinceCode
        this.cityCode=cityCode
        this.districtCode=districtCode
        if(showItem==2){
            cpvArea.gone()
        }

        tvCancel.setOnClickListener {
            dismiss()
        }
        tvSure.setOnClickListener {
            // Each level takes the entry at its picker's current index. An empty list leaves
            // province or city null, which skips the listener but still closes the dialog.
            var province: CateViewsBean? = null
            if (!provinceList.isEmpty()) {
                province = provinceList[cpvProvince.curIndex]
            }
            var city: CateViewsBean? = null
            if (!cityList.isEmpty()) {
                city = cityList[cpvCity.curIndex]
            }
            var area: CateViewsBean? = null
            if (!areaList.isEmpty()) {
                area = areaList[cpvArea.curIndex]
            }else{
                // A blank bean is used when no areas are loaded, so the listener always receives a
                // non-null area.
                area= CateViewsBean()
            }
            if (province != null && city != null) {
                listener.onAddressSelect(province, city, area)
            }
            dismiss()
        }
        initView()
    }

    private fun initView() {
        getAddress("1","")
    }

    /**
     * Fetches one level: dept "1" is the top level with an empty parentId, while "2" and "3" take
     * the parent's id. The response is routed by dept, and each success requests the next level,
     * so a single "1" call fills all three pickers in sequence.
     */
    private fun getAddress(dept: String? = "",parentId: String?="", typeKey: String? = "CityCate") {
        ApiClient.instance.retrofit.create(CommonApi::class.java)
            .getAddressList(dept, parentId,typeKey)
            .compose(NetworkScheduler.compose())
            .subscribe(object : RequestCallback<AddressData>(null) {
                override fun success(bean: AddressData?) {
                    var cateViewsList = bean?.cateViews
                    // A null list is treated as empty so the pickers are cleared rather than left
                    // showing stale entries.
                    if (cateViewsList==null) {
                        cateViewsList= ArrayList()
                    }
                    when (dept) {
                        "1" -> {
                            provinceList.clear()
                            // Cities and areas are cleared as well, because they belonged to the
                            // previous province list.
                            cityList.clear()
                            areaList.clear()
                            provinceList.addAll(cateViewsList)
                            cpvProvince.setDataList(provinceList)
                            cpvCity.setDataList(cityList)
                            cpvArea.setDataList(areaList)
                            if (provinceCode.isNullOrEmpty()) {
                                if (!provinceList.isEmpty()) {
                                    // With no preset, the cascade follows whichever province the
                                    // picker currently shows.
                                    getAddress("2",provinceList[cpvProvince.curIndex].id)
                                }
                            }else{
                                // The city request uses the preset code directly instead of the
                                // scrolled position; scrollToSelect then clears provinceCode.
                                getAddress("2",provinceCode)
                                scrollToSelect(cpvProvince,provinceList, provinceCode)
                            }
                        }
                        "2" -> {
                            cityList.clear()
                            areaList.clear()
                            cityList.addAll(cateViewsList)
                            cpvCity.setDataList(cityList)
                            cpvArea.setDataList(areaList)
                            if (cityCode.isNullOrEmpty()) {
                                if (!cityList.isEmpty()) {
                                    getAddress("3",cityList[cpvCity.curIndex].id)
                                }
                            }else{
                                getAddress("3",cityCode)
                                scrollToSelect(cpvCity,cityList, cityCode)
                            }
                            // The scroll listeners are attached only after the first city
                            // response; later calls return early.
                            addListener()
                        }
                        "3" -> {
                            areaList.clear()
                            areaList.addAll(cateViewsList)
                            cpvArea.setDataList(areaList)
                            // Area is the last level, so nothing further is requested.
                            if (!districtCode.isNullOrEmpty()) {
                                scrollToSelect(cpvArea,areaList, districtCode)
                            }
                        }
                    }
                }

                override fun failure(code: String?, msg: String?) {
                    // A failure at any level shows the server message and closes the whole dialog.
                    context?.showToast(msg)
                    dismiss()
                }
            })
    }

    /**
     * Moves the picker to the first item whose id equals code. If nothing matches (for example, a
     * code absent from the list), the picker stays where it is, but the preset is cleared anyway.
     */
    private fun scrollToSelect(epView: EasyPickerView,list: ArrayList<CateViewsBean>, code: String?) {
        var scrollIndex = -1
        for ((index, item) in list.withIndex()) {
            if (item.id == code) {
                scrollIndex = index
                break
            }
        }
        if (scrollIndex != -1) {
            epView.moveTo(scrollIndex)
        }
        // The preset code is only applied once; later scrolls load data freely
        if (epView==cpvProvince) {
            provinceCode = null
        }
        if (epView==cpvCity) {
            cityCode = null
        }
        if (epView==cpvArea) {
            districtCode = null
        }
    }

    private fun addListener() {
        if (isInitListener) {
            return
        }
        isInitListener = true
        // The listeners are attached 800 ms later rather than immediately. While a preset code is
        // still set, a finished scroll does not trigger a refetch.
        cpvProvince.postDelayed(object : Runnable {
            override fun run() {
                cpvProvince.setOnScrollChangedListener(object : EasyPickerView.OnScrollChangedListener {
                    override fun onScrollChanged(curIndex: Int) {}
                    override fun onScrollFinished(curIndex: Int) {
                        // A finished province scroll reloads the cities, and that response in turn
                        // reloads the areas through the dept "2" branch.
                        if (!provinceList.isEmpty()) {
                            if (provinceCode.isNullOrEmpty()) {
                                getAddress("2",provinceList[curIndex].id)
                            }
                        }
                    }
                })
                cpvCity.setOnScrollChangedListener(object : EasyPickerView.OnScrollChangedListener {
                    override fun onScrollChanged(curIndex: Int) {}

                    override fun onScrollFinished(curIndex: Int) {
                        if (!cityList.isEmpty()) {
                            if (cityCode.isNullOrEmpty()) {
                                getAddress("3", cityList[curIndex].id)
                            }
                        }
                    }
                })
            }
        }, 800)
    }

    /**
     * Called from the confirm button only when province and city are both non-null; area is never
     * null there.
     */
    interface OnCompleteListener {
        fun onAddressSelect(province: CateViewsBean?, city: CateViewsBean?, area:CateViewsBean?)
    }
}
