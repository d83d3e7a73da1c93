package com.garrirel.http;

import com.garrirel.UIApplication;
import com.garrirel.model.CouponItemModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the mall server's replies. A reply is UTF-8 JSON:
 * {"result":true,"result_code":"0","result_msg":"...","totalPage":1,"isperfect":"0","data":...}.
 * Every method sets HttpMsg.result, result_code and result_msg (and totalPage for lists), then
 * returns what its caller needs from "data".
 */
public class ParseResponce {

	private UIApplication app;

	public ParseResponce(UIApplication app) {
		this.app = app;
	}

	/** The whole reply; HttpMsg is set from it. An unreadable reply gives result false. */
	private JSONObject parse(byte[] resp) {
		HttpMsg.result = false;
		HttpMsg.result_code = "";
		HttpMsg.result_msg = "";
		try {
			JSONObject o = new JSONObject(new String(resp, "UTF-8"));
			HttpMsg.result = o.optBoolean("result");
			HttpMsg.result_code = o.optString("result_code");
			HttpMsg.result_msg = o.optString("result_msg");
			if (o.has("totalPage")) {
				HttpMsg.totalPage = o.optInt("totalPage");
			}
			if (o.has("isperfect")) {
				HttpMsg.isperfect = o.optString("isperfect");
			}
			return o;
		} catch (Exception e) {
			HttpMsg.result_msg = "数据解析失败";
			return null;
		}
	}

	/** "data" as an object, or null when the reply failed or has none. */
	private JSONObject data(byte[] resp) {
		JSONObject o = parse(resp);
		return o == null || !HttpMsg.result ? null : o.optJSONObject("data");
	}

	/** "data" as a list of models; empty when the reply failed. */
	private <T> List<T> list(byte[] resp, Class<T> type) {
		JSONObject o = parse(resp);
		JSONArray array = o == null || !HttpMsg.result ? null : o.optJSONArray("data");
		return toList(array, type);
	}

	/** "data" as one model, or null. */
	private <T> T model(byte[] resp, Class<T> type) {
		return toModel(data(resp), type);
	}

	/** "data" as text, or null when the reply failed. */
	private String text(byte[] resp) {
		JSONObject o = parse(resp);
		return o == null || !HttpMsg.result || o.isNull("data") ? null : o.optString("data");
	}

	static <T> List<T> toList(JSONArray array, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (int i = 0; array != null && i < array.length(); i++) {
			Object item = array.opt(i);
			list.add(item instanceof JSONObject ? toModel((JSONObject) item, type) : type.cast(item == null ? null : String.valueOf(item)));
		}
		return list;
	}

	/**
	 * Fills a model's fields (any visibility, superclasses too) from the JSON keys of the same
	 * names; numbers, texts, booleans, BigDecimal, nested models and lists of them.
	 */
	static <T> T toModel(JSONObject o, Class<T> type) {
		if (o == null) {
			return null;
		}
		try {
			T model = type.getDeclaredConstructor().newInstance();
			for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) || !o.has(f.getName()) || o.isNull(f.getName())) {
						continue;
					}
					f.setAccessible(true);
					f.set(model, value(o, f));
				}
			}
			return model;
		} catch (Exception e) {
			throw new IllegalArgumentException(type.getName(), e);
		}
	}

	private static Object value(JSONObject o, Field f) throws Exception {
		String key = f.getName();
		Class<?> t = f.getType();
		if (t == String.class) return o.optString(key);
		if (t == int.class || t == Integer.class) return o.optInt(key);
		if (t == long.class || t == Long.class) return o.optLong(key);
		if (t == double.class || t == Double.class) return o.optDouble(key);
		if (t == float.class || t == Float.class) return (float) o.optDouble(key);
		if (t == boolean.class || t == Boolean.class) return o.optBoolean(key);
		if (t == BigDecimal.class) return new BigDecimal(o.optString(key));
		if (List.class.isAssignableFrom(t)) {
			Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
			return toList(o.optJSONArray(key), item);
		}
		return toModel(o.optJSONObject(key), t);
	}

	// ---- start and home (area A) ----

	/** Keeps the device's token, auth_code and secret. */
	public void RegisterResponce(byte[] resp) {
		JSONObject d = data(resp);
		if (d != null) {
			app.getUserModel().token = d.optString("token");
			app.getUserModel().auth_code = d.optString("auth_code");
			app.getUserModel().secret = d.optString("secret");
			app.getUserService().saveUser();
		}
	}

	/** "fileURL#force#msg" when the server offers a newer version, else "". */
	public String parseappAndroidUpdateResponce(byte[] resp) {
		JSONObject d = data(resp);
		if (d == null) {
			return "";
		}
		return d.optString("fileURL") + "#" + d.optString("force") + "#" + d.optString("msg");
	}

	public List<CouponItemModel> HomePageBannerResponce(byte[] resp) {
		return list(resp, CouponItemModel.class);
	}

	public List<CouponItemModel> HomePageBannerResponce2(byte[] resp) {
		return list(resp, CouponItemModel.class);
	}

	// ---- member (area B) ----

	/** Whether the server accepted the request. */
	public Boolean parseLoginResponce(byte[] resp) {
		parse(resp);
		return HttpMsg.result;
	}

	/** The member's custom_id ("0" for a mobile with no member yet), or null when refused. */
	public String loginResponce(byte[] resp) {
		return text(resp);
	}

	// ---- coupons (area C) ----

	// ---- points, gifts and orders (area D) ----

	// ---- mall directory (area E) ----

	// ---- parking (area E) ----

}
