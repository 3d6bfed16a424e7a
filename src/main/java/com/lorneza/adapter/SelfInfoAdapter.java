/*
 * Feeds the user's own profile screen: a fixed sequence of rows (blank header, nick, optional
 * account, separator, gender, age, address) drawn from one ProtoUInfo record. mContentType holds
 * the row kinds in order. updateView rebuilds it and setMyInfo swaps the record, but neither
 * redraws, so the list shows the change only after notifyDataSetChanged. getView inflates a layout
 * for a row kind only when no recycled view is offered and tags it with a SelfInfoItem holder. It
 * then fills the text according to the holder's type and the row kind.
 */
package com.lorneza.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.syrotix.R;

import java.util.ArrayList;

public class SelfInfoAdapter extends BaseAdapter {
    /**
     * Row kinds stored in mContentType and used directly as view types. ITEM_SIGN and
     * ITEM_ENDECONDE are handled by getView but placed in neither row order built by updateView.
     */
    public static final int ITEM_NICK = 1;
    public static final int ITEM_PASSPORT = 2;
    public static final int ITEM_SIGN = 3;
    public static final int ITEM_GENDER = 4;
    public static final int ITEM_AGE = 5;
    public static final int ITEM_ADDR = 7;
    public static final int ITEM_SEPARATOR = 8;
    public static final int ITEM_EMPTY = 9;
    public static final int ITEM_ENDECONDE = 10;

    /**
     * Holder kinds kept in SelfInfoItem.type, numbered separately from the row kinds. getView
     * binds only the normal and code-image holders.
     */
    private static final int ITEM_TYPE_NORMAL = 2;
    private static final int ITEM_TYPE_SEPARATOR = 3;
    private static final int ITEM_TYPE_ENDECODE = 4;

    public int mListViewHeight = 0;
    /**
     * Row kinds in display order; a row's position is its index here.
     */
    public ArrayList<Integer> mContentType = new ArrayList<Integer>();
    public SparseArray<Integer> mHeight = new SparseArray<Integer>();

    private Context mContext = null;
    private ProtoUInfo mInfo = null;

    public SelfInfoAdapter(Context context) {
        mContext = context;
        // Falls back to an empty record carrying the own uid when none is stored, so getView can
        // read fields without a null check on mInfo.
        mInfo = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance().getUid());

