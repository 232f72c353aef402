// Stand-in for the NetEase UIKit's BaseMessageActivity: a chat screen (title bar, status-bar slot, MessageFragment), written from this app's calls.
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public abstract class BaseMessageActivity extends UI {
    protected static final String EXTRA_ACCOUNT = "account";

    protected String account;
    protected View rootView;
    protected MessageFragment messageFragment;

    protected static Intent intent(Context context, Class<?> activity, String account) {
        Intent intent = new Intent(context, activity).putExtra(EXTRA_ACCOUNT, account);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    protected abstract SessionTypeEnum getSessionType();

    /**
     * The view set as content; the layout itself unless a subclass wraps it.
     */
    protected View wrap(View root) {
        return root;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        rootView = getLayoutInflater().inflate(R.layout.nim_message_activity, null);
        setContentView(wrap(rootView));
        setToolBar((LinearLayout) rootView.findViewById(R.id.nim_actionbar_container), UserInfoHelper.getUserTitleName(account, getSessionType()));
        // Reuses the restored fragment on recreation; the UIKit's activity instead replaces it
        // with a new one each time.
        if (savedInstanceState == null) {
            messageFragment = MessageFragment.newInstance(account, getSessionType());
            getSupportFragmentManager().beginTransaction().add(R.id.nim_message_fragment_container, messageFragment).commit();
        } else {
            messageFragment = (MessageFragment) getSupportFragmentManager().findFragmentById(R.id.nim_message_fragment_container);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        messageFragment.onActivityResult(requestCode, resultCode, data);
    }
}
