/*
 * Runs a runtime permission request for a caller and reports the outcome as its activity result.
 * The caller starts it with a permission list and an optional tip in the intent. onCreate finishes
 * at once if every permission is held, and otherwise asks the system on Android M and later. If
 * the system reply leaves any permission missing, a dialog offers the app's settings page. On
 * return from settings, onResume rechecks and finishes, while the cancel button rechecks and
 * finishes directly. Every exit sets EPERMISSION_GRANTED or EPERMISSION_DENIDE before finishing,
 * and finish turns off the exit animation.
 */
package com.miritra.base.permission

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity

import java.util.ArrayList

class EPermissionActivity : AppCompatActivity(), DialogInterface.OnClickListener {

    companion object {
        /**
         * Passed to setResult, so the caller's onActivityResult sees these as resultCode values.
         */
        const val EPERMISSION_GRANTED = 0x1111
        const val EPERMISSION_DENIDE = 0x0111
        const val PERMSIION_TIP = "permission_tip"
        const val PERMSIION_LIST = "permission_list"
        /**
         * Matched in onRequestPermissionsResult; replies with any other request code are ignored.
         */
        const val APP_PERMISSSION_RC = 0x22
        /**
         * The return from the settings screen is detected in onResume through isToSettiong, not
         * through this request code.
         */
        const val APP_SETTINGS_RC = 2

        /**
         * Lives in the companion, so it is shared by every instance. When set, onResume clears it,
         * rechecks and finishes.
         */
        var isToSettiong = false
    }

    var permissionTip: String? = null
    var permissionList: ArrayList<String>? = null

    val permissionTipDef = "为了不影响您正常使用App，请进入【设置】>【权限】，然后授予相应的权限并重试!"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getIntentData()
        // The PERMSIION_LIST extra must be present; the !! throws if it is missing.
        if (EPermissionUtil.hasPermissions(this, permissionList!!)) {
            this@EPermissionActivity.setResult(EPERMISSION_GRANTED)
            finish()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionList!!.toTypedArray(), APP_PERMISSSION_RC)
            } else {
                // Below M no runtime request is made here, so a missing permission ends at once as
                // denied.
                this@EPermissionActivity.setResult(EPERMISSION_DENIDE)
                finish()
            }
        }
    }


    private fun getIntentData() {
        permissionTip = intent.getStringExtra(PERMSIION_TIP)
        permissionList = intent.getStringArrayListExtra(PERMSIION_LIST)
    }

    internal fun showDialog(positiveListener: DialogInterface.OnClickListener, negativeListener: DialogInterface.OnClickListener): AlertDialog {
        return AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(null)
                .setMessage(if (permissionTip.isNullOrEmpty()) permissionTipDef else permissionTip)
                .setPositiveButton("设置", positiveListener)
                .setNegativeButton("取消", negativeListener)
                .show()
    }


    fun startSettingActivity() {
        startActivityForResult(
                Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", packageName, null)), APP_SETTINGS_RC)
        // Set after launching settings, so the next onResume, which runs when the user comes back,
        // takes the recheck path.
        isToSettiong = true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (APP_PERMISSSION_RC == requestCode) {
            // grantResults is ignored and every listed permission is checked again, so a partial
            // grant still opens the dialog.
            if (EPermissionUtil.hasPermissions(this, permissionList!!)) {
                this@EPermissionActivity.setResult(EPERMISSION_GRANTED)
                finish()
            } else {
                // This activity handles both buttons itself, in onClick.
                showDialog(this, this)
            }
        }
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            startSettingActivity()
        } else {
            // Any button other than the positive one reports the current permission state and
            // closes without opening settings.
            if (EPermissionUtil.hasPermissions(this, permissionList!!)) {
                this@EPermissionActivity.setResult(EPERMISSION_GRANTED)
            } else {
                this@EPermissionActivity.setResult(EPERMISSION_DENIDE)
            }
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isToSettiong) {
            isToSettiong = false
            if (EPermissionUtil.hasPermissions(this, permissionList!!)) {
                this@EPermissionActivity.setResult(EPERMISSION_GRANTED)
            } else {
                this@EPermissionActivity.setResult(EPERMISSION_DENIDE)
            }
            finish()
        }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so that no closing transition animation plays.
        overridePendingTransition(0, 0)
    }
}
