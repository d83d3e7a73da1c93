package com.garrirel.http;

import com.garrirel.UIApplication;
import com.garrirel.model.CarFeeInfoModel;
import com.garrirel.model.CategoryModel;
import com.garrirel.model.CouponItemModel;
import com.garrirel.model.CheckStoreModel;
import com.garrirel.model.CouponDetailModel;
import com.garrirel.model.GetCouponListModel;
import com.garrirel.model.MyCouponListModel;
import com.garrirel.model.MyMyCouponInfoModel;
import com.garrirel.model.GiftInfoModel;
import com.garrirel.model.GiftListModel;
import com.garrirel.model.MyGiftModel;
import com.garrirel.model.MyIntegralModel;
import com.garrirel.model.MyOrderListModel;
import com.garrirel.model.SelfHelpIntegralScanResultModel;
import com.garrirel.model.MemberInfoModel;
import com.garrirel.model.MallModel;
import com.garrirel.model.MalltypeModel;
import com.garrirel.model.ParhingRecordInfoModel;
import com.garrirel.model.ParhingRecordListModel;
import com.garrirel.model.WXpayOrderModel;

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

	/**
	 * Used only by RegisterResponce, to store and save the device credentials.
	 */
	private UIApplication app;

	public ParseResponce(UIApplication app) {
		this.app = app;
	}

	/** The whole reply; HttpMsg is set from it. An unreadable reply gives result false. */
	private JSONObject parse(byte[] resp) {
		// Reset first, so an unreadable reply never leaves the previous call's result behind.
		// totalPage and isperfect are not reset; they keep the value from the last reply that had
		// them.
		HttpMsg.result = false;
		HttpMsg.result_code = "";
		HttpMsg.result_msg = "";
		try {
			JSONObject o = new JSONObject(new String(resp, "UTF-8"));
			// optBoolean gives false when "result" is missing, so such a reply counts as refused.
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
			// result stays false, so callers see a refusal carrying this message.
			HttpMsg.result_msg = "数据解析失败";
			return null;
		}
	}

	/** "data" as an object, or null when the reply failed or has none. */
	private JSONObject data(byte[] resp) {
		JSONObject o = parse(resp);
		// A refusal and a reply without "data" both give null. Only HttpMsg tells them apart.
		return o == null || !HttpMsg.result ? null : o.optJSONObject("data");
	}

	/** "data" as a list of models; empty when the reply failed. */
	private <T> List<T> list(byte[] resp, Class<T> type) {
		JSONObject o = parse(resp);
		// optJSONArray gives null when data is missing or is not an array, and toList turns that
		// into an empty list.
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
		// Checked first so that a JSON null data yields null rather than optString's text for it.
		return o == null || !HttpMsg.result || o.isNull("data") ? null : o.optString("data");
	}

	/**
	 * Object items become models. Any other item is taken as its text and cast, so type must be
	 * String for such arrays, or the cast throws ClassCastException. A null array gives an empty
	 * list.
	 */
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
		// Missing or refused data gives a null model, not an empty one.
		if (o == null) {
			return null;
		}
		try {
			// The type needs a no-argument constructor. Any reflection failure is rethrown as
			// IllegalArgumentException naming the type.
			T model = type.getDeclaredConstructor().newInstance();
			// Walks up to Object so inherited fields are filled too.
			for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					// Missing keys and JSON nulls are skipped, so those fields keep their initial
					// values. For example, CategoryModel.child stays an empty list.
					if (Modifier.isStatic(f.getModifiers()) || !o.has(f.getName()) || o.isNull(f.getName())) {
						continue;
					}
					// Model fields are private; without this, set throws IllegalAccessException.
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
		// optInt reads numeric text too and truncates decimals: "12.7" gives 12. Text that is not
		// a number gives 0.
		if (t == int.class || t == Integer.class) return o.optInt(key);
		if (t == long.class || t == Long.class) return o.optLong(key);
		// Text that is not a number gives NaN here, not 0.
		if (t == double.class || t == Double.class) return o.optDouble(key);
		// Read as a double and narrowed, so digits beyond float precision are lost.
		if (t == float.class || t == Float.class) return (float) o.optDouble(key);
		if (t == boolean.class || t == Boolean.class) return o.optBoolean(key);
		// Built from the text, so "12.50" keeps its scale of 2. Non-numeric text throws
		// NumberFormatException, which fails the whole model.
		if (t == BigDecimal.class) return new BigDecimal(o.optString(key));
		if (List.class.isAssignableFrom(t)) {
			// List fields need a type argument, such as List<ListBean>; a raw List fails the
			// ParameterizedType cast.
			Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
			return toList(o.optJSONArray(key), item);
		}
		// Anything else is read as a nested model. A key holding something other than an object
		// gives null.
		return toModel(o.optJSONObject(key), t);
	}

	// ---- start and home ----

	/** Keeps the device's token, auth_code and secret. */
	public void RegisterResponce(byte[] resp) {
		JSONObject d = data(resp);
		if (d != null) {
			// Only reached on success; a refused register keeps the old credentials.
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
		// Splitting on "#" gives back the three parts only while none of them contains "#".
		return d.optString("fileURL") + "#" + d.optString("force") + "#" + d.optString("msg");
	}

	public List<CouponItemModel> HomePageBannerResponce(byte[] resp) {
		return list(resp, CouponItemModel.class);
	}

	public List<CouponItemModel> HomePageBannerResponce2(byte[] resp) {
		return list(resp, CouponItemModel.class);
	}

	// ---- member ----

	/** Whether the server accepted the request. */
	public Boolean parseLoginResponce(byte[] resp) {
		// Any data in the reply is ignored; an unreadable reply gives false.
		parse(resp);
		return HttpMsg.result;
	}

	/** The member's custom_id ("0" for a mobile with no member yet), or null when refused. */
	public String loginResponce(byte[] resp) {
		return text(resp);
	}

	/** The logged-in member's profile, or null when refused. */
	public MemberInfoModel MemberInfoResponce(byte[] resp) {
		return model(resp, MemberInfoModel.class);
	}

	// ---- coupons ----

	public CouponDetailModel CouponDetailResponce(byte[] resp) {
		return model(resp, CouponDetailModel.class);
	}

	/** "ticketNo#shareUrl" of the ticket a claim gave, or null when refused. */
	public String couponpickResponce(byte[] resp) {
		JSONObject d = data(resp);
		return d == null ? null : d.optString("ticketNo") + "#" + d.optString("shareUrl");
	}

	public GetCouponListModel CouponListResponce(byte[] resp) {
		return model(resp, GetCouponListModel.class);
	}

	/** "giftCount#couponCount" of the member's unused tickets, or null. */
	public String mycouponsCountResponce(byte[] resp) {
		JSONObject d = data(resp);
		// A missing count reads as 0: a reply with only giftCount 3 gives "3#0".
		return d == null ? null : d.optInt("giftCount") + "#" + d.optInt("couponCount");
	}

	public MyCouponListModel MyCouponListModelResponce(byte[] resp) {
		return model(resp, MyCouponListModel.class);
	}

	public MyMyCouponInfoModel MyMyCouponInfoResponce(byte[] resp) {
		return model(resp, MyMyCouponInfoModel.class);
	}

	public CheckStoreModel CheckStoreModelResponce(byte[] resp) {
		return model(resp, CheckStoreModel.class);
	}

	// ---- points, gifts and orders ----

	/** One page of the points mall's gifts. */
	public List<GiftListModel> GiftListResponce(byte[] resp) {
		return list(resp, GiftListModel.class);
	}

	/** "ticketNo#shareUrl" of the gift just exchanged for points, or null when refused. */
	public String IntegralResponce(byte[] resp) {
		JSONObject d = data(resp);
		return d == null ? null : d.optString("ticketNo") + "#" + d.optString("shareUrl");
	}

	public GiftInfoModel GiftInfoResponce(byte[] resp) {
		return model(resp, GiftInfoModel.class);
	}

	/** One page of the member's gift tickets. */
	public List<MyGiftModel> GiftResponce(byte[] resp) {
		return list(resp, MyGiftModel.class);
	}

	/** One page of the member's points ledger. */
	public List<MyIntegralModel> IntegralListResponce(byte[] resp) {
		return list(resp, MyIntegralModel.class);
	}

	/** One page of the member's orders. */
	public List<MyOrderListModel> OrderListListResponce(byte[] resp) {
		return list(resp, MyOrderListModel.class);
	}

	public MyOrderListModel orderInfoResponce(byte[] resp) {
		return model(resp, MyOrderListModel.class);
	}

	/** [flag, title, msg]: whether the member may use self-help points, else the tip to show. */
	public String[] JudgeAccountResponce(byte[] resp) {
		JSONObject d = data(resp);
		if (d == null) {
			// A refused or unreadable reply still gives three entries, showing the server's
			// message, or the parse failure text, under a fixed title.
			return new String[] {"false", "提示", HttpMsg.result_msg};
		}
		// The flag is passed on as the text "true" or "false".
		return new String[] {String.valueOf(d.optBoolean("flag")), d.optString("title"), d.optString("msg")};
	}

	/** The member's self-help points code. */
	public String LoadCodeResponce(byte[] resp) {
		return text(resp);
	}

	/** The order the till credited for the code, or null while it has not scanned it. */
	public SelfHelpIntegralScanResultModel OrderStatusResponce(byte[] resp) {
		return model(resp, SelfHelpIntegralScanResultModel.class);
	}

	/** "integral#store_name#amount" of the receipt just saved, or null when refused. */
	public String saveOrderResponce(byte[] resp) {
		JSONObject d = data(resp);
		return d == null ? null : d.optString("integral") + "#" + d.optString("store_name") + "#" + d.optString("amount");
	}

	// ---- mall directory ----

	/** One page of stores (mall directory, store search, restaurants). */
	public List<MallModel> CategoryListtResponce(byte[] resp) {
		return list(resp, MallModel.class);
	}

	/** The mall's floors, after an "all floors" entry (area_id "-999"). */
	public List<MalltypeModel> AreaListResponce(byte[] resp) {
		// list() never returns null, so a failed reply still gives a list of one, the "all floors"
		// entry.
		List<MalltypeModel> list = list(resp, MalltypeModel.class);
		MalltypeModel all = new MalltypeModel();
		all.setArea_id("-999");
		all.setArea_name("全部楼层");
		all.setArea_note("");
		list.add(0, all);
		return list;
	}

	/**
	 * The category tree, after an "all categories" entry (id "-999999" with one child "-999"); each
	 * first-level category's children start with a "whole category" entry (id "-9999").
	 */
	public List<CategoryModel> categoryListResponce(byte[] resp) {
		// Empty when the reply failed, leaving only the "all categories" entry.
		List<CategoryModel> list = list(resp, CategoryModel.class);
		for (CategoryModel first : list) {
			// getChild() is never null here: a missing or null child key leaves the model's own
			// empty list, so this insert always works.
			first.getChild().add(0, category("-9999", "全部" + first.getName()));
		}
		CategoryModel all = category("-999999", "全部分类");
		// Gives the "all" entry one child, as every other first-level entry now has at least one.
		all.getChild().add(category("-999", "全部分类"));
		list.add(0, all);
		return list;
	}

	private static CategoryModel category(String id, String name) {
		CategoryModel c = new CategoryModel();
		c.setId(id);
		c.setName(name);
		return c;
	}

	// ---- parking ----

	/** The plates bound to the member. */
	public List<String> CarfeeExistCarResponce(byte[] resp) {
		// Plates are not JSON objects, so toList takes each as its text and no model is needed.
		return list(resp, String.class);
	}

	/** The car's current bill; success false when the car is not parked. */
	public CarFeeInfoModel feeExistCarResponce(byte[] resp) {
		return model(resp, CarFeeInfoModel.class);
	}

	/** The car's unsettled record, or null when there is none. */
	public ParhingRecordInfoModel sendJudgeRecordResponce(byte[] resp) {
		return model(resp, ParhingRecordInfoModel.class);
	}

	/** One page of the member's paid records. */
	public List<ParhingRecordListModel> carParkingRecordsResponce(byte[] resp) {
		return list(resp, ParhingRecordListModel.class);
	}

	public ParhingRecordInfoModel CarParkingRecordInfoResponce(byte[] resp) {
		return model(resp, ParhingRecordInfoModel.class);
	}

	/** The prepay order's WeChat parameters; "package" is read by hand (a Java keyword). */
	public WXpayOrderModel parseWXSubmitOrderResponce(byte[] resp) {
		JSONObject d = data(resp);
		// d is null when the reply failed. toModel then returns null and the package step is
		// skipped.
		WXpayOrderModel order = toModel(d, WXpayOrderModel.class);
		if (order != null) {
			// A field cannot be named package, so reflection never fills this value.
			order.setPackage(d.optString("package"));
		}
		return order;
	}

}
