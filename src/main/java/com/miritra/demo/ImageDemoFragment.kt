/*
 * Shows two network pictures six ways and opens other screens or a full-screen picture viewer when
 * they are tapped. initView loads url1 or url2 into each bound ImageView through the loadImg,
 * loadCirImg and loadRoundImg extensions, then attaches touch handlers. Tapping img2 or img3
 * builds a six-item Uri list and shows it in an ImageWatcherHelper viewer with custom page dots
 * and loading views. The img3 path also hands the viewer the six thumbnail views keyed by list
 * position.
 */
package com.miritra.demo

import android.content.Intent
import android.net.Uri
import android.util.SparseArray
import android.widget.ImageView
import butterknife.BindView
import com.github.ielse.imagewatcher.ImageWatcherHelper
import com.miritra.R
import com.miritra.base.BaseFragment
import com.miritra.base.expand.loadCirImg
import com.miritra.base.expand.loadImg
import com.miritra.base.expand.loadRoundImg
import com.miritra.base.imgwatch.CustomDotIndexProvider
import com.miritra.base.imgwatch.CustomLoadingUIProvider
import com.miritra.base.imgwatch.GlideSimpleLoader
import com.miritra.ui.login.SplashActivity

class ImageDemoFragment : BaseFragment() {

    override fun getLayoutResId(): Int = R.layout.demo_fragment_image_load_demo

    // the system property miritra.demoHost, when set, replaces the picture host (as in ApiClient.creatRetrofit)
    var url1 =
        (System.getProperty("miritra.demoHost") ?: "http://img.hb.aicdn.com/") + "2625de81e575fa7a2715e914c393837498644180c9d6f-OBMlTx_fw658"
    /**
     * Reads the same system property as url1, so both pictures always come from one host.
     */
    var url2 =
        (System.getProperty("miritra.demoHost") ?: "http://img.hb.aicdn.com/") + "12be8d53b5e26457f5a25b80506b711562dd5121a42d-ZWvGub_fw658"

    @BindView(R.id.img1)
    lateinit var img1: ImageView

    @BindView(R.id.img2)
    lateinit var img2: ImageView

    @BindView(R.id.img3)
    lateinit var img3: ImageView

    @BindView(R.id.img4)
    lateinit var img4: ImageView

    @BindView(R.id.img5)
    lateinit var img5: ImageView

    @BindView(R.id.img6)
    lateinit var img6: ImageView


    /**
     * Every lateinit view must already be bound here, or the first access throws.
     */
    override fun initView() {
        img1.loadImg(url1)
        img2.loadCirImg(url2, R.mipmap.ic_launcher)
        img3.loadCirImg(url2)
        img4.loadImg(url1, R.mipmap.ic_launcher)
        img5.loadRoundImg(url1, 5)
        img6.loadRoundImg(url2, R.mipmap.ic_launcher, 10)
        // activity!! needs the fragment to be attached when tapped; a detached fragment throws on
        // tap.
        img1.setOnClickListener {
            activity!!.startActivity(Intent(activity, DemoPictureActivity::class.java))
        }

        img2.setOnClickListener {
            showImageList()
        }

        img3.setOnClickListener {
            showImageList2()
        }

        // Returning true consumes the long press so no ordinary click follows it.
        img5.setOnLongClickListener {
            activity!!.startActivity(Intent(activity, SplashActivity::class.java))
            true
        }
    }


    /**
     * 查看大图
     */
    fun showImageList() {
        // url1 and url2 alternate, giving six pages from two pictures.
        val imageList = arrayListOf<Uri>(
            Uri.parse(url1),
            Uri.parse(url2),
            Uri.parse(url1),
            Uri.parse(url2),
            Uri.parse(url1),
            Uri.parse(url2)
        )

        // The second argument to show, 0, opens the list at its first picture.
        ImageWatcherHelper.with(activity, GlideSimpleLoader())
            .setIndexProvider(CustomDotIndexProvider())//自定义页码
            .setLoadingUIProvider(CustomLoadingUIProvider())//自定义 加载进度 View
            .show(imageList, 0)

    }


    /**
     * 查看大图
     */
    fun showImageList2() {
        val imageList = arrayListOf<Uri>(
            Uri.parse(url1),
            Uri.parse(url2),
            Uri.parse(url2),
            Uri.parse(url1),
            Uri.parse(url1),
            Uri.parse(url2)
        )

        val helper = ImageWatcherHelper.with(activity, GlideSimpleLoader())
            .setIndexProvider(CustomDotIndexProvider())//自定义页码
            .setLoadingUIProvider(CustomLoadingUIProvider())//自定义 加载进度 View

        // Thumbnail views keyed by their position in the image list
        helper.show(
            img2,
            SparseArray<ImageView>().apply {
                // Keys 0 to 5 match the positions in imageList, so page 3 (url1) pairs with img4.
                put(0, img1)
                put(1, img2)
                put(2, img3)
                put(3, img4)
                put(4, img5)
                put(5, img6)
            },
            imageList
        )
    }

}
