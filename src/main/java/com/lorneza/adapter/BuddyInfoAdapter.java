/*
 * Builds the read-only detail rows for one user on a profile screen. `updateUInfo` fills
 * `mContentsType` with row kinds. It takes an already loaded user, or looks the uid up in the
 * buddy table and then the guest table. `getView` maps each position to its kind, reuses or
 * inflates a matching row view, and reads the user again to fill the key and value text. A mobile
 * row is listed only when the number matches a saved contact or the user's source equals 2.
 * Drawing that row with a contact match stores the number in `mobile`, which the call icon handler
 * reads.
 */
package com.lorneza.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.List;

public class BuddyInfoAdapter extends BaseAdapter {

    /**
     * Row kinds kept in `mContentsType`. `ITEM_ADD` selects the two-button layout, and every other
     * kind uses the key/value text layout.
     */
    public static final int ITEM_STATUS = 0;
    public static final int ITEM_PASSPORT = 1;
    public static final int ITEM_AGE = 2;
    public static final int ITEM_MOBILE = 3;
    public static final int ITEM_LOCATION = 4;
    public static final int ITEM_ADD = 5;
    public static final int ITEM_NICK = 6;
    
    /**
     * Each adapter instance holds its own list. Each entry is an ITEM_
     * constant, and its index is the row position.
     */
    private List<Integer> mContentsType = new ArrayList<Integer>();
    
    /**
     * Owning activity; it is the inflation context and receives the send-message action.
     */
    private BuddyInfoActivity mContext = null;
    /**
     * The uid is looked up again in `getBuddyTextInfoView` on every call, so row text follows the
     * database at draw time, not at construction.
     */
    private int mUid = 0;
    private Resources mResources = null;
    /**
     * Written into a holder's `mType` to mark which layout the holder was built for.
     */
    private final int ITEM_TYPE_TEXT = 1;
    private final int ITEM_TYPE_BTN = 2;

    private boolean mIsStranger = false;
    private String mJumpFrom = "";
    /**
     * Number from the last mobile row drawn with a contact match; stays null until such a row is
     * drawn, and `onBtnCall` does nothing while it is null.
     */
    private String mobile = null;
    
    public BuddyInfoAdapter(BuddyInfoActivity context, int uid, boolean isStranger, String jumpFrom) {
        mContext = context;
        mUid = uid;
        mIsStranger = isStranger;
        mJumpFrom = jumpFrom;
        // Rows are built before `mResources` is set; `updateUInfo` reads only the tables, so this
        // order works.
        updateUInfo(mUid);
        

        mResources = mContext.getResources();
    }

    /**
     * Same row rules as the uid overload, but uses the given object instead of reading tables. The
     * order is nick (any non-null nick, even empty), passport (non-empty only), status (always),
     * then mobile. Example: nick "Ann", no passport, mobile with no contact and source 1 gives
     * [NICK, STATUS], so `getCount` is 2.
     */
    public void updateUInfo(ProtoUInfo uinfo) {
    
        // Clearing first keeps repeated calls from appending duplicate rows.
        mContentsType.clear();
        
        if (uinfo.nick != null){
        	mContentsType.add(ITEM_NICK);
        }
        if(uinfo.passport != null && !uinfo.passport.isEmpty()){
        	mContentsType.add(ITEM_PASSPORT);
        }
        mContentsType.add(ITEM_STATUS);
        if (uinfo.mobile != null && ! uinfo.mobile.isEmpty()) {
			// Contact lookup by number decides whether the mobile row appears; when it is skipped,
			// only a log line is written.
			ProtoContact contactUInfo = DBService.getInstance().getContactTable().getContact(uinfo.mobile);
			if (uinfo.source != 2 && contactUInfo == null){
				ProtoLog.log("BuddyInfoAdapter, not show mobile.");
			} else {
				mContentsType.add(ITEM_MOBILE);
			}
		}
    }
    /**
     * Buddy table first, guest table as fallback. If neither holds the uid, the list stays empty
     * and the adapter shows no rows.
     */
    public void updateUInfo(int uid) {
        
        mContentsType.clear();
        ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
        
        if (uinfo == null) {
           uinfo = DBService.getInstance().getGuestTable().getGuest(uid);
        }
        
        if (uinfo != null) {
            
            if (uinfo.nick != null){
            	mContentsType.add(ITEM_NICK);
            }
            if(uinfo.passport != null && !uinfo.passport.isEmpty()){
            	mContentsType.add(ITEM_PASSPORT);
            }
            mContentsType.add(ITEM_STATUS);
            if (uinfo.mobile != null && ! uinfo.mobile.isEmpty()) {
    			ProtoContact contactUInfo = DBService.getInstance().getContactTable().getContact(uinfo.mobile);
    			if (uinfo.source != 2 && contactUInfo == null){
    				ProtoLog.log("BuddyInfoAdapter, not show mobile.");
    			} else {
    				mContentsType.add(ITEM_MOBILE);
    			}
    		}
        }
    }
    

