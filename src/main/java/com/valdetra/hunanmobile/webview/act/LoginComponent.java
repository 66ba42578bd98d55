/*
 * Opens LoginActivity for a result with the login-success code. It starts from the fragment when
 * the client was given one through setFragment, so that fragment receives the result; otherwise it
 * starts from the activity.
 */
package com.valdetra.hunanmobile.webview.act;

import android.content.Intent;

import com.valdetra.hunanmobile.activity.mycenter.LoginActivity;
import com.valdetra.hunanmobile.webview.BaseWebViewClient;
import com.valdetra.hunanmobile.constans.Constants;

public class LoginComponent extends BaseWebViewClient.ActComponent {
    @Override
    public void run() {
        Intent intent = new Intent(mActivity, LoginActivity.class);
        if(isFragment){
       fragment.startActivityForResult(intent,Constants.REQUEST_CODE_LOGIN_SUCCESS);}
       else{
            mActivity.startActivityForResult(intent, Constants.REQUEST_CODE_LOGIN_SUCCESS);
        }
    }
}
