/*
 * Checks whether permissions are held, and launches EPermissionActivity to request them for a
 * result. Callers pass a request code and read the outcome in onActivityResult, where resultCode
 * is EPERMISSION_GRANTED or EPERMISSION_DENIDE.
 */
package com.miritra.base.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.support.annotation.NonNull
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat

import java.util.ArrayList

object EPermissionUtil {

    /**
     * Stops at the first missing permission; an empty list returns true.
     */
    fun hasPermissions(mContext: Context, permissions: ArrayList<String>): Boolean {
        permissions.forEach {
            if (lacksPermission(mContext, it)) {
                return false
            }
        }
        return true
    }

    fun hasPermissions(mContext: Context, vararg permissions: String): Boolean {
        permissions.forEach {
            if (lacksPermission(mContext, it)) {
                return false
            }
        }
        return true
    }

    private fun lacksPermission(mContext: Context, permission: String): Boolean {
        // Only a result of PERMISSION_DENIED counts as missing.
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED
    }


    /**
     * 从Activity中调用时请求权限
     */
    fun requsetPermission(@NonNull activity: Activity, tip: String?, requestCode: Int, vararg permissions: String) {
        // The vararg is copied into an ArrayList because putStringArrayListExtra needs one.
        val arrayList = arrayListOf<String>()
        permissions.forEach {
            arrayList.add(it)
        }
        val intent = Intent(activity, EPermissionActivity::class.java)
        intent.putStringArrayListExtra(EPermissionActivity.PERMSIION_LIST, arrayList)
        // A null tip makes the activity show its default text.
        intent.putExtra(EPermissionActivity.PERMSIION_TIP, tip)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * 从fragment中调用时请求权限
     */
    fun requsetPermission(@NonNull fragment: Fragment, tip: String?, requestCode: Int, vararg permissions: String) {
        val arrayList = arrayListOf<String>()
        permissions.forEach {
            arrayList.add(it)
        }
        val intent = Intent(fragment.context, EPermissionActivity::class.java)
        intent.putStringArrayListExtra(EPermissionActivity.PERMSIION_LIST, arrayList)
        intent.putExtra(EPermissionActivity.PERMSIION_TIP, tip)

        // The fragment must be attached to an activity, since the !! throws otherwise.
        fragment.activity!!.overridePendingTransition(0, 0)
        // Launching through the fragment sends the result to that fragment's onActivityResult with
        // this request code.
        fragment.startActivityForResult(intent, requestCode)
    }
}
