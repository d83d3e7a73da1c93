/*
 * Builds and submits the app's HTTP POST requests, one public method per kind of server call. Each
 * method writes its arguments and the settings model's mall_id into a JSON object with
 * JSONStringer, turns the text into a Base64 string through encrypt keyed with the user model's
 * secret, and hands it to sendRequest. sendRequest adds app_code, token and auth_code as query
 * parameters, wraps everything in an HttpEngine whose listener is the caller's Handler, and
 * submits it to the HttpTaskPool singleton, so replies arrive later through that Handler and the
 * public methods return nothing. Register and the login-code call differ: one encrypts with a
 * fixed key and sends no query string, the other posts an empty body with only the query string.
 * An exception thrown before submission is printed and swallowed, so the request is simply not
 * sent and the caller gets no signal.
 */
package com.garrirel.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.garrirel.UIApplication;
import com.garrirel.utils.BASE64Decod;
import com.garrirel.utils.Base64;

import org.json.JSONStringer;

/**
 * Holds no per-request state, so one instance can serve any number of calls; each call creates and
 * submits its own HttpEngine.
 */
public class RequestBuilder {

	/**
	 * Supplies mall_id for sendRegisterRequest and is the model handed to every HttpEngine, even
	 * when a caller passes a different UIApplication as app.
	 */
	private UIApplication appModel;
	private Context context;

	/**
	 * The application model given here is kept for the object's whole life; it is never replaced
	 * after construction.
	 */
	public RequestBuilder(UIApplication appModel) {
		this.appModel = appModel;
	}

	/**
	 * AES数据加密
	 * @param requestStr 明文请求
	 * @param aesKey 密钥
	 * @return Base64编码后的密文
	 * @throws Exception
	 */
	private String encrypt(String requestStr, String aesKey) throws Exception {
		// Takes the plaintext and key as bytes in the platform default charset and passes both to
		// Base64.encrypt. If aesKey is null, getBytes throws NullPointerException, which the
		// calling method's catch block absorbs.
		byte[] result = Base64.encrypt(requestStr.getBytes(), aesKey.getBytes());
		// The raw cipher bytes are turned into text with BASE64Decod.encode so they can travel as
		// the POST body string.
		return BASE64Decod.encode(result);
	}

	/**
	 * Shared sending step for every call that is signed with the user's credentials; param must
	 * already be the encrypted body produced by encrypt.
	 */
	private HttpEngine sendRequest(String methodUrl, String param, Handler handler, UIApplication app) {
		StringBuffer getparams = new StringBuffer();
		// Values are appended as they are, with no URL encoding, so a null token shows up as the
		// text null. For example token t1 and auth_code a2 give ?app_code=<fixed
		// code>&token=t1&auth_code=a2 added to methodUrl.
		getparams.append("?").append("app_code").append("=").append("YOUR_APP_CODE")
				.append("&").append("token").append("=").append(app.getUserModel().token).append("&")
				.append("auth_code").append("=").append(app.getUserModel().auth_code);

		// The URL, body and method come from the arguments, but the model passed to HttpEngine is
		// this builder's appModel field rather than the app argument.
		HttpEngine httpEngine = new HttpEngine(methodUrl + getparams, param.toString(), "POST", appModel);
		// The Handler is attached before submit so that a task the pool starts at once already
		// knows where to post its result.
		httpEngine.setHttpListener(handler);
		HttpTaskPool.getInstance().submit(httpEngine);
		// Returning the engine lets a caller hold on to the submitted task; every method in this
		// class ignores the return value.
		return httpEngine;
	}

