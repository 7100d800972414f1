/*
 * Carries configuration values, mostly as strings. These include the storage address and bucket
 * name that UpdateService joins into the APK download URL. Settings that look numeric, such as the
 * upload size limit and the prices, are kept as strings, so callers must parse them and handle a
 * missing or malformed value. Two maps hold image settings keyed by an integer and rates keyed by
 * a string. The class adds no checks or defaults: every field stays null until its setter runs.
 * toString reflects over every field to produce a readable dump.
 */
package com.renvonor.model.entity;

import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ConfigInfo extends BaseBean {
	
	/**
	 * UpdateService puts this first in the download URL, directly followed by the bucket name.
	 */
	private String amazon_s3_address;
	private String amazon_s3_bucket_name;
	private String path_share_image;
	private String path_temp;
	private String max_size_upload_file;
	private String new_label_id;
	private String label_show_in_home;
	private String app_android;
	private String sign_by_account_pwd;
	private String need_picture_validation;
	private String currency_unit;
	/**
	 * An outer integer key maps to named integer values. This class only stores the map and does
	 * not read it.
	 */
	private Map<Integer, Map<String, Integer>> imageConfig;
	/**
	 * Maps a string key to a double rate. It is null until set.
	 */
	private Map<String,Double> currencyRate;
	private String sofa_price_add;
	private String medal_price;

	public String getNeed_picture_validation() {
		return need_picture_validation;
	}

	public void setNeed_picture_validation(String need_picture_validation) {
		this.need_picture_validation = need_picture_validation;
	}

	public String getCurrency_unit() {
		return currency_unit;
	}

	public void setCurrency_unit(String currency_unit) {
		this.currency_unit = currency_unit;
	}

	public String getApp_android() {
		return app_android;
	}

	public void setApp_android(String app_android) {
		this.app_android = app_android;
	}

	public Map<Integer, Map<String, Integer>> getImageConfig() {
		return imageConfig;
	}
	
	public void setImageConfig(Map<Integer, Map<String, Integer>> imageConfig) {
		this.imageConfig = imageConfig;
	}

	public Map<String, Double> getCurrencyRate() {
		return currencyRate;
	}

	public void setCurrencyRate(Map<String, Double> currencyRate) {
		this.currencyRate = currencyRate;
	}

	public String getSofa_price_add() {
		return sofa_price_add;
	}

	public void setSofa_price_add(String sofa_price_add) {
		this.sofa_price_add = sofa_price_add;
	}

	public String getAmazon_s3_bucket_name() {
		return amazon_s3_bucket_name;
	}

	public void setAmazon_s3_bucket_name(String amazon_s3_bucket_name) {
		this.amazon_s3_bucket_name = amazon_s3_bucket_name;
	}

	public String getLabel_show_in_home() {
		return label_show_in_home;
	}

	public void setLabel_show_in_home(String label_show_in_home) {
		this.label_show_in_home = label_show_in_home;
	}

	public String getMedal_price() {
		return medal_price;
	}

	public void setMedal_price(String medal_price) {
		this.medal_price = medal_price;
	}

	public String getMax_size_upload_file() {
		return max_size_upload_file;
	}

	public void setMax_size_upload_file(String max_size_upload_file) {
		this.max_size_upload_file = max_size_upload_file;
	}
	
	public String getPath_share_image() {
		return path_share_image;
	}
	
	public void setPath_share_image(String path_share_image) {
		this.path_share_image = path_share_image;
	}

	public String getPath_temp() {
		return path_temp;
	}
	
	public void setPath_temp(String path_temp) {
		this.path_temp = path_temp;
	}

	public String getAmazon_s3_address() {
		return amazon_s3_address;
	}
	
	public void setAmazon_s3_address(String amazon_s3_address) {
		this.amazon_s3_address = amazon_s3_address;
	}

	public String getNew_label_id() {
		return new_label_id;
	}

	public void setNew_label_id(String new_label_id) {
		this.new_label_id = new_label_id;
	}
	
	public String getSign_by_account_pwd() {
		return sign_by_account_pwd;
	}
	
	public void setSign_by_account_pwd(String sign_by_account_pwd) {
		this.sign_by_account_pwd = sign_by_account_pwd;
	}
	
	@Override
	public String toString() {
		// Reflection reads all fields, including the two maps, so any new field appears in the
		// output without editing this method.
		return ToStringBuilder.reflectionToString(this);
	}
}
