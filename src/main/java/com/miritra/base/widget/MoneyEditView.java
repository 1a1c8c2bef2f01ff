package com.miritra.base.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

/** @describe 自定义金额的 edittext, 用于输入金额的控件
 */
public class MoneyEditView extends AppCompatEditText {
    private int decimal_digits = 2;//金额小数点后2位

    /**
     * No filter is installed here, so this constructor puts no limit on decimals.
     */
    public MoneyEditView(Context context) {
        super(context);
    }

    public MoneyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //设置小数位数过滤
        setFilters(new InputFilter[]{new PointLengthFilter()});
    }

    /**
     * The filter reads this on each keystroke, so a change applies to the next input.
     */
    public void setDecimal_digits(int decimal_digits) {
        this.decimal_digits = decimal_digits;
    }

    public class PointLengthFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {

            //验证删除等按键
            if ("".equals(source.toString())) {
                return null;
            }

            //已有小数点时限制小数位数
            String str = dest.toString();
            // Only text put after the point counts. With 2 digits, "12." takes "3" and a pasted "34"
            // whole and cuts a pasted "345" to "34"; "12.3" keeps "4"; "12.34" cuts "5" to empty,
            // while a digit typed before the point is kept.
            String[] split = str.split("\\.", -1);
            if (split.length > 1 && dstart > split[0].length()) {
                String dotValue = split[1];
                int diff = dotValue.length() - (dend - dstart) + (end - start) - decimal_digits;
                if (diff > 0) {
                    //截掉超出小数位数的部分
                    return source.subSequence(start, Math.max(start, end - diff));
                }
            }
            return null;
        }
    }

}
