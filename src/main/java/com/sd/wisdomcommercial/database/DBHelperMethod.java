/*
 * Wraps one shared SQLite database and offers insert, query and delete calls for six tables:
 * collect (favourites), t_city, t_class with its children in t_subclass, and t_area with its
 * children in t_com. The database handle comes from DBUtil.getInstance and sits in a static field,
 * so every instance and every call use the same connection. queryAllClass and queryAllArea run one
 * extra query per parent row to attach its children. The child rows are matched by the parent's
 * code, which insertSubClass and insertComercial write into the code column. Every query method
 * and insertCollect catch and print exceptions. The other inserts and the deletes let SQL errors
 * reach the caller.
 */
package com.sd.wisdomcommercial.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.sd.wisdomcommercial.entiy.City;
import com.sd.wisdomcommercial.entiy.Collect;
import com.sd.wisdomcommercial.entiy.Contents;
import com.sd.wisdomcommercial.entiy.SubItem;

import java.util.ArrayList;

public class DBHelperMethod {
	/**
	 * Static, so each constructor call replaces it for all instances; closeDBHelper closes this
	 * handle.
	 */
	private static SQLiteDatabase db; 
	private static DBHelperMethod sInstance = null;
	
	public DBHelperMethod(Context context) {
		db = DBUtil.getInstance(context);
	}
	
