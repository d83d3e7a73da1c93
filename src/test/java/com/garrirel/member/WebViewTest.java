/*
 * Tests WebViewActivity. It covers the card's links to pages that MallServer serves, and how the
 * view's client routes a URL: mall pages stay in the view, ticket links get the token appended,
 * and other sites go to the browser. It also covers a store page that opens before a slow server
 * answers, and the app links a page passes to addAndroid. page() fetches a URL outside the app.
 * Scanner with the \A delimiter returns the whole body as one token, and an empty body makes
 * next() throw.
 */
package com.garrirel.member;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.smartymall.R;
import com.garrirel.ui.GetCouponDetailActivity;
import com.garrirel.ui.MemberCardActivity;
import com.garrirel.ui.MyCouponDetailActivity;
import com.garrirel.ui.MyGiftInfoActivity;
import com.garrirel.ui.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

	private UIApplication app;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		MallServer.shared().pointAppAt(app);
	}

	private static String page(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return text;
	}

	@Test
	public void theCardsLinksOpenTheMemberPagesTheServerServes() throws Exception {
		MemberCardActivity card = Member.<MemberCardActivity>tab(R.id.main_tab_two);
		card.findViewById(R.id.tv_mamber).performClick();
		WebViewActivity web = Member.started(WebViewActivity.class);
		String url = shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
		// The member-rights link loads the member URL followed by the memberInterests path.
		assertEquals(app.getSettingsModel().member_Url + "/smartMall/integrationRule/memberInterests", url);
		assertTrue(page(url).contains("金卡会员"));

		card.findViewById(R.id.tv_member_card).performClick();
		web = Member.started(WebViewActivity.class);
		assertTrue(page(shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl()).contains("会员手册"));
	}

	@Test
	public void mallLinksStayInTheViewATicketCarriesTheTokenAndOtherSitesOpenInTheBrowser() throws Exception {
		TestSupport.register(app);
		app.getUserModel().loginStatus = true;
		String store = app.getSettingsModel().member_Url + "/smartMall/store/storeInfo?id=";
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("url", store + "11")).setup().get();
		WebView view = web.findViewById(R.id.web);
		// The view refuses to load http content inside an https page.
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
		WebViewClient client = shadowOf(view).getWebViewClient();

		// A link to another store on the mall server is loaded in the same view.
		client.shouldOverrideUrlLoading(view, store + "12");
		assertEquals(store + "12", shadowOf(view).getLastLoadedUrl());
		String ticket = app.getSettingsModel().service_Url + "/maap/authorize/client/ticket?redirect=1";
		// A ticket link already has a query, so the token and auth code are appended with "&". The
		// override returns true because the view makes that load itself.
		assertTrue("the view keeps the load with the token", client.shouldOverrideUrlLoading(view, ticket));
		assertEquals(ticket + "&token=" + app.getUserModel().token + "&auth_code=" + app.getUserModel().auth_code, shadowOf(view).getLastLoadedUrl());
		// Another site is also overridden, but the view does not load it. The last URL is still
		// the ticket, and an ACTION_VIEW intent hands the link to the browser.
		assertTrue(client.shouldOverrideUrlLoading(view, "https://news.example.org/mall"));
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(ticket));
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://news.example.org/mall", browser.getDataString());
	}

	@Test
	public void aDirectoryStorePageOpensBeforeItsSlowPageTextArrives() throws Exception {
		final AtomicBoolean answered = new AtomicBoolean();
		// Port 0 picks a free local port. The handler holds each answer for three seconds.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			byte[] page = "<p id=\"operation_text\">现磨咖啡与手作甜点</p>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
			answered.set(true);
		});
		slow.start();
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/store/11")
				.putExtra("store_name", "慢时光咖啡").putExtra("logo", "").putExtra("activity", "MallListActivity");
		Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		// setup returned before the handler answered, so the screen did not wait for the page's
		// text.
		assertFalse("the screen waited for the page", answered.get());
		TestSupport.until(answered::get);
		// Stops the server at once (delay 0) once it has answered.
		slow.stop(0);
	}

	@Test
	public void aStorePageOffersSharingAndItsCouponLinkOpensTheCoupon() throws Exception {
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", app.getSettingsModel().member_Url + "/smartMall/store/storeInfo?id=11")
				.putExtra("store_name", "慢时光咖啡").putExtra("logo", "");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The store page shows the title's right button, and the test presses it.
		assertEquals(View.VISIBLE, web.findViewById(R.id.title_right_bt).getVisibility());
		web.findViewById(R.id.title_right_bt).performClick();

		// The path segments map to the extras: in coupon/get/1001/C2001, 1001 is the channelCode
		// and C2001 the coupon code.
		web.addAndroid("funcity://coupon/get/1001/C2001");
		Intent coupon = Member.next(GetCouponDetailActivity.class);
		assertEquals("C2001", coupon.getStringExtra("code"));
		assertEquals("1001", coupon.getStringExtra("channelCode"));

		// a draw game's prize: a gift opens its gift detail, anything else its coupon detail
		TestSupport.register(app);
		// Category 1004 opens the gift detail, which loads the gift's name and shows ticket
		// 880011.
		web.addAndroid("{\"drawGame\":{\"category\":\"1004\",\"couponCode\":\"G4001\",\"channelCode\":\"1003\",\"ticketCode\":\"880011\"}}");
		final MyGiftInfoActivity gift = Member.started(MyGiftInfoActivity.class);
		TestSupport.until(() -> ((TextView) gift.findViewById(R.id.gift_name_txt)).length() > 0);
		assertEquals("星悦定制保温杯", ((TextView) gift.findViewById(R.id.gift_name_txt)).getText().toString());
		assertEquals("880011", ((TextView) gift.findViewById(R.id.ticketno)).getText().toString());
		// Category 1001 opens the coupon detail, with the ticket passed as the "ticketno" extra.
		web.addAndroid("{\"drawGame\":{\"category\":\"1001\",\"couponCode\":\"C2001\",\"channelCode\":\"1001\",\"ticketCode\":\"880012\"}}");
		assertEquals("880012", Member.next(MyCouponDetailActivity.class).getStringExtra("ticketno"));
	}
}
