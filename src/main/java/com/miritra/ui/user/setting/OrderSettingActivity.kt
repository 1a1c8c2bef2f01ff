/*
 * Shows two switches for the user's shake and sound alerts and sends each change to the server.
 * The switches start from the stored user info, where only "1" counts as on. Each toggle sends "1"
 * or "0" through UpdateUserInfoTool, shake in one argument slot and sound in the next. If the
 * update fails, the switch is set back while the reverting flag is up, so its listener returns
 * early and sends nothing.
 */
package com.miritra.ui.user.setting

import android.widget.CompoundButton
import com.miritra.R
import com.miritra.base.BaseActivity
import com.miritra.base.widget.SwitchButton
import com.miritra.bean.UserInfoBean
import com.miritra.tool.UpdateUserInfoTool
import com.miritra.util.UserInfoHelp

class OrderSettingActivity @JvmOverloads constructor(private val layoutResId: Int = R.layout.activity_order_setting) : BaseActivity() {
    override fun getLayoutResId(): Int = layoutResId
    // Set while a failed update puts a switch back, so the revert sends nothing.
    private var reverting = false

    override fun initView() {
        setLeftBack();
        val userInfo = UserInfoHelp.getUserInfo();
        // The stored state is applied before the listeners are attached, so showing it sends no
        // update.
        refreshView(userInfo);
        // Revert the switch when the server update fails; the revert itself sends no update.
        findViewById<SwitchButton>(R.id.switchShockTip).setOnCheckedChangeListener {
            _: CompoundButton?, isChecked: Boolean ->
            if (reverting) return@setOnCheckedChangeListener;
            UpdateUserInfoTool.updateUserInfo(this, object : UpdateUserInfoTool.OnCompleteListener(){
                override fun onUpdateUserInfoFail() {
                    // The flag goes up before isChecked is changed and comes down after it, so the
                    // listener sees it set during the revert.
                    reverting = true;
                    findViewById<SwitchButton>(R.id.switchShockTip).isChecked = !isChecked;
                    reverting = false;
                }
            }, null, if(isChecked) "1" else "0");
        };

        findViewById<SwitchButton>(R.id.switchSoundTip).setOnCheckedChangeListener {
            _: CompoundButton?, isChecked: Boolean ->
            if (reverting) return@setOnCheckedChangeListener;
            UpdateUserInfoTool.updateUserInfo(this, object : UpdateUserInfoTool.OnCompleteListener(){
                override fun onUpdateUserInfoFail() {
                    reverting = true;
                    findViewById<SwitchButton>(R.id.switchSoundTip).isChecked = !isChecked;
                    reverting = false;
                }
            }, null, null, if(isChecked) "1" else "0");
        };
    }

    private fun refreshView(userInfo: UserInfoBean){
        // Any value other than "1", including null, shows the switch as off.
        findViewById<SwitchButton>(R.id.switchShockTip).isChecked = (userInfo.isShakeSwitch == "1");
        findViewById<SwitchButton>(R.id.switchSoundTip).isChecked = (userInfo.isSoundSwitch == "1");
    }

}
