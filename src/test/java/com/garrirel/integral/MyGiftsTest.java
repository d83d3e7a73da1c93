/*
 * Drives the gift ticket screens for a logged-in member through this package's Steps helpers. It
 * waits on ticket codes to tell the unused and used tabs apart, opens a used ticket's detail, and
 * reads its code image back. It also checks that a late reply for a tab already left is not shown,
 * and that the benefits link does nothing while the ticket never loaded.
 */
package com.garrirel.integral;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.model.MyGiftModel;
import com.garrirel.smartymall.R;
import com.garrirel.ui.MyGiftExchangeActivity;
import com.garrirel.ui.MyGiftInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My gifts: the unused and used tabs, and a gift ticket's detail with its code. */
@RunWith(RobolectricTestRunner.class)
public class MyGiftsTest {

	private UIApplication app;

	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		MallServer server = MallServer.shared();
		server.pointAppAt(app);
		// Every test here needs a member, so the login runs before each one.
		TestSupport.login(app, server, "13800138000");
	}

	@Test
	public void theTabsListUnusedAndUsedTicketsAndATicketShowsItsCode() throws Exception {
		MyGiftExchangeActivity gifts = Steps.start(MyGiftExchangeActivity.class, new Intent(app, MyGiftExchangeActivity.class));
		ListView list = Steps.list(gifts, R.id.gifi_list);
		TestSupport.until(() -> Steps.rows(list, MyGiftModel.class, MyGiftModel::getTicket_code).contains("880000000004"));

		gifts.findViewById(R.id.btn_history).performClick();
		// The used tab must hold the used ticket and not the unused one, which shows the list was
		// replaced, not added to.
		TestSupport.until(() -> Steps.rows(list, MyGiftModel.class, MyGiftModel::getTicket_code).contains("880000000101"));
		List<String> used = Steps.rows(list, MyGiftModel.class, MyGiftModel::getTicket_code);
		assertFalse(used.contains("880000000004"));
		int at = used.indexOf("880000000101");
		// A used ticket's row button reads "已领取".
		assertEquals("已领取", Steps.text(list.getAdapter().getView(at, null, list), R.id.tv_gift_btn));

		list.performItemClick(null, at, 0);
		MyGiftInfoActivity info = TestSupport.started(gifts, MyGiftInfoActivity.class);
		TestSupport.until(() -> TestSupport.text(info, R.id.gift_name_txt).equals("星光影城电影票"));
		assertEquals("星光影城", TestSupport.text(info, R.id.txt_shop_name));
		assertEquals("880000000101", TestSupport.text(info, R.id.ticketno));
		// The code image must decode to the ticket number shown above it.
		assertEquals("880000000101", Steps.decode((ImageView) info.findViewById(R.id.gift_code_iv)));
		// After a tap on the small code, the main image must still carry the same ticket number.
		info.findViewById(R.id.img_code_small).performClick();
		assertEquals("880000000101", Steps.decode((ImageView) info.findViewById(R.id.gift_code_iv)));
	}

	@Test
	public void switchingTabsBeforeTheReplyShowsOnlyTheNewTabsTickets() throws Exception {
		MyGiftExchangeActivity gifts = Steps.start(MyGiftExchangeActivity.class, new Intent(app, MyGiftExchangeActivity.class));
		ListView list = Steps.list(gifts, R.id.gifi_list);
		TestSupport.until(() -> Steps.rows(list, MyGiftModel.class, MyGiftModel::getTicket_code).contains("880000000004"));

		// The second click comes before the used tab's reply has arrived.
		gifts.findViewById(R.id.btn_history).performClick();
		gifts.findViewById(R.id.btn_gift).performClick();
		TestSupport.until(() -> Steps.rows(list, MyGiftModel.class, MyGiftModel::getTicket_code).contains("880000000004"));
		// Half a second more gives the used tab's reply time to land, and none of its tickets may
		// then show in the unused list.
		TestSupport.idle(500);
		assertFalse(Steps.rows(list, MyGiftModel.class, MyGiftModel::getTicket_code).contains("880000000101"));
	}

	@Test
	public void benefitsDoNothingWhileTheTicketIsNotShown() throws Exception {
		// With the server down the detail request fails, so no ticket is shown.
		TestSupport.serverDown(app);
		MyGiftInfoActivity info = Steps.start(MyGiftInfoActivity.class, new Intent(app, MyGiftInfoActivity.class)
				.putExtra("couponCode", "G4001").putExtra("channelCode", "1003").putExtra("ticketno", "880000000004"));
		TestSupport.idle(500);
		// The benefits link must not start any screen while no ticket has loaded.
		info.findViewById(R.id.integral_info).performClick();
		assertNull(shadowOf(info).getNextStartedActivity());
	}
}
