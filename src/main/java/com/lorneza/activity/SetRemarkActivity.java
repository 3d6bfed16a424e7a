/*
 * Lets the user edit the remark for the user whose id comes in the intent's "uid" extra. The field
 * is prefilled from the "remark" extra, or, when that is null or empty, from
 * DisplayHelper.preferToRemark. The save menu item hands the text to LoginService.setRemark and
 * closes the screen, while the home action closes without saving. The activity registers itself
 * with UIService in onResume and clears that registration in onDestroy.
 */
package com.lorneza.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorneza.app.TopcallApplication;
import com.lorneza.login.LoginService;
import com.lorneza.util.DisplayHelper;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class SetRemarkActivity extends BaseActivity {
    private TopcallActionBar mActionBar = null;
    private EditText mEtRemark = null;
    /**
     * The same id is passed to addMenu and matched in onActionItemClick, so the two must stay
     * equal for save to fire.
     */
    private final int MENU_ID_SAVE = 100;
    /**
     * Stays 0 when the intent carries no "uid" extra, and that 0 is what gets passed to setRemark.
     */
    private int mUid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_set_remark);
        initActionBar();
        mEtRemark = (EditText) findViewById(R.id.edit_remark);
        mUid = getIntent().getIntExtra("uid", 0);
        String remark = getIntent().getStringExtra("remark");
        if (remark != null && !remark.isEmpty()) {
            mEtRemark.setText(remark);
            // Putting the caret after the last character lets the user append to or delete from
            // the end at once.
            mEtRemark.setSelection(remark.length());
        } else {
            String pnick = DisplayHelper.preferToRemark(
                    TopcallApplication.context(), mUid);
            if (pnick != null) {
                mEtRemark.setText(pnick);
                mEtRemark.setSelection(pnick.length());
            }
        }
    }

    private void initActionBar() {
        mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
        mActionBar.addMenu(getString(R.string.str_save), MENU_ID_SAVE);

        mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
            @Override
            public void onActionClicked(View view, int actionId) {
                onActionItemClick(view, actionId);
            }
        });
        setActionBar(mActionBar);
    }

    /**
     * Despite its name, position receives the action id reported by the action bar, which is why
     * it is compared with HOME and MENU_ID_SAVE.
     */
    private void onActionItemClick(View v, int position) {
        switch (position) {
        case TopcallActionBar.HOME:
            finish();
            break;
        case MENU_ID_SAVE:
            onBtnSave();
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UIService.getInstance().setViewId(UIService.UI_VIEW_SET_REMARK);
        UIService.getInstance().setSetRemarmActivity(this);
        mActionBar.setTitle(R.string.str_set_remark);
        // The input type and keyboard request are redone on every resume, so returning to the
        // screen brings the keyboard up again.
        mEtRemark.setInputType(InputType.TYPE_CLASS_TEXT);
        // 弹出键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEtRemark, 0);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UIService.getInstance().setSetRemarmActivity(null);
    }

    private void onBtnSave() {
        String remark = mEtRemark.getText().toString();
        // An empty field is not rejected: both branches store a remark, with the empty case
        // writing "", and both then close the screen.
        if (remark != null && !remark.isEmpty()) {
            LoginService.getInstance().setRemark(mUid, remark);
            finish();
        } else {
            LoginService.getInstance().setRemark(mUid, "");
            finish();
        }
    }

}
