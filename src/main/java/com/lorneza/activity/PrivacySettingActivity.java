/*
 * Shows three on/off switches: the add-buddy policy, call vibration and location. updateView reads
 * each value from TopcallSettings on every resume and sets the switch icons. Each click rereads
 * the stored value, shows the icon for the new value, then writes it back; the add-buddy switch
 * also passes the change to LoginService. On resume the activity registers itself with UIService,
 * and on destroy that registration is set back to null.
 */
package com.lorneza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorneza.app.TopcallSettings;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

/*
 *  隐私设置
 */
public class PrivacySettingActivity extends BaseActivity
{
	/*
	 * 陌生人留言
	 * 添加到通讯录后才可听取留言
	 */
	private final int ADD_BUDDY_FREE = 0;
	
	/*
	 * 直接添加到通讯录，录音也直接发送。
	 */
	private final int ADD_BUDDY_PERMISSION = 1;
	
	/*
	 * 陌生人留言直接丢弃
	 */
	private final int ADD_BUDDY_DENY_ALL = 2;
	
	private ImageView mImgAutoBuddySwitch = null;
	/**
	 * Cached add-buddy policy, reloaded from TopcallSettings before each use.
	 */
	private int mAddBuddySettingType = ADD_BUDDY_FREE;
	private ImageView mVibrateSwitch = null;
	private ImageView mLbsSwitch = null;
	private TopcallActionBar mActionBar = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_settings);
		
		this.mActionBar = (TopcallActionBar)this.findViewById(R.id.action_bar);
		this.mActionBar.setActionListener(new TopcallActionBar.onActionListener(){
			@Override
			public void onActionClicked(View view, int actionId)
			{
				PrivacySettingActivity.this.onActionItemClicked(view, actionId);
			}
			
		});
		
		this.mImgAutoBuddySwitch = (ImageView)this.findViewById(R.id.img_auto_buddy_switcher);
		this.mImgAutoBuddySwitch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				PrivacySettingActivity.this.onAutoAddBuddyClick();
			}
		});
		
		this.mVibrateSwitch = (ImageView)this.findViewById(R.id.img_vibrate_switcher);
		this.mVibrateSwitch .setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				PrivacySettingActivity.this.onVibrateClick();
			}
		});
		
		this.mLbsSwitch = (ImageView)this.findViewById(R.id.img_lbs_switcher);
		this.mLbsSwitch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				PrivacySettingActivity.this.onLbsClick();
			}
		});  
	}
	
	@Override
    public void onResume()
    {
        super.onResume();
        // Marks this screen as the current view in UIService.
        UIService.getInstance().setViewId(UIService.UI_VIEW_PRIVACY_SETTING);
        UIService.getInstance().setPrivacySettingActivity(this);
        this.mActionBar.setTitle(R.string.str_view_settings);
        this.updateView();
    }
	
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        UIService.getInstance().setPrivacySettingActivity(null);
    }

	public void updateView()
	{
		// 更新隐私设置
		this.mAddBuddySettingType = TopcallSettings.getInstance().getAutoAddBuddy();
		int resDrawable = 0;
		// Only ADD_BUDDY_PERMISSION shows the switch on; ADD_BUDDY_FREE and ADD_BUDDY_DENY_ALL
		// both show it off.
		if (this.mAddBuddySettingType == ADD_BUDDY_PERMISSION)
		{
			resDrawable = R.drawable.selector_setting_switcher_on;
		}
		else
		{
			resDrawable = R.drawable.selector_setting_switcher_off;
		}
		this.mImgAutoBuddySwitch.setImageDrawable(this.getResources().getDrawable(resDrawable));
		
		// 更新振动
		boolean vibrate = TopcallSettings.getInstance().getCallVibrate();
		if (vibrate)
		{
			resDrawable = R.drawable.selector_setting_switcher_on;
		}
		else
		{
			resDrawable = R.drawable.selector_setting_switcher_off;
		}
		this.mVibrateSwitch.setImageDrawable(this.getResources().getDrawable(resDrawable));
		
		// 更新位置设置
		boolean lbs = TopcallSettings.getInstance().getLbsEnable();
		if (lbs)
		{
			resDrawable = R.drawable.selector_setting_switcher_on;
		}
		else
		{
			resDrawable = R.drawable.selector_setting_switcher_off;
		}
		this.mLbsSwitch.setImageDrawable(this.getResources().getDrawable(resDrawable));
	}
	
	private void onAutoAddBuddyClick()
	{
		// Rereads the stored policy and flips between ADD_BUDDY_FREE and ADD_BUDDY_PERMISSION; any
		// other stored value, such as ADD_BUDDY_DENY_ALL, stays as it is and is written back
		// unchanged.
		this.mAddBuddySettingType = TopcallSettings.getInstance().getAutoAddBuddy();
		if (this.mAddBuddySettingType == this.ADD_BUDDY_FREE)
		{
			this.mAddBuddySettingType = this.ADD_BUDDY_PERMISSION;
		}
		else if (this.mAddBuddySettingType == this.ADD_BUDDY_PERMISSION)
		{
			this.mAddBuddySettingType = this.ADD_BUDDY_FREE;
		}
		
		int resDrawable = 0;
		// Here only ADD_BUDDY_FREE shows off, so every other value shows the switch on.
		if (this.mAddBuddySettingType == this.ADD_BUDDY_FREE)
		{
			resDrawable = R.drawable.selector_setting_switcher_off;
		}
		else
		{
			resDrawable = R.drawable.selector_setting_switcher_on;
		}
		this.mImgAutoBuddySwitch.setImageDrawable(this.getResources().getDrawable(resDrawable));
		// The new value is saved in TopcallSettings before it is passed to LoginService.
		TopcallSettings.getInstance().setAutoAddBuddy(this.mAddBuddySettingType);
		// verify is 1 only for ADD_BUDDY_FREE: a stored 1 becomes 0 with the icon off and verify
		// 1, while a stored 0 becomes 1 with the icon on and verify 0.
		int verify = this.mAddBuddySettingType == this.ADD_BUDDY_FREE ? 1 : 0;
		LoginService.getInstance().updateAddBuddySetting(verify);
		ProtoLog.log("PrivacySettingActivity.onAutoAddBuddyClick, mAddBuddySettingType=" + this.mAddBuddySettingType + ", verify=" + verify);
	}
	
	private void onVibrateClick()
	{
		boolean vibrate = TopcallSettings.getInstance().getCallVibrate();
		int resDrawable = 0;
		// The icon matches the value after the flip: a stored true shows the off icon, then false
		// is saved.
		if (vibrate)
		{
			resDrawable = R.drawable.selector_setting_switcher_off;
		}
		else
		{
			resDrawable = R.drawable.selector_setting_switcher_on;
		}
		this.mVibrateSwitch.setImageDrawable(this.getResources().getDrawable(resDrawable));
		vibrate = !vibrate;
		TopcallSettings.getInstance().setCallVibrate(vibrate);
	}
	
	private void onLbsClick()
	{
		boolean lbs = TopcallSettings.getInstance().getLbsEnable();
		int resDrawable = 0;
		// Same order as the vibration switch: the icon for the flipped value is set first, then
		// the flipped value is saved.
		if (lbs)
		{
			resDrawable = R.drawable.selector_setting_switcher_off;
		}
		else
		{
			resDrawable = R.drawable.selector_setting_switcher_on;
		}
		this.mLbsSwitch.setImageDrawable(this.getResources().getDrawable(resDrawable));
		lbs = !lbs;
		TopcallSettings.getInstance().setLbsEnable(lbs);
	}
	
	private void onActionItemClicked(View view, int actionId)
    {
        // Only the home action is handled, and it closes the screen.
        switch (actionId)
        {
        case TopcallActionBar.HOME:
             this.finish();
             break;
        }
    }
}
