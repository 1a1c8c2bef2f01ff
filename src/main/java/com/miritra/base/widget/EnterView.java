/*
 * Builds one form row from an inflated layout: a left title, an info text, a right-hand image, an
 * input field and a bottom line. These views are looked up once in initView and then driven by the
 * public setters. The attribute constructor applies XML attributes in the order the TypedArray
 * reports them, and each case calls the same setters used at runtime. Setting an edit hint
 * switches the row to input mode by showing the field and hiding the title and image, so an image
 * attribute processed after it can make the image visible again. The one-argument constructor only
 * inflates and keeps the layout's defaults.
 */
package com.miritra.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritra.R;

/**
 * @describe 可输入的 edittext
 */
public class EnterView extends LinearLayout {
    /**
     * tv_info_28 is the shared info text; the gray, black and pink setters all write to it, so the
     * last call decides both text and color.
     */
    private TextView tv_title_black, tv_info_28;
    private ImageView img_right;
    /**
     * Package-visible, unlike the other views, so code in the same package can reach the input
     * field directly.
     */
    EditText etInput;

    /**
     * 设置右侧图片
     */
    private Drawable imgRightSrc;

    /**
     * 左侧大标题 值
     */
    private String titleTextBlack;


    /**
     * 右侧显示的信息 ,显示在右侧图片左边
     */
    private String infoTextBlack;
    private String infoTextGray;
    private String editHintTxt;
    /**
     * 显示右侧图片
     */
    private boolean showEnter;
    private boolean showLine;


    /**
     * Inflates with this view as parent, so the ids are found among this LinearLayout's children.
     * Both constructors call it before anything else, because every setter dereferences these
     * fields.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_enter_view, this);
        tv_title_black = (TextView) findViewById(R.id.tv_title_black);
        tv_info_28 = (TextView) findViewById(R.id.tv_info);
        img_right = (ImageView) findViewById(R.id.img_right);
        etInput = (EditText) findViewById(R.id.et_input);
    }

    public EnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

        // Resolved through the theme so style and theme values apply too; no default style
        // attribute or resource is given.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EnterView, 0, 0);
        int count = a.getIndexCount();
        // Only the indices actually present are visited, so absent attributes keep the layout's
        // defaults rather than the getter defaults below.
        for (int i = 0; i < count; i++) {
            int index = a.getIndex(i);
            // Case values are positions within the EnterView styleable array, not attribute ids.
            switch (index) {
                case R.styleable.EnterView_ev2_input_type: {
                    // 输入类型: 1 仅数字, 2 密码
                    int inputType = a.getInteger(index, 0);
                    // Any other value, including the default 0, leaves the layout's input type
                    // unchanged.
                    if (inputType == 1) {
                        etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else if (inputType == 2) {
                        etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    break;
                }
                case R.styleable.EnterView_ev1_edit_hint:
                    editHintTxt = a.getString(index);
                    etInput.setHint(editHintTxt);
                    etInput.setVisibility(VISIBLE);
                    tv_title_black.setVisibility(GONE);
                    img_right.setVisibility(GONE);
                    break;

                case R.styleable.EnterView_ev0_right_img:
                    imgRightSrc = a.getDrawable(index);
                    // A null drawable leaves the image's visibility as the layout defines it.
                    if (imgRightSrc != null) setRightImg(imgRightSrc);
                    break;
                case R.styleable.EnterView_ev3_max_length:
                    // Replaces every filter on the field with one length cap; for example, 11
                    // admits at most eleven characters and cuts a longer paste to fit.
                    int maxLength = a.getInteger(index, 100);
                    //把editText的长度最大值设为 maxLength
                    etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                    break;
                case R.styleable.EnterView_ev4_info_black:
                    infoTextBlack = a.getString(index);
                    setInfoBlack(infoTextBlack);
                    break;
                case R.styleable.EnterView_ev5_info_gray:
                    infoTextGray = a.getString(index);
                    setInfoGray(infoTextGray);
                    break;
                case R.styleable.EnterView_ev6_show_enter:
                    // Reached only when the attribute is present, so false actively hides an image
                    // that an earlier right-image or hint attribute set.
                    showEnter = a.getBoolean(index, false);
                    if (showEnter) showEnter();
                    else hideEnter();
                    break;
                case R.styleable.EnterView_ev7_show_line:
                    // XML can only hide the line here; true keeps whatever the layout sets.
                    showLine = a.getBoolean(index, true);
                    if (!showLine) hideFullLine();
                    break;
                case R.styleable.EnterView_ev8_title_black:
                    titleTextBlack = a.getString(index);
                    setTitleBlack(titleTextBlack);
                    break;
                default:
                    break;
            }
        }
        // Returns the TypedArray to its pool; it must not be read after this.
        a.recycle();
    }

    public EnterView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 设置左侧大标题
     *
     * @param title 标题值
     */
    public void setTitleBlack(String title) {
        tv_title_black.setText(title);
    }

    /**
     * 设置右侧信息 灰色
     */
    public void setInfoGray(String info) {
        tv_info_28.setVisibility(VISIBLE);
        tv_info_28.setText(info);
        tv_info_28.setTextColor(Color.parseColor("#999999"));
    }

    /**
     * 设置右侧信息 黑色
     */
    public void setInfoBlack(String info) {
        tv_info_28.setVisibility(VISIBLE);
        tv_info_28.setText(info);
        tv_info_28.setTextColor(Color.parseColor("#666666"));
    }

    /**
     * 设置右侧信息 粉色
     */
    public void setInfoPink(String info) {
        tv_info_28.setVisibility(VISIBLE);
        tv_info_28.setText(info);
        tv_info_28.setTextColor(Color.parseColor("#FF5C79"));
    }

    /**
     * 显示 list 底部长线
     */
    public void showFullLine() {
        // The line view is looked up on each call rather than cached like the others.
        findViewById(R.id.line_full).setVisibility(VISIBLE);
    }

    /**
     * 隐藏 list 底部长线
     */
    public void hideFullLine() {
        findViewById(R.id.line_full).setVisibility(GONE);
    }


    /**
     * 设置右侧图片
     */
    public void setRightImg(@DrawableRes int imgId) {
        img_right.setVisibility(VISIBLE);
        img_right.setImageResource(imgId);
    }

    /**
     * 设置右侧图片
     */
    public void setRightImg(Drawable drawable) {
        img_right.setVisibility(VISIBLE);
        img_right.setImageDrawable(drawable);
    }

    /**
     * 显示右侧图片
     */
    public void showEnter() {
        img_right.setVisibility(VISIBLE);
    }

    /**
     * 隐藏右侧图片
     */
    public void hideEnter() {
        img_right.setVisibility(GONE);
    }

    /**
     * 获取右侧文本值
     */
    public String getInfoTxt() {
        // Returns the info text last set, or the layout's text if no info setter ran.
        return tv_info_28.getText().toString();
    }

    /**
     * 设置输入框的可见性
     */
    public void hindEditTextState(int state) {
        // Takes VISIBLE, INVISIBLE or GONE; VISIBLE shows the field without hiding the title as
        // the hint attribute does.
        etInput.setVisibility(state);
    }

    /**
     * 设置可输入的显示的值
     */
    public void setEditTxt(String txt) {
        etInput.setText(txt);
    }

    /**
     * 获取可输入的文本值
     */
    public String getEditTxt() {
        return etInput.getText().toString();
    }

    /**
     * Callback shape that reports only whether text is present, as a boolean.
     */
    public interface EditChangedListener {
        void textChanged(boolean hasTxt);
    }

}
