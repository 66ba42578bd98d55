/*
 * Holds one delivery address as strings. An instance built empty is a new address with a
 * placeholder id and the add endpoint. One read from a server JSON object gets the edit endpoint.
 * isDefault starts as "0", which AddressManageAdapter treats as not the default address.
 */
package com.valdetra.hunanmobile.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a String, so default Java serialization carries all of them.
 */
public class AddressBean implements Serializable {
	private String addressId;
	private String memberId;
	/**
	 * Display fields start as "" so string concatenation, as in the adapter's address line, never
	 * shows "null".
	 */
	private String trueName = "";
	private String areaId;
	private String cityId;
	private String areaInfo = "";
	private String address = "";
	private String telPhone = "";
	private String mobPhone = "";
	/**
	 * Only the exact string "0" hides the default marker in AddressManageAdapter.
	 */
	private String isDefault = "0";
	private String dlypId;
	private String url;

	public AddressBean() {
		// A fixed placeholder instead of a server id, paired with the add endpoint below.
		addressId = "auto_increament";
		url = "http://app.portal.example:30080/mobile/index.php?act=member_address&op=address_add";
	}

	public AddressBean(JSONObject jsonObject) {
		// Only a missing address_id stops the reading (the exception is printed), leaving url null,
		// since url is set last. Any other missing key keeps its field's default. memberId and
		// dlypId are never read here.
		try {
			addressId = jsonObject.getString("address_id");
			// Each optString falls back to the field's current value. areaId and cityId start
			// null, so they stay null when their keys are absent.
			trueName = jsonObject.optString("true_name", trueName);
			areaId = jsonObject.optString("area_id", areaId);
			cityId = jsonObject.optString("city_id", cityId);
			address = jsonObject.optString("address", address);
			areaInfo = jsonObject.optString("area_info", areaInfo);
			mobPhone = jsonObject.optString("mob_phone", mobPhone);
			telPhone = jsonObject.optString("tel_phone", telPhone);
			isDefault = jsonObject.optString("is_default", isDefault);
			url = "http://app.portal.example:30080/mobile/index.php?act=member_address&op=address_edit";
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setAreaInfo(String areaInfo) {
		this.areaInfo = areaInfo;
	}

	public String getAreaInfo() {
		return areaInfo;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setMobPhone(String mobPhone) {
		this.mobPhone = mobPhone;
	}

	public String getMobPhone() {
		return mobPhone;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setDlypId(String dlypId) {
		this.dlypId = dlypId;
	}

	public String getDlypId() {
		return this.dlypId;
	}

	/**
	 * Returns the add endpoint for a bean built empty, the edit endpoint for one read from JSON,
	 * or whatever setUrl stored last.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