        if (mInfo == null) {
            mInfo = new ProtoUInfo();
            mInfo.uid = ProtoMyInfo.getInstance().getUid();
        }
        LoginService.getInstance().queryMyInfo();
        updateView(true);
    }

    /**
     * Seven rows with the account row, six without. The separator always comes right after the top
     * group, which ends with the nick or account row.
     */
    public void updateView(boolean hasPassport) {
        if (hasPassport) {
            mContentType.clear();
            mContentType.add(ITEM_EMPTY);
            mContentType.add(ITEM_NICK);
            mContentType.add(ITEM_PASSPORT);
            mContentType.add(ITEM_SEPARATOR);
            mContentType.add(ITEM_GENDER);
            mContentType.add(ITEM_AGE);
            mContentType.add(ITEM_ADDR);
        } else {
            mContentType.clear();
            mContentType.add(ITEM_EMPTY);
            mContentType.add(ITEM_NICK);
            mContentType.add(ITEM_SEPARATOR);
            mContentType.add(ITEM_GENDER);
            mContentType.add(ITEM_AGE);
            mContentType.add(ITEM_ADDR);
        }
    }

    public void setMyInfo(ProtoUInfo info) {
        // Records for other users are ignored, so only the own profile can replace the shown data.
        if (info.uid == ProtoMyInfo.getInstance().getUid()) {
            mInfo = info;
        }
    }

    /**
     * The argument is used as a row index into mContentType; an index outside it throws
     * IndexOutOfBoundsException.
     */
    public int getItemType(int height) {
        return mContentType.get(height);
    }
    
    @Override
    public int getCount() {
        return mContentType.size();
    }

    // Row kinds are view types, so a recycled row is only handed back to a row of its own kind
    // (rows shift when the account row comes or goes).
    @Override
    public int getViewTypeCount() {
        // Row kinds go up to 10 and a view type must be below this count, so the count is 10 + 1 =
        // 11.
        return ITEM_ENDECONDE + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object; getView reads everything from mInfo.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Positions past the row list return convertView untouched.
        if (position < mContentType.size()) {
            int type = mContentType.get(position);

            // A new view is built only when nothing is recycled. A recycled view already has a
            // holder of the right kind, because view types follow row kinds.
            if (view == null) {
                switch (type) {
                    case ITEM_EMPTY:
                        view = getEmptyView(position, convertView);
                        break;
                    case ITEM_NICK:
                    case ITEM_PASSPORT:
                    case ITEM_GENDER:
                    case ITEM_AGE:
                    case ITEM_SIGN:
                    case ITEM_ADDR:
                        view = getNormalTextView(position, convertView);
                        break;
                    case ITEM_SEPARATOR:
                        view = getSeparatorView(position, convertView);
                        break;
                    case ITEM_ENDECONDE:
                        view = getScanImageView(position, convertView);
                        break;
                    default:
                        break;
                }
            }

            if (view != null) {
                Resources r = mContext.getResources();
                SelfInfoItem item = (SelfInfoItem) view.getTag();

                // Separator and blank-header holders match no case here, so those views are
                // returned as inflated.
                switch (item.type) {
                    case ITEM_TYPE_NORMAL: {
                        String key = "";
                        String value = "";
                        String unFill = r.getString(R.string.str_not_filled);

                        switch (type) {
                            case ITEM_NICK:
                                key = r.getString(R.string.str_nick);
                                // When no nick is set, the value stays blank whether or not an
                                // account exists.
                                if (mInfo.nick != null && !mInfo.nick.isEmpty()) {
                                    value = mInfo.nick;
                                } else if (mInfo.passport == null || mInfo.passport.isEmpty()) {
                                	// 没有设置账号的 显示空
                                	value = "";
                                }
                                // 若没有账号，则不显示此行的分割条
                                if (mInfo.passport == null || mInfo.passport.isEmpty()) {
                                    item.separator.setVisibility(View.GONE);
                                } else {
                                    item.separator.setVisibility(View.VISIBLE);
                                }
                                break;
                            case ITEM_PASSPORT:
                                key = r.getString(R.string.str_account);
                                if (mInfo.passport != null && !mInfo.passport.isEmpty()) {
                                    value = mInfo.passport;
                                } else {
                                    value = r.getString(R.string.str_not_bind);
                                }
                                // The separator row follows directly, so the line under the
                                // account row is hidden.
                                item.separator.setVisibility(View.GONE);
                                break;
                            case ITEM_SIGN:
                                key = r.getString(R.string.str_buddy_sign);
                                if (mInfo.status != null && !mInfo.status.isEmpty()) {
                                    value = mInfo.status;
                                } else {
                                    value = r.getString(R.string.str_default_status);
                                }
                                // A status may wrap onto a second line.
                                item.value.setSingleLine(false);
                                item.value.setMaxLines(2);
                                break;
                            case ITEM_GENDER:
                                key = r.getString(R.string.str_sex);
                                // Zero shows as secret. A value matching neither gender constant
                                // leaves the value blank.
                                if (mInfo.sex == 0) {
                                    value = r.getString(R.string.str_secret);
                                } else if (mInfo.sex == ProtoConst.Gender.GENDER_FEMALE) {
                                    value = r.getString(R.string.str_female);
                                } else if (mInfo.sex == ProtoConst.Gender.GENDER_MALE) {
                                    value = r.getString(R.string.str_male);
                                }
                                break;
                            case ITEM_AGE:
                                key = r.getString(R.string.str_age);
                                if (mInfo.age == 0) {
                                    value = unFill;
                                } else {
                                    // Number followed by the age suffix string: age 25 gives 25
                                    // and then the suffix.
                                    value = new StringBuilder(String.valueOf(mInfo.age)).append(r.getString(R.string.str_sui)).toString();
                                }
                                break;
                            case ITEM_ADDR:
                                key = r.getString(R.string.str_address);
                                if (mInfo.address != null && !mInfo.address.isEmpty()) {
                                    value = mInfo.address;
                                } else {
                                    value = unFill;
                                }
                                // Address is the last row in both orders, so its bottom line is
                                // hidden.
                                item.separator.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                        item.key.setText(key);
                        item.value.setText(value);
                        break;
                    }
                    // Code-image rows show a fixed label and a fixed drawable and do not depend on
                    // mInfo.
                    case ITEM_TYPE_ENDECODE:
                        item.key.setText(r.getString(R.string.str_my_qrcode));
                        item.qrcode.setImageResource(R.drawable.self_qrcode);
                        break;

                    default:
                        break;
                }
            } else {
                // Reached when the row kind has no builder and nothing was recycled; the null view
                // is then returned to the list.
                ProtoLog.error("SelfInfoAdapter.getView, returned convertView is null.");
            }
        }

        return view;
    }

    public int getListViewHeight() {
        return mListViewHeight;
    }

    private View getSeparatorView(int position, View view) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View convertView = inflater.inflate(R.layout.view_self_info_separator_item, null);

        SelfInfoItem item = new SelfInfoItem();
        item.type = ITEM_TYPE_SEPARATOR;
        convertView.setTag(item);

        return convertView;
    }

    private View getEmptyView(int position, View view) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View convertView = inflater.inflate(R.layout.view_listview_first_null_item_8, null);

        SelfInfoItem item = new SelfInfoItem();
        // Tagged with the row kind ITEM_EMPTY rather than a holder kind, which matches no case in
        // getView, so this view is never bound.
        item.type = ITEM_EMPTY;
        convertView.setTag(item);

        return convertView;
    }

    private View getNormalTextView(int position, View view) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View convertView = inflater.inflate(R.layout.view_self_info_text_item, null);

        // Normal rows fill key, value and separator; portrait and qrcode stay null.
        SelfInfoItem item = new SelfInfoItem();
        item.type = ITEM_TYPE_NORMAL;
        item.portrait = null;
        item.qrcode = null;
        item.key = (TextView)convertView.findViewById(R.id.tv_key);
        item.value = (TextView)convertView.findViewById(R.id.tv_value);
        item.separator = (ImageView)convertView.findViewById(R.id.img_separator);
        convertView.setTag(item);

        return convertView;
    }

    private View getScanImageView(int position, View view) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View convertView = inflater.inflate(R.layout.view_self_info_image_item, null);

        SelfInfoItem item = new SelfInfoItem();
        item.type = ITEM_TYPE_ENDECODE;
        item.portrait = null;
        // value is null for code-image rows; the ITEM_TYPE_ENDECODE branch in getView never
        // touches it.
        item.value = null;
        item.key = (TextView)convertView.findViewById(R.id.tv_key);
        item.qrcode = (ImageView)convertView.findViewById(R.id.img_value);
        item.separator = (ImageView)convertView.findViewById(R.id.img_separator);
        convertView.setTag(item);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean enable = true;
        // The blank header, separators and the account row are not clickable; every other row is.
        if (getItemType(position) == ITEM_EMPTY
                || getItemType(position) == ITEM_SEPARATOR
                || getItemType(position) == ITEM_PASSPORT) {
            enable = false;
        }
        return enable;
    }

    /**
     * One holder class for all row kinds. type tells which of its views were looked up, and the
     * others stay null.
     */
    public class SelfInfoItem {
        public int type = 0;
        public ImageView portrait = null;
        public TextView key = null;
        public TextView value = null;
        public ImageView separator = null;
        public ImageView qrcode = null;
    }
}