    @Override
    public int getCount() {
        // Number of kinds listed by the last `updateUInfo` call.
        return mContentsType.size();
    }

    @Override
    public Object getItem(int index) {
        // Rows carry no item object; the position and `mContentsType` identify each row.
        return null;
    }

    @Override
    public long getItemId(int index) {
        return (long)index;
    }
    
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
    	return getBuddyTextInfoView(index, convertView);
    }

    /**
     * Works in two phases: get a view whose tag holder fits the row kind (reuse or inflate), then
     * fill it from a fresh user lookup. A position past the list returns `convertView` unchanged.
     */
    private View getBuddyTextInfoView(int position, View convertView) {
        if (position >= this.getCount()) {
            return convertView;
        }        
        int type = mContentsType.get(position);    

        TextViewHolder normalHolder = null;
        ExtendViewHolder extendHolder = null;
        
        // Nothing to recycle, so inflate the layout for this kind; its holder is read back from
        // the tag.
        if (convertView == null) {
            switch (type) {
            //普通文本
            case ITEM_STATUS:
            case ITEM_PASSPORT:
            case ITEM_AGE:
            case ITEM_MOBILE:
            case ITEM_LOCATION:
            case ITEM_NICK:
            {
                convertView = getNormalView(position, convertView);
                normalHolder = (TextViewHolder)convertView.getTag();
            }
                break;
            //按钮
            case ITEM_ADD: {
                convertView = getAddBtnView(position, convertView);
                extendHolder = (ExtendViewHolder)convertView.getTag();
            }
                break;
            default:
                break;
            }

        }else{
            switch (type) {
                //普通文本
                case ITEM_STATUS:
                case ITEM_PASSPORT:
                case ITEM_AGE:
                case ITEM_MOBILE:
                case ITEM_LOCATION:
                case ITEM_NICK:
                {
                    // `ExtendViewHolder` extends `TextViewHolder`, so this cast works for either
                    // layout. The `instanceof` test then spots a recycled button row and swaps in
                    // a text row.
                    normalHolder = ((TextViewHolder)convertView.getTag());
                    if (normalHolder instanceof ExtendViewHolder){ 
                        convertView = getNormalView(position, convertView);
                        normalHolder = (TextViewHolder)convertView.getTag();
                    }
                }
                    break;
                    //按钮
                case ITEM_ADD: {
                      // A button row needs the button layout, so the recycled tag is checked
                      // before the view is kept.
                      if( convertView.getTag() instanceof TextViewHolder){     //viewType 没有加，所有需要判断一下
                          convertView = getAddBtnView(position, convertView);
                          extendHolder = (ExtendViewHolder)convertView.getTag();
                      }
                }
                    break;
                default:
                    break;
            }
        }
        String key = "";
        String value = "";
        // Same buddy-then-guest lookup as `updateUInfo`. If both miss, an error is logged and the
        // view keeps whatever text it showed before.
        ProtoUInfo uinfo =  DBService.getInstance().getBuddyTable().getBuddy(mUid);
        if (null == uinfo)
        {
            uinfo =  DBService.getInstance().getGuestTable().getGuest(mUid);
        }
        
        if (null == uinfo){
            ProtoLog.error("BuddyInfoAdapter.getBuddyTextInfoView, uinfo == null.");
        } else {

            switch (type) {
            
            case ITEM_NICK: {
            	
            	// A nick can be listed while empty, and then the new-user string is shown instead.
            	String nick = (uinfo.nick == null || uinfo.nick.length() == 0) ? mResources.getString(R.string.str_new_user)
                        : uinfo.nick;
            	if (type == ITEM_NICK) {
                    key = mResources.getString(R.string.str_nick);
                    value = nick;
                }
            	normalHolder.mKey.setText(key);
                normalHolder.mValue.setText(value);
                normalHolder.mCall.setVisibility(View.GONE);
                
            }
            	break;
            case ITEM_PASSPORT: { 
            	key = mResources.getString(R.string.str_passport);
            	if(uinfo.passport != null){
            		value = uinfo.passport;
            	}
                normalHolder.mKey.setText(key);
                normalHolder.mValue.setText(value);
                normalHolder.mCall.setVisibility(View.GONE);
            }
            	break;
            case ITEM_STATUS: {
                String status =  (uinfo.status == null || uinfo.status.length() == 0) ? mResources.getString(R.string.str_default_status)
                    : uinfo.status;
                
                if (type == ITEM_STATUS) {
                    key = mResources.getString(R.string.str_buddy_sign);
                    value = status;
                }
                
                normalHolder.mKey.setText(key);
                normalHolder.mValue.setText(value);
                // Status text may run long, so this row wraps. Other row kinds do not reset this,
                // so a recycled view keeps wrapping.
                normalHolder.mValue.setSingleLine(false);
                normalHolder.mCall.setVisibility(View.GONE); 
            }
            break;
            case ITEM_AGE: {
                key = mResources.getString(R.string.str_age);
                // String concatenation turns the numeric age into text.
                value = "" + uinfo.age;
            
                normalHolder.mKey.setText(key);
                normalHolder.mValue.setText(value);
                normalHolder.mCall.setVisibility(View.GONE); 
            }
            break;
            case ITEM_MOBILE: {
                key = mResources.getString(R.string.str_phone);
                if (uinfo.mobile != null) {
                	// With a contact, the value is contact nick, a space, then the number. For
                	// example, contact "Bob" and mobile "555" give "Bob 555", and `mobile` is
                	// saved for calling. Without a contact but with source 2, only the number is
                	// shown. Otherwise the value stays empty and becomes the unknown string.
                	ProtoContact contactUInfo = DBService.getInstance().getContactTable().getContact(uinfo.mobile);
                	if (contactUInfo != null){
                		value = contactUInfo.nick + " " + uinfo.mobile;
                		mobile = uinfo.mobile;
                	} else if (uinfo.source == 2){
                		value = uinfo.mobile;
                	}
		        }
                if (value == null || value.isEmpty()) {
                    value = mResources.getString(R.string.str_unknow);
                }
                normalHolder.mKey.setText(key);
                normalHolder.mValue.setText(value);
                // Icon is assigned, but this row keeps it hidden like every other row.
                normalHolder.mCall.setImageResource(android.R.drawable.ic_menu_call);
                normalHolder.mCall.setVisibility(View.GONE);
            }
            break;
            case ITEM_LOCATION: {
                key = mResources.getString(R.string.str_address);
                if (uinfo.address == null) {
                    value = "";
                } else {
                    value = uinfo.address;
                }
                
                normalHolder.mKey.setText(key);
                normalHolder.mValue.setText(value);
                normalHolder.mCall.setVisibility(View.GONE);
            }
            break;
            case ITEM_ADD: {
            	
            	// 添加按钮不做处理
                extendHolder.mBtnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                
                // Send-message taps are passed to the owning activity through `onBtnSendMessage`.
                extendHolder.mBtnSendMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBtnSendMessage();
                    }
                });
            }
            break;
            default:
                break;
            }    
        }
        
        return convertView;
    }
    /**
     * Delegates to the activity given at construction.
     */
    protected void onBtnSendMessage() {
    	mContext.onBtnSendMessage();
	}
	/**
	 * Always inflates a new view and holder; `position` and `convertView` are not read.
	 */
	private View getAddBtnView(int position, View convertView) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_buddy_info_add_buddy, null);
        ExtendViewHolder viewHolder = new ExtendViewHolder();
        viewHolder.mBtnAdd = ((Button)view.findViewById(R.id.btn_add));
        viewHolder.mBtnSendMessage = ((Button)view.findViewById(R.id.btn_send_message));
        viewHolder.mType = ITEM_TYPE_BTN;
        view.setTag(viewHolder);
        return view;
    }
    
    /**
     * Always inflates a new text row. Its call icon is wired to `onBtnCall`, which uses the
     * adapter-wide `mobile` field rather than anything tied to this row.
     */
    private View getNormalView(int position, View convertView) {
    
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_buddy_info_text_item, null);
        
        TextViewHolder viewHolder = new TextViewHolder();
        viewHolder.mType = ITEM_TYPE_TEXT;
        viewHolder.mKey = ((TextView)view.findViewById(R.id.tv_key));
        viewHolder.mValue = ((TextView)view.findViewById(R.id.tv_value));
        viewHolder.mCall = ((ImageView)view.findViewById(R.id.img_call_icon));
        
        viewHolder.mCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBtnCall();
			}
		});
        
        view.setTag(viewHolder);
        return view;
    }
    
    /**
     * Dials the stored number only when `UIService` reports the buddy-info view as current and
     * returns its activity; in every other case nothing happens.
     */
    private void onBtnCall() {
		if (mobile != null) {
			
			switch (UIService.getInstance().getViewId()) {
			// 好友资料页
			case UIService.UI_VIEW_BUDDY_INFO:
				BuddyInfoActivity act = UIService.getInstance()
						.getBuddyInfoActivity();
				if (act != null) {
					act.onBtnCallMobile(mobile);
				}
				break;
			}
		}

	}
    
    /**
     * Every row is disabled, so rows do not respond to item clicks or show selection.
     */
    @Override
    public boolean isEnabled(int position) {
    	
    	// 不允许编辑
    	return false;
    }
    
    public void setIsStranger(boolean isStranger) {
        mIsStranger = isStranger;
    }
    
    public class LbsViewHolder {
        public TextView mKey = null;
        public ImageView mMap = null;
    }

    /**
     * `mType` defaults to the text layout tag; `getNormalView` sets it explicitly as well.
     */
    public class TextViewHolder {
        public int mType = ITEM_TYPE_TEXT;
        public TextView mKey = null;
        public TextView mValue = null;
        public ImageView mCall = null;
    }

    /**
     * Subclassing lets button holders pass the same cast as text holders in the reuse checks.
     */
    public class ExtendViewHolder extends TextViewHolder {
        public Button mBtnAdd = null;
        public Button mBtnSendMessage = null;
    }
}
