/*
 * Builds a feedback form in code: a single-line contact field, a multi-line message field, and a
 * right-aligned row holding cancel and submit. onCreate creates the views and keeps the two
 * fields, which submit reads later. submit rejects a message that is empty after trimming;
 * otherwise it passes the contact, the fixed type and the message on, shows a thank-you toast and
 * closes.
 */
package com.chinaMobile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Feedback form opened by MobileAgent.openFeedbackDialog: an optional contact, the message, and
 * cancel / submit. Submit hands both to MobileAgent.sendFeedbackMessage. The SDK has no resources
 * of its own, so the views are built in code.
 */
public class FeedbackDialog extends Dialog {

    /** The form collects one kind of feedback only. */
    protected static final String FEEDBACK_TYPE = "0";

    /**
     * These caps are applied by InputFilter.LengthFilter while the user types, so longer text
     * never reaches submit. The limits count chars.
     */
    private static final int MAX_CONTACT_LENGTH = 100;
    private static final int MAX_MESSAGE_LENGTH = 2000;

    /**
     * Set in onCreate and read by submit. Only the submit button calls submit, and that button is
     * created in onCreate, so the fields are always set before they are read.
     */
    private EditText etContact;
    private EditText etMessage;

    public FeedbackDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        // A tap outside the window does not close the dialog, so a half-written message is not
        // lost to a stray touch.
        setCanceledOnTouchOutside(false);

        Context context = getContext();
        // 16 dp converted to pixels for this screen; for example, at density 2.0 it becomes 32 px.
        int padding = dp(16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        etContact = new EditText(context);
        etContact.setHint("联系方式（手机号/QQ/邮箱，选填）");
        etContact.setSingleLine(true);
        etContact.setInputType(InputType.TYPE_CLASS_TEXT);
        etContact.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_CONTACT_LENGTH)});
        root.addView(etContact, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        etMessage = new EditText(context);
        etMessage.setHint("请输入您的意见或建议");
        // Text starts in the top-left corner of the four-line box instead of being centred
        // vertically.
        etMessage.setGravity(Gravity.TOP | Gravity.START);
        etMessage.setMinLines(4);
        etMessage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        etMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_MESSAGE_LENGTH)});
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dp(8);
        root.addView(etMessage, messageParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // END gravity pushes the buttons to the trailing edge; cancel comes first because it is
        // added first.
        buttons.setGravity(Gravity.END);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = dp(8);
        root.addView(buttons, buttonsParams);

        Button btnCancel = new Button(context);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(btnCancel);

        Button btnSubmit = new Button(context);
        btnSubmit.setText("提交");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        buttons.addView(btnSubmit);

        setContentView(root);
    }

    private void submit() {
        // Both values are trimmed, so a message of only spaces counts as empty and is rejected. An
        // empty contact is still sent, because the contact is optional.
        String contact = etContact.getText().toString().trim();
        String message = etMessage.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(getContext(), "反馈内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Nothing returned by this call is checked before the thank-you toast, so the toast does
        // not show whether the upload worked.
        MobileAgent.sendFeedbackMessage(getContext(), contact, FEEDBACK_TYPE, message);
        Toast.makeText(getContext(), "感谢您的反馈", Toast.LENGTH_SHORT).show();
        dismiss();
    }

    private int dp(int value) {
        // applyDimension returns a float, which the cast truncates; for example, 16 dp at density
        // 1.33 gives 21.28, so 21 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