	/**
	 * 注册
	 * @param type
	 * @param handler
	 * @param methodUrl
	 * @param client_code
	 */
	public void sendRegisterRequest(int type, Handler handler, String methodUrl, String client_code) {
		// Unlike the other JSON-based calls, this one reads mall_id from the builder's own
		// appModel and does not depend on the user model at all.
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("client_code");
			jsonStringer.value(client_code);
			jsonStringer.key("mall_id");
			jsonStringer.value(appModel.getSettingsModel().mall_id);
			jsonStringer.endObject();
			// Encrypts with a fixed key instead of the user's secret, so it works before the user
			// model holds a secret.
			String result = encrypt(jsonStringer.toString(), "YOUR_AES_KEY");
			// Posts straight to methodUrl with no app_code, token or auth_code query string, so it
			// does not go through sendRequest.
			HttpEngine httpEngine = new HttpEngine(methodUrl, result, "POST", appModel);
			httpEngine.setHttpListener(handler);
			HttpTaskPool.getInstance().submit(httpEngine);
		} catch (Exception e) {
			// Any JSON or encryption failure ends here; nothing is submitted and the handler is
			// not notified.
			e.printStackTrace();
		}

	}
	
	/**
	 * Sends no JSON at all: the request carries only the query string built from the user model's
	 * token and auth_code.
	 */
	public void sendLoginCodeaRequest(Handler handler, String methodUrl, UIApplication app) {
		StringBuffer getparams = new StringBuffer();
		getparams.append("?").append("app_code").append("=").append("YOUR_APP_CODE")
				.append("&").append("token").append("=").append(app.getUserModel().token).append("&")
				.append("auth_code").append("=").append(app.getUserModel().auth_code);

		// The body is an empty string, so nothing is encrypted; the query string duplicates the
		// one sendRequest builds.
		HttpEngine httpEngine = new HttpEngine(methodUrl + getparams, "", "POST", appModel);
		httpEngine.setHttpListener(handler);
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	/**
	 * The type argument is not used; the handler alone decides where the reply goes.
	 */
	public void sendAndroidUpdateRequest(int type, Handler myHandler, String methodUrl, String version, UIApplication app) {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("version");
			jsonStringer.value(version);
			jsonStringer.key("app_code");
			// app_code is written into the encrypted body as well as the query string that
			// sendRequest adds.
			jsonStringer.value("YOUR_APP_CODE");
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			// When the user model's secret is still null, encrypt throws NullPointerException, the
			// catch prints it, and no update request goes out; the secret must be set before this
			// call.
			String result = encrypt(jsonStringer.toString(),
					app.getUserModel().secret);
			sendRequest(methodUrl, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends mobile and captcha together in one encrypted body; the handlerType argument plays no
	 * part in the request.
	 */
	public void sendLoginRequest(int handlerType, Handler handler, String methodUrl, String mobile, String captcha, UIApplication app) {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("mobile");
			jsonStringer.value(mobile);
			jsonStringer.key("captcha");
			jsonStringer.value(captcha);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(), app
					.getUserModel().secret);
			sendRequest(methodUrl, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Carries only the mobile number and mall_id, encrypted with the user's secret.
	 */
	public void sendMobilecodeRequest(int handlerType, Handler handler,	String methodUrl, String mobile, UIApplication app) {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("mobile");
			jsonStringer.value(mobile);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(methodUrl, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * name, sex and mobile go out exactly as passed; a null among them is written as JSON null by
	 * JSONStringer.
	 */
	public void sendMemberRegisterRequest(Handler handler, String url, String name, String sex, String mobile, UIApplication app) {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("name");
			jsonStringer.value(name);
			jsonStringer.key("sex");
			jsonStringer.value(sex);
			jsonStringer.key("mobile");
			jsonStringer.value(mobile);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(url, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * offset and maxResults are sent as the page number and page size unchanged, so the caller
	 * picks the page numbering.
	 */
	public void sendIntegralListRequest(int type, Handler myHandler, String methodUrl, String custom_id, int offset, int maxResults, UIApplication app) {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("custom_id");
			jsonStringer.value(custom_id);
			jsonStringer.key("pageNo");
			// Concatenating with an empty string sends the numbers as JSON strings, so offset 1
			// becomes "pageNo":"1", not "pageNo":1.
			jsonStringer.value("" + offset);
			jsonStringer.key("pageSize");
			jsonStringer.value("" + maxResults);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),	app.getUserModel().secret);
			sendRequest(methodUrl, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the feedback body around the user's text and the caller's custom_id.
	 */
	public void sendSaveFeedbackRequest(Handler myHandler, String url, String content, String custom_id, UIApplication app) {

		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("content");
			jsonStringer.value(content);
			jsonStringer.key("org_id");
			// The caller's custom_id is sent under the key org_id, not custom_id.
			jsonStringer.value(custom_id);
			jsonStringer.key("org_type");
			// org_type and channel are fixed codes that every feedback request carries unchanged.
			jsonStringer.value("1004");
			jsonStringer.key("channel");
			jsonStringer.value("1002");
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(url, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Same paging as the integral list but with no custom_id, so the body holds only pageNo,
	 * pageSize and mall_id.
	 */
	public void sendIntegralMallRequest(int type, Handler myHandler, String methodUrl, int offset, int maxResults, UIApplication app) {

		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("pageNo");
			jsonStringer.value("" + offset);
			jsonStringer.key("pageSize");
			jsonStringer.value("" + maxResults);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),	app.getUserModel().secret);
			sendRequest(methodUrl, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Submits the coupon code and channel for the given custom_id.
	 */
	public void sendvalidExchangelRequest(int type, Handler myHandler, String methodUrl, String custom_id, String couponCode, String channelCode, UIApplication app) {

		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("custom_id");
			jsonStringer.value(custom_id);
			jsonStringer.key("couponCode");
			jsonStringer.value(couponCode);
			jsonStringer.key("channelType");
			// The channelCode argument is sent under the key channelType.
			jsonStringer.value(channelCode);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(methodUrl, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Fetches member details keyed by the caller's custom_id.
	 */
	public void sendMemberInfoRequest(int handlerType, Handler handler, String methodUrl, String custom_id, UIApplication app) {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("id");
			// The custom_id argument travels under the plain key id.
			jsonStringer.value(custom_id);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(methodUrl, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paged order list for one customer and order type.
	 */
	public void sendOrderListListRequest(int handlerType, Handler myHandler, String methodUrl, String custom_id, String orderType, int offset, int maxResults, UIApplication app) {

		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("custom_id");
			jsonStringer.value(custom_id);
			jsonStringer.key("orderType");
			jsonStringer.value(orderType);
			jsonStringer.key("pageNo");
			// Here the page values are written as JSON numbers, so offset 2 becomes "pageNo":2;
			// other paged calls in this class send "2" as a string.
			jsonStringer.value(offset);
			jsonStringer.key("pageSize");
			jsonStringer.value(maxResults);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(methodUrl, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Sends customer id, order id and mall_id so the server can look up one order.
	 */
	public void sendOrderInfoRequest(int handlerType, Handler handler, String methodUrl, String orderid, String custom_id, UIApplication app) {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("custom_id");
			jsonStringer.value(custom_id);
			jsonStringer.key("orderId");
			jsonStringer.value(orderid);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(methodUrl, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Paged gift list filtered by status; page values are sent as strings.
	 */
	public void sendGiftRequest(int handlerType, Handler myHandler, String methodUrl, String status, String custom_id, int offset, int maxResults, UIApplication app) {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("status");
			jsonStringer.value(status);
			jsonStringer.key("custom_id");
			jsonStringer.value(custom_id);
			jsonStringer.key("pageNo");
			jsonStringer.value("" + offset);
			jsonStringer.key("pageSize");
			jsonStringer.value("" + maxResults);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(methodUrl, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up one gift by code and channel for the current user.
	 */
	public void sendGiftInfoRequest(int handlerType, Handler myHandler, String methodUrl, String code, String channelCode, UIApplication app) {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("code");
			jsonStringer.value(code);
			jsonStringer.key("custom_id");
			// custom_id is read from the user model, not passed in, so the user model must already
			// hold it.
			jsonStringer.value(app.getUserModel().custom_id);
			jsonStringer.key("channelCode");
			jsonStringer.value(channelCode);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(methodUrl, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * First of three overloads with this name: sends orgType, isRecommend and string paging
	 * values.
	 */
	public void sendPromotionListRequest(int handlerType, Handler handler, String url, String orgType, String isRecommend, int pageno, int pagtsize, UIApplication app) {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("orgType");
			jsonStringer.value(orgType);
			jsonStringer.key("isRecommend");
			jsonStringer.value(isRecommend);
			jsonStringer.key("pageNo");
			jsonStringer.value(""+pageno);
			jsonStringer.key("pageSize");
			jsonStringer.value(""+pagtsize);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(url, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the promotion list body without isRecommend, posted to the caller's url.
	 */
	public void sendCouponListRequest(int handlerType, Handler handler, String url, String orgType, int pageno, int pagtsize, UIApplication app) {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("orgType");
			jsonStringer.value(orgType);
			jsonStringer.key("pageNo");
			jsonStringer.value(""+pageno);
			jsonStringer.key("pageSize");
			jsonStringer.value(""+pagtsize);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(url, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overload that adds a promotion status filter; its body holds orgType, paging,
	 * promotion_status and mall_id.
	 */
	public void sendPromotionListRequest(int handlerType, Handler handler, String url, String orgType, String isRecommend, int pageno, int pagtsize, String status, UIApplication app) {

		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("orgType");
			jsonStringer.value(orgType);
			jsonStringer.key("pageNo");
			jsonStringer.value(""+pageno);
			jsonStringer.key("pageSize");
			jsonStringer.value(""+pagtsize);
			// The status argument goes out under the key promotion_status.
			jsonStringer.key("promotion_status");
			jsonStringer.value(status);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(url, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes no filter or paging arguments; the body always carries the same orgType and
	 * isRecommend values plus mall_id.
	 */
	public void sendPromotionListRequest(int handlerType, Handler handler, String url, UIApplication app) {

		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("orgType");
			jsonStringer.value("1001");
			jsonStringer.key("isRecommend");
			jsonStringer.value("1");
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(url, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body holds only mall_id, so every call for the same mall sends the same plaintext.
	 */
	public void sendAreaListRequest(int handlerType, Handler handler, String url, UIApplication app) {

		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(url, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Paged store list with optional name, category and area filters; a null filter is written as
	 * JSON null.
	 */
	public void sendStoreListRequest(int handlerType, Handler handler, String url, int pageSize, int pageNo, String store_name, String category, String area_id, UIApplication app) {
		
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("pageSize");
			jsonStringer.value(""+pageSize);
			jsonStringer.key("pageNo");
			jsonStringer.value(""+pageNo);
			jsonStringer.key("store_name");
			jsonStringer.value(store_name);
			jsonStringer.key("category");
			jsonStringer.value(category);
			// area_id is sent under the key show_id.
			jsonStringer.key("show_id");
			jsonStringer.value(area_id);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(url, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Paged list filtered by category only, with paging values sent as strings.
	 */
	public void sendRepastListRequest(int handlerType, Handler handler, String url, int pageSize, int pageNo, String category, UIApplication app) {
		
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("pageSize");
			jsonStringer.value(""+pageSize);
			jsonStringer.key("pageNo");
			jsonStringer.value(""+pageNo);
			jsonStringer.key("category");
			jsonStringer.value(category);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(url, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Car-related calls send the mall id twice, as mallId and mall_id, and take the customer id
	 * from the user model.
	 */
	public void sendCarfeeExistCarRequest(int type, Handler myHandler, String methodUrl, UIApplication app) {

		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			// Both keys carry the same value from the settings model; the plaintext holds both.
			jsonStringer.key("mallId");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.key("customId");
			jsonStringer.value(app.getUserModel().custom_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(methodUrl, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sends a plate number and a type together with the current user's id; handlerType is not
	 * used.
	 */
	public void sendappBindingCarNoCarRequest(int handlerType, Handler myHandler, String methodUrl, String carNo, String type, UIApplication app) {
		
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("carNo");
			jsonStringer.value(carNo);
			jsonStringer.key("type");
			jsonStringer.value(type);
			jsonStringer.key("mallId");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.key("customId");
			jsonStringer.value(app.getUserModel().custom_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(methodUrl, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Looks up parking fee data for one plate number and the current user.
	 */
	public void sendCarFeeInfoRequest(int type, Handler myHandler,	String methodUrl, String carNo, UIApplication app) {
		
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("carNo");
			jsonStringer.value(carNo);
			jsonStringer.key("mallId");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.key("customId");
			jsonStringer.value(app.getUserModel().custom_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(methodUrl, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Paged parking records for the current user, with page values sent as strings.
	 */
	public void sendCarParkingRecordsRequest(int type, Handler myHandler, String methodUrl, int offset, int maxResults, UIApplication app) {

		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("pageNo");
			jsonStringer.value("" + offset);
			jsonStringer.key("pageSize");
			jsonStringer.value("" + maxResults);
			jsonStringer.key("mallId");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.key("customId");
			jsonStringer.value(app.getUserModel().custom_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(methodUrl, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Turns a scanned code into an order request for the current user.
	 */
	public void sendSaveOrderRequest(int type, Handler myHandler, String methodUrl, String scanResult, UIApplication app) {

		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			// The scan text is passed unchanged under the key qcode.
			jsonStringer.key("qcode");
			jsonStringer.value(scanResult);
			jsonStringer.key("orderType");
			// orderType is fixed for every call of this method.
			jsonStringer.value("1001");
			jsonStringer.key("custom_id");
			jsonStringer.value(app.getUserModel().custom_id);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(methodUrl, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Every amount arrives as a string and is written unchanged, so the caller owns formatting and
	 * rounding.
	 */
	public void sendPaymentRequest(Handler paymentInfoHandler, String url, String money, String parkingFee, String memberDiscount, String integralDeduction, String integral, String integralUse, String plate_no, String bill_id, String startTime, String bill_time, UIApplication app){
		
		// Declared before the try block but only used inside it.
		JSONStringer json;
		try {
			json = new JSONStringer();
			json.object();
			// As with the other car calls, the mall id is written twice, under mallId and mall_id.
			json.key("mallId");
			json.value(app.getSettingsModel().mall_id);
			json.key("mall_id");
			json.value(app.getSettingsModel().mall_id);
			json.key("carNo");
			json.value(plate_no);
			json.key("amount");
			json.value(money);
			json.key("parkingFee");
			json.value(parkingFee);
			json.key("memberDiscount");
			json.value(memberDiscount);
			json.key("integralDeduction");
			json.value(integralDeduction);
			json.key("integral");
			json.value(integral);
			json.key("integralUse");
			json.value(integralUse);
			json.key("bill_id");
			json.value(bill_id);
			json.key("start_time");
			json.value(startTime);
			json.key("bill_time");
			json.value(bill_time);
			json.endObject();
			
			String result = encrypt(json.toString(), app.getUserModel().secret);
			sendRequest(url, result, paymentInfoHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches one parking record by record_id together with the mall id under both keys.
	 */
	public void sendCarParkingRecordInfoRequest(int type, Handler handler,	String methodUrl, String record_id, String custom_id, UIApplication app) {
		
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("record_id");
			jsonStringer.value(record_id);
			jsonStringer.key("mallId");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(methodUrl, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Checks a plate number for the current mall; the body carries carNo and the mall id under
	 * both keys.
	 */
	public void sendJudgeRecord(int type, Handler myHandler, String methodUrl, String carNo, UIApplication app){ 
		
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("carNo");
			jsonStringer.value(carNo);
			jsonStringer.key("mallId");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(methodUrl, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The avatar value is sent as given inside the encrypted body.
	 */
	public void senduser_photoRequest(int type, Handler avatarshandler, String methodUrl, String avatar, UIApplication app) {
		
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("avatar");
			jsonStringer.value(avatar);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(methodUrl, result, avatarshandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Like sendOrderListListRequest, with an extra store_name filter.
	 */
	public void sendHuntOrderListListRequest(int handlerType, Handler myHandler, String url, String custom_id, String orderType, int offset, int maxResults, String store_name, UIApplication app) {

		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("custom_id");
			jsonStringer.value(custom_id);
			jsonStringer.key("orderType");
			jsonStringer.value(orderType);
			jsonStringer.key("pageNo");
			// Page values are written as JSON numbers here, matching the plain order list call.
			jsonStringer.value(offset);
			jsonStringer.key("pageSize");
			jsonStringer.value(maxResults);
			jsonStringer.key("store_name");
			jsonStringer.value(store_name);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(url, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Looks up a user by a third-party account id and platform.
	 */
	public void sendTppQuickLoginRequest(int handlerType, Handler handler, String methodUrl, String open_id, String platform_type, UIApplication app) {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("open_id");
			jsonStringer.value(open_id);
			// platform_type goes out under the shorter key plat_type.
			jsonStringer.key("plat_type");
			jsonStringer.value(platform_type);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(methodUrl, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the third-party profile to server keys: userId to open_id, userName to nick_name,
	 * userIcon to avatar_url, unionid to union_id.
	 */
	public void sendtppBindMemberRequest(int handlerType, Handler handler, String methodUrl, String userId, String platform_type, String userName, String userIcon, String gender, String unionid, UIApplication app) {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("open_id");
			jsonStringer.value(userId);
			jsonStringer.key("plat_type");
			jsonStringer.value(platform_type);
			jsonStringer.key("nick_name");
			jsonStringer.value(userName);
			jsonStringer.key("avatar_url");
			jsonStringer.value(userIcon);
			jsonStringer.key("gender");
			jsonStringer.value(gender);
			jsonStringer.key("union_id");
			jsonStringer.value(unionid);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(methodUrl, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the platform type and mall_id are sent; the user is identified by the token in the
	 * query string.
	 */
	public void sendtppUnBindMemberRequest(int handlerType, Handler handler, String methodUrl, String type, UIApplication app) {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("plat_type");
			jsonStringer.value(type);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(methodUrl, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//领取优惠券中心请求
	public void sendCouponRequest(int handlerType, Handler handler, String url, int pageSize, int pageNo, String classification, String type, String restrict, UIApplication app) {
		
		// Page size and number are sent as strings, with classification, type and restrict passed
		// as given.
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("pageSize");
			jsonStringer.value("" + pageSize);
			jsonStringer.key("pageNo");
			jsonStringer.value("" + pageNo);
			jsonStringer.key("classification");
			jsonStringer.value(classification);
			jsonStringer.key("type");
			jsonStringer.value(type);
			jsonStringer.key("restrict");
			jsonStringer.value(restrict);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			// Writes the unencrypted JSON to the error log before encryption.
			Log.e("领券中心请求", jsonStringer.toString());
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(url, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//优惠券信息
	public void sendmerchantCouponRequest(int handlerType, Handler handler, String url, String code, String channelCode, UIApplication app) {
		// Looks up one coupon by code and channel; no user id is placed in the body.
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("code");
			jsonStringer.value(code);
			jsonStringer.key("channelCode");
			jsonStringer.value(channelCode);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(url, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendcouponPickRequest(int handlerType, Handler handler, String url, String channelCode, String couponCode, UIApplication app) {
		
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			// channelCode is sent under the key channelType, the same key
			// sendvalidExchangelRequest uses.
			jsonStringer.key("channelType");
			jsonStringer.value(channelCode);
			jsonStringer.key("couponCode");
			jsonStringer.value(couponCode);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			// The plaintext body is written to the error log before encryption.
			Log.e("领取卡券++", jsonStringer.toString());
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(url, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	//我的 -优惠券
	public void sendcouponMylistRequest(int handlerType, Handler handler, String url, int pageSize, int pageNo, String status, UIApplication app) {
		
		// Paged list of the user's coupons filtered by status.
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("pageSize");
			// Unlike the coupon center call, paging values here are JSON numbers.
			jsonStringer.value(pageSize);
			jsonStringer.key("pageNo");
			jsonStringer.value(pageNo);
			jsonStringer.key("status");
			jsonStringer.value(status);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			Log.e("我的优惠券++", jsonStringer.toString());
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(url, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up a user coupon by ticket number.
	 */
	public void sendcoupon_mycouponByTicketNoRequest(int handlerType, Handler handler, String url, String code, String channelCode, String ticketNo, UIApplication app) {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			// code is sent as couponCode and ticketNo as ticketCode, unlike
			// sendcoupon_mycouponRequest, which uses code and ticketId.
			jsonStringer.key("couponCode");
			jsonStringer.value(code);
			jsonStringer.key("channelCode");
			jsonStringer.value(channelCode);
			jsonStringer.key("ticketCode");
			jsonStringer.value(ticketNo);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(url, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same lookup keyed by ticketId, with the coupon code under the plain key code.
	 */
	public void sendcoupon_mycouponRequest(int handlerType, Handler handler, String url, String code, String channelCode, String ticketId, UIApplication app) {

		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("code");
			jsonStringer.value(code);
			jsonStringer.key("channelCode");
			jsonStringer.value(channelCode);
			jsonStringer.key("ticketId");
			jsonStringer.value(ticketId);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(url, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * The body holds only mall_id.
	 */
	public void sendcouponGetrestrictRequest(int handlerType, Handler handler, String url, UIApplication app) {
		
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(url, result, handler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Sends the mall id and the current user's custom_id read from the user model.
	 */
	public void sendticketCountRequest(int handlerType, Handler myHandler, String methodUrl, UIApplication app) {
		
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.key("custom_id");
			jsonStringer.value(app.getUserModel().custom_id);
			jsonStringer.endObject();
			String result = encrypt(jsonStringer.toString(),app.getUserModel().secret);
			sendRequest(methodUrl, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Paged shop list for one id, with paging values as JSON numbers.
	 */
	public void sendCouponShopsRequest(int handlerType, Handler myHandler, String url, int pageSize, int pageNo, String repastId, UIApplication app) {
		
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("pageSize");
			jsonStringer.value(pageSize);
			jsonStringer.key("pageNo");
			jsonStringer.value(pageNo);
			// repastId travels under the plain key id.
			jsonStringer.key("id");
			jsonStringer.value(repastId);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			// The log tag is the same one sendcouponMylistRequest uses, so the two bodies share a
			// tag in the log.
			Log.e("我的优惠券++", jsonStringer.toString());
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(url, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Sends only the mall id, under both mall_id and mallId, and logs the plaintext first.
	 */
	public void sendJudgeAccountRequest(int handlerType, Handler myHandler, String url, UIApplication app) {
		
		try {
		JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			// The second key repeats the same mall id value.
			jsonStringer.key("mallId");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			Log.e("自助积分-积分资格判断++", jsonStringer.toString());
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(url, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Queries status for one scanned code, with the current user's id and the mall id under both
	 * keys.
	 */
	public void sendOrderResposeStatusRequest(int handlerType, Handler myHandler, String url, String qcode, UIApplication app) {
		
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("customId");
			jsonStringer.value(app.getUserModel().custom_id);
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.key("mallId");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.key("qcode");
			jsonStringer.value(qcode);
			jsonStringer.endObject();
			Log.e("自助积分-自助积分状态查询++", jsonStringer.toString());
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(url, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Requests a code for the current user; the body holds only the mall id under both keys, so
	 * every call from the same mall sends the same plaintext.
	 */
	public void sendLoadCodeRequest(int handlerType, Handler myHandler, String url, UIApplication app) {
		
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("mall_id");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.key("mallId");
			jsonStringer.value(app.getSettingsModel().mall_id);
			jsonStringer.endObject();
			Log.e("自助积分-用户积分码获取++", jsonStringer.toString());
			String result = encrypt(jsonStringer.toString(), app.getUserModel().secret);
			sendRequest(url, result, myHandler, app);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
