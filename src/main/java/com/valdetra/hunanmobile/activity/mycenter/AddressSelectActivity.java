/*
 * Reuses the address list to choose an address for an order. A click stores the chosen address id
 * in a static field, sets result code 1 and finishes, so the caller reads selectedAddressId after
 * that result.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * 下单时选择收货地址：同一列表，点击一项记下其 id 并返回 1（商城页随后调用 _init(id)）
 */
public class AddressSelectActivity extends AddressManageActivity {
	public static String selectedAddressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("选择收货地址");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedAddressId = addressList.get(position).getAddressId();
		setResult(1);
		finish();
	}
}