	/**
	 * Creates the instance lazily, so the Context only matters on the first call, or the first
	 * call after closeDBHelper.
	 */
	public static synchronized DBHelperMethod getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DBHelperMethod(context);
		}
		return sInstance;
	}
	
	/**
	 * The product id is stored in the goodsId column, and an insert failure is printed and dropped
	 * rather than thrown.
	 */
	public void insertCollect(Collect c){
		if (c != null) {
			try {
				db.execSQL(
						"insert into collect(merId,goodsId,phone,type)values(?,?,?,?)",
						new String[]{c.getMerId(),c.getProductId(),c.getPhone(),c.getType()});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Returns true if at least one collect row matches both merId and phone; empty arguments or a
	 * query error give false.
	 */
	public boolean queryCollectCompany(String merId, String phone){
		if (TextUtils.isEmpty(merId) || TextUtils.isEmpty(phone)) {
			return false;
		}
		Cursor cursor = null;
		boolean isHaveCollect=false;
		try {
			cursor = db.rawQuery("select * from collect where merId=? and phone=?", new String[] {
					merId,phone });
			// The loop breaks after the first row, so it acts as an if on moveToNext.
			while (cursor.moveToNext()) {
				Log.i("", "msg == == true  " + cursor.getString(cursor.getColumnIndex("merId")));
				isHaveCollect=true;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isHaveCollect;
	}
	
	/**
	 * Same existence check as queryCollectCompany, but matched on goodsId.
	 */
	public boolean queryCollectProduct(String goodsId, String phone){
		if (TextUtils.isEmpty(goodsId) || TextUtils.isEmpty(phone)) {
			return false;
		}
		Cursor cursor = null;
		boolean isHaveCollect=false;
		try {
			cursor = db.rawQuery("select * from collect where goodsId=? and phone=?", new String[] {
					goodsId,phone });
			while (cursor.moveToNext()) {
				isHaveCollect=true;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isHaveCollect;
	}
	
	/**
	 * 删除收藏的商品
	 * @param goodsId
	 * @param phone
	 */
	public void deleteCollectProduct(String goodsId,String phone) {
		if (TextUtils.isEmpty(goodsId) || TextUtils.isEmpty(phone)) {
			return ;
		}
		// Removes every matching row, so duplicate favourites for the same goods and phone go
		// together.
		db.execSQL("delete from collect where goodsId=? and phone=?",new String[]{goodsId,phone});
	}
	
	/**
	 * 删除收藏的商家
	 * @param merId
	 * @param phone
	 */
	public void deleteCollectCompany(String merId,String phone) {
		if (TextUtils.isEmpty(merId) || TextUtils.isEmpty(phone)) {
			return ;
		}
		db.execSQL("delete from collect where merId=? and phone=?",new String[]{merId,phone});
	}
	
	/**
	 * 按类型删除全部收藏记录
	 * @param type
	 */
	public void deleteCollectAllRecoderByType(String type) {
		Log.e("", "msgdewtelet ");
		db.execSQL("delete from collect where type=?",new String[]{type});
	}
	
	/**
	 * 插入城市列表
	 * @param cityList 城市列表
	 */
	public void insertCity(ArrayList<City> cityList){
		// A null list does nothing; each city is a separate insert with no transaction, so if one
		// throws, the rows before it stay inserted.
		if (cityList != null) {
			for (City c : cityList) {
				db.execSQL(
						"insert into t_city(code,name,pinyin)values(?,?,?)",
						new String[]{c.getCode(),c.getName(),c.getPinyin()});
			}
		}
		
	}
	
	/**
	 * 查询全部城市列表
	 */
	public ArrayList<City> queryAllCity(){
		// Stays null if rawQuery throws, so callers get null on error but an empty list when the
		// table has no rows.
		ArrayList<City> cityList=null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from t_city", null);
			cityList=new ArrayList<City>();
			while (cursor.moveToNext()) {
				City c=new City();
				c.setCode(cursor.getString(cursor.getColumnIndex("code")));
				c.setName(cursor.getString(cursor.getColumnIndex("name")));
				c.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
				cityList.add(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return  cityList;
	}
	/**
	 * 通过城市名称查询城市的编码
	 * @param name
	 */
	public String queryCityCodeByName(String name) {
		String cityCode=null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from t_city where name = ?", new String[]{name});
			// Every match is visited, so with duplicate names the last row's code is returned; no
			// match returns null.
			while (cursor.moveToNext()) {
				cityCode=cursor.getString(cursor.getColumnIndex("code"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cityCode;
	}
	/**
	 * 插入商品分类
	 * @param con
	 */
	public void insertClass(Contents con){
		if (con!=null) {
			db.execSQL("insert into t_class(code,name)values(?,?)",
					new String[]{con.getCode(),con.getName()});
		}
	}
	/**
	 * 查询所有的分类
	 */
	public ArrayList<Contents> queryAllClass(){
		ArrayList<Contents> contentsList=null;
		Cursor cursor=null;
		try {
			cursor=db.rawQuery("select * from t_class", null);
			contentsList=new ArrayList<Contents>();
			while (cursor.moveToNext()) {
				Contents c=new Contents();
				String code=cursor.getString(cursor.getColumnIndex("code"));
				c.setCode(code);
				c.setName(cursor.getString(cursor.getColumnIndex("name")));
				// Each class row triggers a t_subclass query, so reading N classes costs N+1
				// queries.
				c.setContents(querySubClassByCode(code));
				contentsList.add(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return contentsList;
	}
	/**
	 * 删除商品分类
	 */
	public void deteltClassRecoder(){
		// Clears only t_class; t_subclass rows stay and are reattached by code on a later
		// queryAllClass.
		db.execSQL("delete from t_class");
	}
	
	/**
	 * 插入二级分类
	 * @param conCode
	 * @param sub
	 */
	public void insertSubClass(String conCode,SubItem sub){
		// The parent code goes into t_subclass.code, which querySubClassByCode matches on; the
		// item's own code and name go into area_code and area_name.
		if (sub!=null&&!TextUtils.isEmpty(conCode)) {
			db.execSQL("insert into t_subclass(code,area_code,area_name) values(?,?,?)",
					new String[]{conCode,sub.getCode(),sub.getName()});
		}
	}
	/**
	 * 通过父类查询二级分类
	 * @param code
	 */
	public ArrayList<SubItem>  querySubClassByCode(String code){
		// Null only on a query error; a code with no children gives an empty list.
		ArrayList<SubItem> subList=null;
		Cursor cursor=null;
		try {
			cursor=db.rawQuery("select * from t_subclass where code=?", new String[]{code});
			subList=new ArrayList<SubItem>();
			while (cursor.moveToNext()) {
				SubItem c=new SubItem();
				c.setCode(cursor.getString(cursor.getColumnIndex("area_code")));
				c.setName(cursor.getString(cursor.getColumnIndex("area_name")));
				c.setContentsCode(cursor.getString(cursor.getColumnIndex("code")));
				subList.add(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
			
		}
		return subList;
	}
	
	/**
	 * 插入商圈分类
	 * @param con
	 */
	public void insertArea(Contents con){
		if (con!=null) {
			db.execSQL("insert into t_area(code,name)values(?,?)",
					new String[]{con.getCode(),con.getName()});
		}
	}
	
	/**
	 * 查询所有的商圈分类
	 */
	public ArrayList<Contents> queryAllArea(){
		ArrayList<Contents> contentsList=null;
		Cursor cursor=null;
		try {
			cursor=db.rawQuery("select * from t_area", null);
			contentsList=new ArrayList<Contents>();
			while (cursor.moveToNext()) {
				Contents c=new Contents();
				String code=cursor.getString(cursor.getColumnIndex("code"));
				c.setCode(code);
				c.setName(cursor.getString(cursor.getColumnIndex("name")));
				// Children come from t_com, linked by this area's code, with one extra query per
				// area row.
				c.setContents(queryComercialByCode(code));
				contentsList.add(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return contentsList;
	}
	/**
	 * 删除商圈分类
	 */
	public void deleteAreaRecoder() {
		// Clears only t_area; t_com rows remain.
		db.execSQL("delete from t_area");
	}
	/**
	 * 
	 * <br/>根据地区编码查询商圈分类里是否存在此城市编码
	 */
	public boolean queryexistByCityCode(String cityCode) {
		Cursor cursor=null;
		try {
			cursor=db.rawQuery("select * from t_area where code = ?", new String[]{cityCode});
			// Any row count above zero counts as present; an error falls through to false.
			if (cursor.getCount()>0) {
				return true;
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		
		return false;
		
	}
	/**
	 * 
	 * <br/>添加商圈
	 */
	public void insertComercial(String conCode,SubItem sub){
		// Same column mapping as insertSubClass, but into t_com, keyed by the t_area code.
		if (sub!=null&&!TextUtils.isEmpty(conCode)) {
			db.execSQL("insert into t_com(code,area_code,area_name) values(?,?,?)",
					new String[]{conCode,sub.getCode(),sub.getName()});
		}
	}
	
	/**
	 * 根据城市编码查询商圈
	 */

	public ArrayList<SubItem>  queryComercialByCode(String code){
		ArrayList<SubItem> subList=null;
		Cursor cursor=null;
		try {
			cursor=db.rawQuery("select * from t_com where code=?", new String[]{code});
			subList=new ArrayList<SubItem>();
			while (cursor.moveToNext()) {
				SubItem c=new SubItem();
				c.setCode(cursor.getString(cursor.getColumnIndex("area_code")));
				c.setName(cursor.getString(cursor.getColumnIndex("area_name")));
				c.setContentsCode(cursor.getString(cursor.getColumnIndex("code")));
				subList.add(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return subList;
	}
	/**
	 * 	删除商圈
	 */
	public void deleteComearcalRecoder() {
		db.execSQL("delete from t_com");
	}
	
	/**
	 * Closes the shared handle and clears the singleton, so the next getInstance builds a new
	 * helper, which takes its database from DBUtil.getInstance.
	 */
	public void closeDBHelper() {
		if (db != null) {
			db.close();
		}
		sInstance = null;
	}
	
	
}
