/*
 * Shows one message, received as a serialized `MessageBean` extra, with its title in the title bar
 * and its content in the text view.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.bean.MessageBean;

public class MessageDetailActivity extends BaseActivity{
    TextView tv_content;
    MessageBean mb;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent i = getIntent();
        if (i != null) {
            // `mb` has to be set before `InitView`, because both it and `initTitle` read from the
            // bean.
            mb = (MessageBean)i.getSerializableExtra("MessageBean");
        }
        setLayoutView(R.layout.activity_my_center_message_detail);
        InitView();
    }

    @Override
    public void rightClick() {

    }

    private void InitView() {
        initTitle();
        tv_content = (TextView)findViewById(R.id.tv_content);
        // A missing extra leaves `mb` null, and this call then throws.
        tv_content.setText(mb.getContent());
    }

    private void initTitle() {
        showTvBack();
        setTitleText(mb.getTitle());
        hideTitleRight();
        setCutOffLine();
    }
}
