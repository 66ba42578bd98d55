/*
 * Edits a delivery address handed over in the launching Intent and saves it to the server.
 * onCreate reads the stored key, the title and the AddressBean, then fills the form from the bean
 * and builds a province, city and area picker from a bundled JSON asset. A pick writes the city
 * and area ids back into the bean and the joined names into the area field. merge validates the
 * form and POSTs it to the bean's URL, finishing with result code 1 on success. The request queue
 * lives from onCreate until onDestroy stops it.
 */
package com.valdetra.hunanmobile.activity.mycenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.OptionsPickerView;
import com.valdetra.hunanmobile.R;
import com.valdetra.hunanmobile.activity.BaseActivity;
import com.valdetra.hunanmobile.bean.AddressBean;
import com.valdetra.hunanmobile.constans.Constants;
import com.valdetra.hunanmobile.utils.ExToast;
import com.valdetra.hunanmobile.utils.SharePreferenceUtil;
import com.valdetra.hunanmobile.utils.Validator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressFormActivity extends BaseActivity  implements View.OnClickListener {
	AddressBean addressBean;
	String key;
	EditText area_info;
	EditText mob_phone;
	EditText true_name;
	EditText address;
	CheckBox is_default;
	private RequestQueue mQueue;
    String CHECKED = "1"; //默认地址
	String NOT_CHECKED = "0"; //非默认地址

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharePreferenceUtil util = SharePreferenceUtil.getInstance(this, "sp");
	    key = String.valueOf(util.getKey());
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// The bean must be present: initView and parse read from it without a null check.
		addressBean = (AddressBean) (intent.getSerializableExtra("addressBean"));
		mQueue = Volley.newRequestQueue(this);
		initTitle(title);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers before the activity is torn down.
		mQueue.stop();
		super.onDestroy();
	}

	public void initTitle(String title) {
		showTvBack();
		setTitleText(title);
		setCutOffLine();
	}

	public void initView() {
		// The layout must be set before the findViewById calls below, or they find nothing.
		setLayoutView(R.layout.activity_address_form);
		area_info = (EditText) findViewById(R.id.area_info);
		area_info.setOnClickListener(this);
		mob_phone = (EditText) findViewById(R.id.mob_phone);
		true_name = (EditText) findViewById(R.id.true_name);
		address = (EditText) findViewById(R.id.address);
		is_default = (CheckBox) findViewById(R.id.is_default);
		
		area_info.setText(addressBean.getAreaInfo());
		mob_phone.setText(addressBean.getMobPhone());
		true_name.setText(addressBean.getTrueName());
		address.setText(addressBean.getAddress());
		// An address that is already the default is shown checked and locked, so it cannot be
		// unset here; any other address keeps an editable box.
		if(CHECKED.equals(addressBean.getIsDefault())){
			is_default.setChecked(true);
			is_default.setClickable(false);
		}
		// Built after the bean is read, because parse uses the bean's area id to choose which
		// entries the picker starts on.
		initPvOptions();
	}

	public void merge(View view) {
		// Nothing is sent unless vaild passes; otherwise it has already shown a toast naming the
		// first bad field.
		if(vaild()){
			StringRequest request = new StringRequest(Request.Method.POST, addressBean.getUrl(),
			        new Response.Listener<String>() {
			    @Override
			    public void onResponse(String str) {
			    	Log.d("TAG2",str);
			    	try {
						// The reply must be a JSON object with a "datas" object. An "error" key in
						// it means the save was refused. A reply that is not JSON or has no
						// "datas" falls to the catch and shows the generic failure toast.
						JSONObject data = new JSONObject(str).getJSONObject("datas");
						if(data.has("error")){
							String msg = data.getString("error");
							 ExToast.makeText(AddressFormActivity.this,msg,Toast.LENGTH_LONG).show();
						}else{
							 // Result code 1 tells the caller that the address was saved.
							 setResult(1);
							 finish();
						}
					} catch (JSONException e) {
						 ExToast.makeText(AddressFormActivity.this, "修改失败，请稍后再试",Toast.LENGTH_LONG).show();
					}
			    }
			}, new Response.ErrorListener() {
			    @Override
			    public void onErrorResponse(VolleyError error) {
			    	Log.e("TAG2", error.getMessage(), error);
			    	ExToast.makeText(AddressFormActivity.this, error.getMessage(),Toast.LENGTH_LONG).show();
			    }
			}) {
			    @Override
			    protected Map<String, String> getParams() throws AuthFailureError {
			        Map<String, String> map = new HashMap<String, String>();
			        map.put("key", key);
			        map.put("address_id", addressBean.getAddressId());
			        map.put("true_name", true_name.getText().toString());
			        map.put("mob_phone", mob_phone.getText().toString());
			        map.put("address", address.getText().toString());
			        map.put("area_info",area_info.getText().toString());
			        // These ids are whatever the picker last wrote into the bean, or the bean's
			        // original ids if nothing was picked.
			        map.put("city_id", addressBean.getCityId());
			        map.put("area_id", addressBean.getAreaId());
			        if(is_default.isChecked()){
			        	addressBean.setIsDefault(CHECKED);
			        }else{
			        	addressBean.setIsDefault(NOT_CHECKED);
			        }
			        map.put("is_default",addressBean.getIsDefault());
			        return map;
			    }
			};
			// A 10 s timeout with one retry; the multiplier of 1.0 grows the retry's timeout by
			// 10000 × 1.0, to 20 s.
			request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));

			mQueue.add(request);
		}
	}
	/**
	 * Checks run in order and stop at the first failure: mobile format, receiver name, area, then
	 * street address. The mobile message comes from the "T0034content" preference, with
	 * Constants.T0034 as the fallback.
	 */
	private  boolean vaild(){
		boolean isValid = false;
		if(!Validator.isMobile(mob_phone.getText().toString())){
			ExToast.makeText(this, sp.getString("T0034content", Constants.T0034), Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(true_name.getText().toString())){
			ExToast.makeText(this, "收货人不能为空", Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(area_info.getText().toString())){
			ExToast.makeText(this, "请选择所在地区", Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(address.getText().toString())){
			ExToast.makeText(this, "详细地址不能为空", Toast.LENGTH_LONG).show();
		}else{
			isValid = true;
		}
		return isValid;
	}
	/**
	 * The three positions default to 0, so the picker opens on the first entries unless parse
	 * finds the bean's area id.
	 */
	private  OptionsPickerView pvOptions;
	private  int positionOfProvince =0;
	private  int positionOfCity = 0;
	private  int positionOfArea = 0;

	private void initPvOptions() {
		pvOptions = new OptionsPickerView(AddressFormActivity.this);
		JsonFileReader jsonFileReader = new JsonFileReader();
		// The asset is read whole into a string; parse then fills the three parallel lists used by
		// the picker.
		String  province = jsonFileReader.getJson(this, "new_province_data.json");
		parse(province);

		pvOptions.setPicker(provinceBeanList, cityList, districtList, true);
		pvOptions.setCyclic(false, false, false);
		pvOptions.setSelectOptions(positionOfProvince, positionOfCity, positionOfArea);
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1,
										int option2, int options3) {
				//返回的分别是三个级别的选中位置
				String str = provinceBeanList.get(options1).toString();
				// Each wheel index selects from the nested lists: the city is cityList[p][c] and
				// the area is districtList[p][c][a]. The names come from AreaBean.toString and are
				// joined by spaces.
				str = provinceBeanList.get(options1).toString()+" " + cityList.get(options1).get(option2).toString()+" " + districtList.get(options1).get(option2).get(options3).toString();
				addressBean.setCityId(cityList.get(options1).get(option2).getId());
				addressBean.setAreaId(districtList.get(options1).get(option2).get(options3).getId());
				area_info.setText(str);
			}
		});
	}

	/**
	 * Parallel lists: index i in each of the three is province i, and districtList.get(i).get(j)
	 * holds the areas of city j of that province.
	 */
	ArrayList<AreaBean> provinceBeanList = new ArrayList<>();
	ArrayList<List<AreaBean>> cityList = new ArrayList<>();
	ArrayList<List<List<AreaBean>>> districtList = new ArrayList<>();
	/**
	 * Scratch lists for the province and city being filled during parsing.
	 */
	ArrayList<AreaBean> cities ;//市
	ArrayList<AreaBean> district ;//区
	ArrayList<List<AreaBean>> districts ;//区集合
	/**
	 * Reads a nested layout: provinces with "name" and a "city" array, and cities with a "name"
	 * and an "area" array of plain strings. The beans it builds have no ids.
	 */
	public void parseJson(String jsonStr){
		try {
			JSONArray array = new JSONArray(jsonStr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject province = array.optJSONObject(i);
				String name = province.getString("name");
				provinceBeanList.add(	new AreaBean(name));//添加省份

				//市
				JSONArray lis = province.optJSONArray("city");
				cities = new ArrayList<>();
				districts = new ArrayList<>();
				//遍历 市
				for (int j = 0; j < lis.length(); j++) {
					JSONObject c = lis.optJSONObject(j);
					String cname = c.optString("name");
					AreaBean city = new AreaBean(cname);
					cities.add(city);

					//区
					district= new ArrayList<>();
					JSONArray areaJSonArry = c.optJSONArray("area");
					//遍历 区
					for (int k = 0; k < areaJSonArry.length(); k++) {
						String areaStr = areaJSonArry.getString(k);
						AreaBean areaBean = new AreaBean(areaStr);
						district.add(areaBean);
					}
					districts.add(district);
				}

				districtList.add(districts);

				cityList.add(cities);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads flat rows, one per area, which must be grouped by province and then by city. A new
	 * bucket opens whenever a row's id differs from the previous row's id. Example: rows
	 * (1,10,100), (1,10,101), (1,11,110) give one province with two cities, the first holding two
	 * areas.
	 */
	public void parse(String jsonStr){
		try {
			JSONArray array = new JSONArray(jsonStr);
			int tempProvinceId = 0;
			int tempCityId = 0;

			for (int i = 0; i < array.length(); i++) {
				JSONObject row = array.optJSONObject(i);
				String provinceId = row.getString("province_id");
				String provinceName = row.getString("province_name");
				String cityId = row.getString("city_id");
				String cityName = row.getString("city_name");
				String areaId = row.getString("area_id");
				String areaName = row.getString("area_name");

				// Ids are compared as integers, so a non-numeric id throws and stops the parse in
				// the catch below.
				if(tempProvinceId != Integer.valueOf(provinceId)){//添加省份
					tempProvinceId = Integer.valueOf(provinceId);
					provinceBeanList.add(	new AreaBean(provinceName, provinceId));
					cities = new ArrayList<>();
					cityList.add(cities);
					districts = new ArrayList<>();
					districtList.add(districts);
					}
				if(tempCityId != Integer.valueOf(cityId)){
					tempCityId = Integer.valueOf(cityId);
					cities.add(new AreaBean(cityName,cityId));
					district = new ArrayList<>();
					districts.add(district);
				}
				AreaBean da = new AreaBean(areaName,areaId);
				district.add(da);
				// Records the indices of the matching area as the picker's start position. The
				// third area of the second city of the first province gives 0, 1, 2.
				if(areaId.equals(addressBean.getAreaId())){
					positionOfProvince = districtList.size()-1;
					positionOfCity = districts.size()-1;
					positionOfArea = district.size()-1;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies an asset into memory in 1024-byte chunks and decodes it with the platform default
	 * charset. If opening or reading fails, it returns whatever was read, possibly an empty
	 * string, and parse then adds nothing.
	 */
	class JsonFileReader {
		public  String getJson(Context context, String fileName) {

			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			try{
				InputStream  in = context.getAssets().open(fileName);
				BufferedInputStream bufferInStream=new BufferedInputStream(in);
				byte[] buf = new byte[1024];
				int len = -1;
				while ((len =bufferInStream.read(buf))!= -1){
					outStream.write(buf, 0, len);
				}
				bufferInStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return outStream.toString();
		}
	}

	@Override
	public void onClick(View viewz) {
		super.onClick(viewz);
		InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (viewz.getId()) {
			case R.id.area_info://弹出地区选择框
				imm1.hideSoftInputFromWindow(viewz.getWindowToken(), 0);
				pvOptions.show();
				break;
		}
	}
	/**
	 * A name with an optional id; toString returns the name, so the picker shows names.
	 */
	public class AreaBean {
		private String name;

		/**
		 * The id stays null with this constructor.
		 */
		public AreaBean (String name) {
			this.name = name;
		}
		public AreaBean (String name, String id) {
			this.name = name;
			this.id = id;
		}

		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		@Override
		public String toString() {
			return this.name;
		}

		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}

}
