/*
 * Lists the user's shipping addresses from the mall API. A click opens a form to edit an address,
 * the layout button opens it to add one, and a confirmed long click deletes one. Every request
 * goes through post, which adds the stored key and queues a POST on a Volley queue this activity
 * owns and stops in onDestroy. addressList is shared with the adapter: loadList clears and refills
 * it in place and then notifies the adapter, so that same list instance must be kept. The list
 * reloads after a delete with no error reply and when the form returns result code 1.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.adapter.AddressManageAdapter;
import com.valdetra.hunanmobile.bean.AddressBean;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址管理：点击编辑，长按删除，新增；表单返回 1 时重新加载
 */
public class AddressManageActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * The adapter draws this list, and click handlers index into it by row position. The selecting
	 * subclass reads it too.
	 */
	List<AddressBean> addressList = new ArrayList<AddressBean>();
	AddressManageAdapter adapter;
	private RequestQueue mQueue;
	/**
	 * Read once from preferences in onCreate; post adds it to every request's parameters.
	 */
	String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showTvBack();
		setTitleText("收货地址管理");
		setCutOffLine();
		setLayoutView(R.layout.activity_address_manage);
		key = SharePreferenceUtil.getInstance(this, "sp").getKey();
		mQueue = Volley.newRequestQueue(this);
		ListView lv_address = (ListView) findViewById(R.id.lv_address);
		adapter = new AddressManageAdapter(this, addressList);
		lv_address.setAdapter(adapter);
		lv_address.setOnItemClickListener(this);
		lv_address.setOnItemLongClickListener(this);
		loadList();
	}

	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	public void loadList() {
		post(Constants.URL_ADDRESS_LIST, new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String str) {
				try {
					// The reply is expected as a "datas" object holding either an "error" string
					// or an "address_list" array. A missing object or array throws JSONException
					// and shows the generic failure toast.
					JSONObject data = new JSONObject(str).getJSONObject("datas");
					if (data.has("error")) {
						ExToast.makeText(AddressManageActivity.this, data.getString("error"), Toast.LENGTH_LONG).show();
						return;
					}
					JSONArray array = data.getJSONArray("address_list");
					// Cleared only after the array has been found, so an error reply leaves the
					// previous addresses on screen.
					addressList.clear();
					for (int i = 0; i < array.length(); i++) {
						addressList.add(new AddressBean(array.getJSONObject(i)));
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					ExToast.makeText(AddressManageActivity.this, "加载失败，请稍后再试", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/** 新增地址（布局中的按钮） */
	public void addAddress(View view) {
		// A blank bean opens the form for a new address; the same form edits an existing bean
		// passed from onItemClick.
		openForm(new AddressBean(), "新增收货地址");
	}

	private void openForm(AddressBean bean, String title) {
		Intent intent = new Intent(this, AddressFormActivity.class);
		intent.putExtra("addressBean", bean);
		intent.putExtra("title", title);
		// Request code 1 is sent, but onActivityResult checks only the result code.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openForm(addressList.get(position), "编辑收货地址");
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		new AlertDialog.Builder(this).setMessage("确定删除该收货地址？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("address_id", addressList.get(position).getAddressId());
						post(Constants.URL_ADDRESS_DEL, map, new Response.Listener<String>() {
							@Override
							public void onResponse(String str) {
								// The delete reply is read leniently. Unparsable text is only
								// logged and a missing "datas" gives null; in both cases no error
								// is found, so the list reloads.
								JSONObject data = null;
								try {
									data = new JSONObject(str).optJSONObject("datas");
								} catch (JSONException e) {
									Log.e("TAG2", str, e);
								}
								if (data != null && data.has("error")) {
									ExToast.makeText(AddressManageActivity.this, data.optString("error"), Toast.LENGTH_LONG).show();
								} else {
									loadList();
								}
							}
						});
					}
				}).setNegativeButton("取消", null).show();
		// Returning true consumes the long click, so no item click also fires for the same press.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The form reports a saved change with result code 1. Any other code, such as
		// RESULT_CANCELED (0) on back press, leaves the list as it is.
		if (resultCode == 1) {
			loadList();
		}
	}

	// 商城接口：POST，带 key
	private void post(String url, final Map<String, String> map, Response.Listener<String> listener) {
		// Writes into the caller's map, so each request carries "key" alongside its own fields,
		// such as "address_id".
		map.put("key", key);
		// Transport failures show Volley's message as a toast. Errors inside a successful reply
		// are handled by each listener.
		StringRequest request = new StringRequest(Request.Method.POST, url, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG2", error.getMessage(), error);
				ExToast.makeText(AddressManageActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return map;
			}
		};
		// 10-second timeout and one retry; a backoff multiplier of 1.0 keeps the retry's timeout
		// at 10 seconds.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
		mQueue.add(request);
	}
}
