/*
 * Opens AddressSelectActivity for a result with the address request code, so the chosen address
 * comes back to mActivity's onActivityResult rather than to any fragment.
 */
package com.valdetra.hunanmobile.webview.act;

import android.content.Intent;

import com.valdetra.hunanmobile.activity.mycenter.AddressSelectActivity;
import com.valdetra.hunanmobile.webview.BaseWebViewClient;
import com.valdetra.hunanmobile.constans.Constants;

public class AddressSelectComponent extends BaseWebViewClient.ActComponent {

	@Override
	public void run() {
		Intent intent = new Intent(mActivity, AddressSelectActivity.class);
		mActivity.startActivityForResult(intent, Constants.REQUEST_CODE_ADDRESS);
	}
}
