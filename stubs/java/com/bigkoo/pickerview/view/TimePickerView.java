// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): only the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker in a dialog (year, month, day wheels; the day and month wheels wrap around, as
 * isCyclic(true) asks, the year wheel does not). Submit reports the chosen date (time of day
 * taken from the initial date) to the OnTimeSelectListener; cancel only closes. The dialog is
 * made on the first show() and reused, so it reopens on the last chosen date.
 */
public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener listener;
    private final Calendar initial;
    private final String cancelText;
    private final Integer cancelColor;
    private final String submitText;
    private final Integer submitColor;

    private AlertDialog dialog;
    private DatePicker datePicker;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date, String cancelText,
                          Integer cancelColor, String submitText, Integer submitColor) {
        this.context = context;
        this.listener = listener;
        this.initial = date != null ? (Calendar) date.clone() : Calendar.getInstance();
        this.cancelText = TextUtils.isEmpty(cancelText) ? "取消" : cancelText;
        this.cancelColor = cancelColor;
        this.submitText = TextUtils.isEmpty(submitText) ? "确定" : submitText;
        this.submitColor = submitColor;
    }

    public void show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        dialog.show();
        Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (submit != null) {
            // Set here (not as a dialog button listener) to pass the button view on.
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit(v);
                }
            });
            if (submitColor != null) {
                submit.setTextColor(submitColor);
            }
        }
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (cancel != null && cancelColor != null) {
            cancel.setTextColor(cancelColor);
        }
    }

    private AlertDialog createDialog() {
        // Spinner (wheel) mode comes from the plain DatePicker widget style.
        datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        datePicker.init(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH),
                initial.get(Calendar.DAY_OF_MONTH), null);
        LinearLayout frame = new LinearLayout(context);
        frame.setGravity(android.view.Gravity.CENTER);
        frame.addView(datePicker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new AlertDialog.Builder(context)
                .setView(frame)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(submitText, null)
                .create();
    }

    private void submit(View button) {
        datePicker.clearFocus();
        Calendar chosen = (Calendar) initial.clone();
        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        dialog.dismiss();
        if (listener != null) {
            listener.onTimeSelect(new Date(chosen.getTimeInMillis()), button);
        }
    }
}
