package com.garrirel.member;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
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

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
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
		assertEquals(app.getSettingsModel().member_Url + "/smartMall/integrationRule/memberInterests", url);
		assertTrue(page(url).contains("金卡会员"));

		card.findViewById(R.id.tv_member_card).performClick();
		web = Member.started(WebViewActivity.class);
		assertTrue(page(shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl()).contains("会员手册"));
	}

	@Test
	public void aStorePageOffersSharingAndItsCouponLinkOpensTheCoupon() throws Exception {
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", app.getSettingsModel().member_Url + "/smartMall/store/storeInfo?id=11")
				.putExtra("store_name", "慢时光咖啡").putExtra("logo", "");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, web.findViewById(R.id.title_right_bt).getVisibility());
		web.findViewById(R.id.title_right_bt).performClick();

		web.addAndroid("funcity://coupon/get/1001/C2001");
		Intent coupon = Member.next(GetCouponDetailActivity.class);
		assertEquals("C2001", coupon.getStringExtra("code"));
		assertEquals("1001", coupon.getStringExtra("channelCode"));

		// a draw game's prize: a gift opens its gift detail, anything else its coupon detail
		TestSupport.register(app);
		web.addAndroid("{\"drawGame\":{\"category\":\"1004\",\"couponCode\":\"G4001\",\"channelCode\":\"1003\",\"ticketCode\":\"880011\"}}");
		final MyGiftInfoActivity gift = Member.started(MyGiftInfoActivity.class);
		TestSupport.until(() -> ((TextView) gift.findViewById(R.id.gift_name_txt)).length() > 0);
		assertEquals("星悦定制保温杯", ((TextView) gift.findViewById(R.id.gift_name_txt)).getText().toString());
		assertEquals("880011", ((TextView) gift.findViewById(R.id.ticketno)).getText().toString());
		web.addAndroid("{\"drawGame\":{\"category\":\"1001\",\"couponCode\":\"C2001\",\"channelCode\":\"1001\",\"ticketCode\":\"880012\"}}");
		assertEquals("880012", Member.next(MyCouponDetailActivity.class).getStringExtra("ticketno"));
	}
}
