/*
 * Builds and shows modal Android dialogs: one shared loading indicator, plus confirm,
 * tip-with-icon and text-entry dialogs inflated from layout resources. Only the loading dialog is
 * kept in the object's single field, so that cancelLoading can reach it later. The other three
 * methods each create their own local Dialog and fill its title, body and button views. Each view
 * is revealed only when its text is non-empty. Confirm and tip dialogs report true or false
 * through PublicDialogListener, while the edit dialog reports only on confirm, passing the trimmed
 * text.
 */
package com.miritra.util

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputFilter
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.miritra.R
import com.miritra.base.widget.LoadingDialog

object DialogUtils {

    /**
     * Shared by every caller, so only one loading dialog is tracked at a time; each showLoading
     * call replaces the reference.
     */
    private var dialog: Dialog? = null

    fun showLoading(context: Context) {
        // Dismisses the previous loading dialog first; otherwise the old one would lose its only
        // reference and stay on screen with nothing able to close it.
        cancelLoading()
        dialog = LoadingDialog(context)
        // The field was assigned on the line above, so the non-null assertion holds here.
        dialog!!.show()
    }

    fun cancelLoading() {
        // The safe call makes this a no-op if showLoading has never run.
        dialog?.dismiss()
    }

    /**
     * content and cancleStr may be null; TextUtils.isEmpty treats null like an empty string, so
     * their views are simply not revealed.
     */
    fun showDialog(
        context: Context,
        cancerAble: Boolean,
        title: String,
        content: String?,
        cancleStr: String?,
        tureStr: String,
        pdl: PublicDialogListener?
    ) {
        // A local dialog, separate from the shared field, so cancelLoading never touches it.
        val dialog = Dialog(context)
        dialog.setCancelable(cancerAble)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The layout is set after show(), and the lookups below go through the window, which then
        // holds the widget_dialog views.
        dialog.show()
        dialog.window!!.setContentView(R.layout.widget_dialog)
        val tvTitle: TextView = dialog.window!!.findViewById(R.id.public_dialog_title)
        val tvContent: TextView = dialog.window!!.findViewById(R.id.public_dialog_content)
        val tvCanle: TextView = dialog.window!!.findViewById(R.id.public_dialog_cancle)
        val tvTure: TextView = dialog.window!!.findViewById(R.id.public_dialog_true)
        tvTitle.text = title
        // The divider appears only when both labels are non-empty; with cancleStr null, only the
        // confirm button is revealed and there is no divider.
        if (!TextUtils.isEmpty(cancleStr) && !TextUtils.isEmpty(tureStr)) {
            val centerLine = dialog.window!!.findViewById<View>(R.id.center_line)
            centerLine.visibility = View.VISIBLE
        }
        // Views not matched by these checks keep whatever visibility the layout gives them.
        if (!TextUtils.isEmpty(content)) {
            tvContent.text = content
            tvContent.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(title)) {
            tvTitle.text = title
            tvTitle.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(cancleStr)) {
            tvCanle.text = cancleStr
            tvCanle.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(tureStr)) {
            tvTure.text = tureStr
            tvTure.visibility = View.VISIBLE
        }
        tvTure.text = tureStr
        // Cancel reports false and confirm reports true, in each case before dismissing; with a
        // null listener the buttons just close the dialog.
        tvCanle.setOnClickListener(View.OnClickListener {
            if (pdl != null) {
                pdl.dialogOption(false)
            }
            dialog.dismiss()
        })
        tvTure.setOnClickListener(View.OnClickListener {
            if (pdl != null) {
                pdl.dialogOption(true)
            }
            dialog.dismiss()
        })
    }

