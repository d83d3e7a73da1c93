/*
 * Stores CouponItemModel promotions in t_home_promotion through the shared UIApplication.dbHelper
 * and reads them back. savePromotiomList upserts each item by prom_id: it looks the id up with
 * getPromotionById, updates when that returns a positive id and inserts otherwise.
 * getHomePromotionList reads the rows of one module. Each method opens its own database handle and
 * closes it in finally. Errors are logged and give empty, zero or unfilled results instead of
 * exceptions.
 */
package com.garrirel.db.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garrirel.UIApplication;
import com.garrirel.model.CouponItemModel;

import java.util.ArrayList;
import java.util.List;

public class SQLiteService {
	private static final String TAG = "SQLiteService";

	/**
	 * The returned flag reflects only the last item. If A saves and B fails, the result is false;
	 * if A fails and B saves, it is true. A null or empty list returns false.
	 */
	public static boolean savePromotiomList(List<CouponItemModel> courseList) {
		boolean flag = false;
		if (courseList != null && courseList.size() > 0) {
			for (int i = 0; i < courseList.size(); i++) {
				CouponItemModel obj = courseList.get(i);
				ContentValues contentValue = new ContentValues();
				contentValue.put("prom_id", obj.getProm_id());
				contentValue.put("org_id", obj.getOrg_id());
				contentValue.put("status", obj.getStatus());
				contentValue.put("logo", obj.getLogo());
				contentValue.put("image", obj.getImage());
				contentValue.put("prom_name", obj.getProm_name());
				contentValue.put("start_time", obj.getStart_time());
				contentValue.put("end_time", obj.getEnd_time());
				contentValue.put("store_name", obj.getStore_name());
				contentValue.put("summary", obj.getSummary());
				// Rows saved here always get module 1, so getHomePromotionList("1") is the call
				// that lists them.
				contentValue.put("f_module", 1);
				// getPromotionById returns a model even when no row matches. That model carries no
				// prom_id read from a row, so the prom_id > 0 test is what picks insert.
				CouponItemModel c = getPromotionById(obj.getProm_id());
				long count = 0;
				if (c != null && c.getProm_id() > 0) {
					count = updatePromotionById(contentValue, obj.getProm_id());
				} else {
					count = insertPromotion(contentValue);
				}
				if (count > 0) {
					flag = true;
				} else {
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * 根据ID获取对象
	 * 
	 * @param prom_id
	 * @return CouponItemModel
	 */
	public static CouponItemModel getPromotionById(int prom_id) {
		SQLiteDatabase db = UIApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		// "1=1 and" has no effect. The column order here is the order the setters below read by
		// index.
		String sql = "select prom_id, org_id, status, logo, image, prom_name, start_time, end_time, store_name,summary from t_home_promotion where 1=1 and prom_id=?";
		CouponItemModel obj = new CouponItemModel();
		try {
			cur = db.rawQuery(sql, new String[] { String.valueOf(prom_id) });
			if (cur != null) {
				// 若记录移动到下一行，返回值为true；否则，返回值为false
				if (cur.moveToNext()) {
					// index runs from 0 to 9 in select order, so reordering the select columns
					// means reordering these setters too.
					int index = 0;
					obj.setProm_id((cur.getInt(index++)));
					obj.setOrg_id(cur.getString(index++));
					obj.setStatus(cur.getString(index++));
					obj.setLogo(cur.getString(index++));
					obj.setImage(cur.getString(index++));
					obj.setProm_name(cur.getString(index++));
					obj.setStart_time(cur.getString(index++));
					obj.setEnd_time(cur.getString(index++));
					obj.setStore_name(cur.getString(index++));
					obj.setSummary(cur.getString(index++));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);

		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return obj;
	}

	/**
	 * Returns 1 when the insert produced a row id and 0 when the insert returned -1 or threw.
	 */
	public static Long insertPromotion(ContentValues conentValue) {
		SQLiteDatabase db = UIApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try {
			result = db.insert("t_home_promotion", null, conentValue);
			// The raw row id (or -1) is written into the caller's ContentValues under "id" after
			// the insert, so it is not part of the inserted row.
			conentValue.put("id", result);
			if (result > 0) {
				result = 1L;
			} else {
				result = 0L;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);

		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	public static Long updatePromotionById(ContentValues conentValue, int prom_id) {
		SQLiteDatabase db = UIApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try {
			// result is the number of rows changed: 0 when no row has this prom_id or when the
			// update threw.
			result = db.update("t_home_promotion", conentValue, "prom_id=?", new String[] { String.valueOf(prom_id) });

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);

		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 获取首页促销列表
	 */
	public static List<CouponItemModel> getHomePromotionList(String module) {
		// The list stays empty when nothing matches or the query fails.
		List<CouponItemModel> courseList = new ArrayList<CouponItemModel>();
		SQLiteDatabase db = UIApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		// The module is bound as a string. Rows come back ordered by autoId ascending.
		String sql = "select prom_id, org_id, status, logo, image, prom_name, start_time, end_time, store_name,summary from t_home_promotion where 1=1 and f_module=? order by autoId asc";
		try {
			cur = db.rawQuery(sql, new String[] { module });
			if (cur != null) {
				while (cur.moveToNext()) {
					CouponItemModel obj = new CouponItemModel();
					int index = 0;
					obj.setProm_id((cur.getInt(index++)));
					obj.setOrg_id(cur.getString(index++));
					obj.setStatus(cur.getString(index++));
					obj.setLogo(cur.getString(index++));
					obj.setImage(cur.getString(index++));
					obj.setProm_name(cur.getString(index++));
					obj.setStart_time(cur.getString(index++));
					obj.setEnd_time(cur.getString(index++));
					obj.setStore_name(cur.getString(index++));
					obj.setSummary(cur.getString(index++));
					courseList.add(obj);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);

		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return courseList;
	}

}
