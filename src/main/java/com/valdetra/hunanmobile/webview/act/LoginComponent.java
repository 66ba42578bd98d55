package com.valdetra.hunanmobile.webview.act;

import android.content.Intent;

import com.valdetra.hunanmobile.activity.mycenter.LoginActivity;
import com.valdetra.hunanmobile.webview.BaseWebViewClient;

public class LoginComponent extends BaseWebViewClient.ActComponent {
    @Override
    public void run() {
        Intent intent = new Intent(mActivity, LoginActivity.class);
        if(isFragment){
       fragment.startActivityForResult(intent,1000);}
       else{
            mActivity.startActivityForResult(intent, 1000);
        }
    }
}
