/*
 * Fetches reference data from the server and stores it: merchant types and city areas go into the
 * local database, and system properties update Common and a cached file. Each request posts
 * through FinalHttpUtils and handles the reply in a callback. The callback checks the code field
 * against Common.RESPONSE_SUCCESS, parses the data field into a Contents list, and rewrites the
 * matching tables on a new thread, deleting old records first and then inserting each parent
 * followed by its subitems. Parse errors are printed, and nothing is stored.
 */
package com.sd.wisdomcommercial.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.sd.wisdomcommercial.afinal.AjaxParams;
import com.sd.wisdomcommercial.database.DBHelperMethod;
import com.sd.wisdomcommercial.entiy.Contents;
import com.sd.wisdomcommercial.entiy.SubItem;
import com.sd.wisdomcommercial.entiy.SystemParams;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	public static void getClassType(final Context context) {
		Log.i("", "msg  getClassType");
		String url = Common.URL+"/json/merchant/type";
		FinalHttpUtils.post(context, url, null,
		new FinalHttpUtils.FinalHttpLisener() {
			@Override
			public void response(String result) {
				Log.i("", "msg RequestParams "+result);
				final DBHelperMethod db = new DBHelperMethod(context);
				try {
					// Only a reply whose code equals RESPONSE_SUCCESS is stored; any other code,
					// or a reply that is not JSON, is ignored.
					String code = new JSONObject(result).getString("code");
					if(Common.RESPONSE_SUCCESS.equals(code)){
						JSONObject json = new JSONObject(result);
						code = json.getString("code");
						if(Common.RESPONSE_SUCCESS.equals(code)){
							String data = json.getString("data");
							final ArrayList<Contents> list = Tools.parseFromJsons(data, new TypeToken<List<Contents>>(){}.getType());
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									// Clearing first and then inserting each type followed by its
									// subtypes, keyed by the type's code, replaces earlier records
									// with this reply's list.
									db.deteltClassRecoder();
									for(Contents contens : list){
										db.insertClass(contens);
										ArrayList<SubItem> subItems = contens.getContents();
										if(null != subItems && subItems.size() >0){
											for(SubItem subItem : contens.getContents()){
												db.insertSubClass(contens.getCode(),subItem);
											}
										}
									}
								}
							});
							thread.start();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
    public static void getCityType(final Context context,final String cityCode){
	   // A null or empty city code does nothing, and if the database already reports this city no
	   // request is sent.
	   if(!TextUtils.isEmpty(cityCode)){
		   String url = Common.URL+"/json/area";
		   AjaxParams params = new AjaxParams();
		   final DBHelperMethod db = new DBHelperMethod(context);
		   boolean exist = db.queryexistByCityCode(cityCode);
		   if(!exist){
			   params.put("cityId",cityCode);
			   FinalHttpUtils.post(context, url, params,
		   			new FinalHttpUtils.FinalHttpLisener() {
		   				@Override
		   				public void response(String result) {
		   					try {
		   						JSONObject json = new JSONObject(result);
		   						String code = json.getString("code");
		   						if(Common.RESPONSE_SUCCESS.equals(code)){
		   							String data = json.getString("data");
		   							final ArrayList<Contents> list = Tools.parseFromJsons(data, new TypeToken<List<Contents>>(){}.getType());
									Thread thread = new Thread(new Runnable() {
										@Override
										public void run() {
											// Area and commercial records are deleted before the
											// fresh list is inserted, each area followed by its
											// subitems under the area's code.
											db.deleteAreaRecoder();
											db.deleteComearcalRecoder();
			   								for(Contents contens : list){
			   									db.insertArea(contens);
			   									ArrayList<SubItem> subItems = contens.getContents();
												if(null != subItems && subItems.size() >0){
													for(SubItem subItem : contens.getContents()){
														db.insertComercial(contens.getCode(),subItem);
													}
												}
			   								}
										}
									});
		   							thread.start();
		   						}
		   					} catch (Exception e) {
		   						e.printStackTrace();
		   					}
		   				}
		   		    });
		   }
	   }
    }
    public static void getSystemParams(final Context mCxt){
    	String url = Common.URL+"/json/system/property";
		FinalHttpUtils.post(mCxt, url, null, 
				new FinalHttpUtils.FinalHttpLisener() {
					@Override
					public void response(String result) {
						try {
							JSONObject json = new JSONObject(result);
							String code = json.getString("code");
							if(Common.RESPONSE_SUCCESS.equals(code)){
								String data = json.getString("data");
								// A null bean skips every update and leaves Common's values as
								// they were.
								SystemParams params = Tools.getBean(data,SystemParams.class );
								if(params != null){
									Common.SERVER_FILE_ADDRESSS = params.getMeichant_file_http();
									Common.APP_UPDATE_URL = params.getApp_android_url();
									Common.VERSION_NUMBER = params.getApp_android_version();
									// Started only after VERSION_NUMBER and APP_UPDATE_URL are
									// assigned, so anything it reads from Common is already
									// current.
									new UpdateCode(mCxt).start();
									// The raw data JSON is cached to params.txt in the type_table
									// folder, which makeDir must already have created.
									FileUtils.write(data,FileUtils.zhsh_table_type+"/params.txt");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
		});
    }
}
