/*
 * Exercises the request layer directly: paging of the promotion list, the single shared request
 * thread pool, and requests sent under a secret the server no longer accepts. Each request goes
 * through the request builder and is parsed by the parse layer. The checks then read the parsed
 * list or HttpMsg's static fields.
 */
package com.garrirel.shell;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.http.HttpMsg;
import com.garrirel.http.HttpTaskPool;
import com.garrirel.model.CouponItemModel;
import com.garrirel.ui.MyCouponActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules the start path rests on: the encrypted, token-bound requests and list paging. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	private UIApplication app;

	private String promotionList;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		MallServer.shared().pointAppAt(app);
		// Registers again before each test, so every test starts with a fresh token and secret.
		TestSupport.register(app);
		promotionList = app.getSettingsModel().service_Url + "/smartMall/appapi/promotion/promotionList";
	}

	/**
	 * Sends one promotion-list request for a given page number and size and returns the parsed
	 * list. Page numbers start at 1.
	 */
	private List<CouponItemModel> page(final int pageNo, final int pageSize) throws Exception {
		return app.getParseResponce().HomePageBannerResponce2(TestSupport.call(h ->
				app.getRequestBuilder().sendPromotionListRequest(0, h, promotionList, "1003", "1", pageNo, pageSize, app)));
	}

	@Test
	public void listsArePagedWithTheirPageCount() throws Exception {
		ExecutorService pool = HttpTaskPool.getInstance().getExecutorService();
		List<CouponItemModel> first = page(1, 2);
		assertSame("requests share one thread pool", pool, HttpTaskPool.getInstance().getExecutorService());
		// Three pages at two per page, with one item on page 3, means five promotions. Page 2 must
		// start with a different promotion than page 1.
		assertEquals(3, HttpMsg.totalPage);
		assertEquals(2, first.size());
		assertEquals(1, page(3, 2).size());
		assertNotEquals(first.get(0).getProm_id(), page(2, 2).get(0).getProm_id());
	}

	@Test
	public void aRequestUnderAStaleSecretIsRefusedAndGetTokenRegistersAgain() throws Exception {
		String token = app.getUserModel().token;
		// A wrong secret makes the server refuse with result_code 1. Opening MyCoupon with
		// loginStatus set fetches a new token, and the next request then succeeds.
		app.getUserModel().secret = "not-the-secret";
		page(1, 2);
		assertEquals("1", HttpMsg.result_code);

		app.getUserModel().loginStatus = true;
		Robolectric.buildActivity(MyCouponActivity.class).setup();
		TestSupport.until(() -> !token.equals(app.getUserModel().token));
		assertTrue(page(1, 2).size() > 0);
		assertTrue(HttpMsg.result);
	}
}