    /**
     * 提示弹窗
     */
    fun showTipDialog(
        context: Context,
        cancerAble: Boolean,
        iconRes: Int,
        title: String,
        content: String,
        cancleStr: String,
        tureStr: String,
        btnIsFull: Boolean = false,
        pdl: PublicDialogListener?
    ) {
        // Inflated with no parent before the dialog exists, then passed whole to setContentView.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.widget_tip_dialog, null)
        val dialog = Dialog(context)
        dialog.setCancelable(cancerAble)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        dialog.window!!.setContentView(dialogView)
        val imgTipIcon: ImageView = dialog.window!!.findViewById(R.id.imgTipIcon)
        val tvTitle: TextView = dialog.window!!.findViewById(R.id.public_dialog_title)
        val tvContent: TextView = dialog.window!!.findViewById(R.id.public_dialog_content)
        val tvCanle: TextView = dialog.window!!.findViewById(R.id.public_dialog_cancle)
        val tvTure: TextView = dialog.window!!.findViewById(R.id.public_dialog_true)
        imgTipIcon.setImageResource(iconRes)
        tvTitle.text = title
        if (!TextUtils.isEmpty(content)) {
            tvContent.text = content
            tvContent.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(title)) {
            tvTitle.text = title
            tvTitle.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(cancleStr)) {
            tvCanle.text = cancleStr
            tvCanle.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(tureStr)) {
            tvTure.text = tureStr
            tvTure.visibility = View.VISIBLE
        }
        // When btnIsFull is true, viewBlank1 and viewBlank2 are set to GONE; otherwise they keep
        // their layout visibility.
        if (btnIsFull) {
            val viewBlank1 = dialog.window!!.findViewById<View>(R.id.viewBlank1)
            viewBlank1.visibility = View.GONE
            val viewBlank2 = dialog.window!!.findViewById<View>(R.id.viewBlank2)
            viewBlank2.visibility = View.GONE
        }
        tvTure.text = tureStr
        tvCanle.setOnClickListener(View.OnClickListener {
            if (pdl != null) {
                pdl.dialogOption(false)
            }
            dialog.dismiss()
        })
        tvTure.setOnClickListener(View.OnClickListener {
            if (pdl != null) {
                pdl.dialogOption(true)
            }
            dialog.dismiss()
        })
    }

    fun showEditDialog(
        context: Context,
        cancerAble: Boolean,
        title: String,
        hintContent: String,
        content: String,
        cancleStr: String,
        tureStr: String,
        pdl: PublicEditDialogListener?,
        maxLen: Int = -1
    ) {
        val mView = LayoutInflater.from(context).inflate(R.layout.widget_edit_dialog, null)
        val dialog = Dialog(context)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Android requires a window feature to be requested before content is set, so this call
        // must stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(cancerAble)
        // Asks the window to open the soft keyboard when the dialog appears.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.window!!.setContentView(mView)
        // Unlike the other two methods, this one sets content before show(), and it finds views on
        // mView directly.
        dialog.show()
        val tvTitle: TextView = mView.findViewById(R.id.public_dialog_title)
        val etContent: EditText = mView.findViewById(R.id.public_dialog_content)
        val tvCanle: TextView = mView.findViewById(R.id.public_dialog_cancle)
        val tvTure: TextView = mView.findViewById(R.id.public_dialog_true)
        tvTitle.text = title
        if (!TextUtils.isEmpty(content)) {
            etContent.setText(content)
            // Puts the cursor after the prefilled text; for content "abc" it lands at index 3.
            Selection.setSelection(etContent.text as Spannable, content.length)
            etContent.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(hintContent)) {
            etContent.hint = hintContent
            // This also runs when only a hint is given; with empty content the length is 0, so the
            // cursor sits at the start of the empty field.
            Selection.setSelection(etContent.text as Spannable, content.length)
            etContent.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(title)) {
            tvTitle.text = title
            tvTitle.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(cancleStr)) {
            tvCanle.text = cancleStr
            tvCanle.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(tureStr)) {
            tvTure.text = tureStr
            tvTure.visibility = View.VISIBLE
        }
        // -1 is the default and means no limit. Any other value replaces the field's filters with
        // a single LengthFilter, so a maxLen of 10 caps input at 10 characters.
        if (maxLen != -1) {
            etContent.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(maxLen)
            )
        }
        tvTure.text = tureStr
        // Cancel only dismisses; the edit listener is never told about it.
        tvCanle.setOnClickListener(View.OnClickListener { dialog.dismiss() })
        tvTure.setOnClickListener(View.OnClickListener {
            if (pdl != null) {
                // The trim drops leading and trailing characters at or below a space, so "  hi \n"
                // arrives as "hi".
                pdl.dialogEditText(etContent.text.toString().trim { it <= ' ' })
            }
            dialog.dismiss()
        })
    }

    /**
     * showDialog and showTipDialog call this with true for the confirm button and false for the
     * cancel button.
     */
    interface PublicDialogListener {
        fun dialogOption(option: Boolean)
    }

    /**
     * Called only when confirm is tapped in showEditDialog, with the trimmed field text.
     */
    interface PublicEditDialogListener {
        fun dialogEditText(text: String)
    }

}
