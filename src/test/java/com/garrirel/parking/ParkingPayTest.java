package com.garrirel.parking;

import android.content.Intent;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.model.ParhingRecordInfoModel;
import com.garrirel.smartymall.R;
import com.garrirel.smartymall.wxapi.WXPayEntryActivity;
import com.garrirel.ui.MyCarActivity;
import com.garrirel.ui.ParkingOrderPayActivity;
import com.garrirel.ui.ParkingPayActivity;
import com.garrirel.ui.WebViewActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.garrirel.TestSupport.started;
import static com.garrirel.TestSupport.text;
import static com.garrirel.parking.Parking.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The seeded member's car 粤A12345 has been parked 2h15m: fee 15, gold card discount 5, up to 5
 * yuan of points. The steps run in order on the shared server: a payment begun and not completed,
 * then that record paid from My car.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ParkingPayTest {

	private UIApplication app;
	private MallServer server;

	/**
	 * Each test logs in the seeded member before it runs.
	 */
	@Before
	public void setUp() throws Exception {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		server = MallServer.shared();
		server.pointAppAt(app);
		TestSupport.login(app, server, "13800138000");
	}

	@Test
	public void a_myCarShowsTheBillAndPaysWithDiscountAndPoints_cancelledInWeChat() throws Exception {
		MyCarActivity car = Parking.myCar();
		// The 2h15m stay shows 2 in the hours field. The fee field shows the full 15.0, before any
		// discount.
		assertEquals("2", text(car, R.id.time_tv_hour));
		assertEquals("15.0", text(car, R.id.tv_freeMoney));
		car.findViewById(R.id.tv_parking).performClick();
		Intent rule = shadowOf(car).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), rule.getComponent().getClassName());
		assertEquals(server.url() + "/smartMall/carFeeRule/carParkingRule", rule.getStringExtra("url"));

		// On the pay screen, 15 minus the gold card's 5 leaves 10.0. Switching points on spends
		// 500 points for 5 more, leaving 5.0.
		car.findViewById(R.id.tv_car_pay).performClick();
		final ParkingPayActivity pay = started(car, ParkingPayActivity.class);
		TestSupport.until(() -> text(pay, R.id.money_pay).length() > 0);
		assertEquals("5.0元", text(pay, R.id.member_promotion));
		assertEquals("可用500积分抵 ¥5.0", text(pay, R.id.usable_deduction));
		assertEquals("10.0", text(pay, R.id.money_pay));
		pay.findViewById(R.id.sb_login_switch).performClick();
		assertEquals("5.0", text(pay, R.id.money_pay));

		// Queues a user-cancel reply, so the pay screen finishes and the result screen shows the
		// cancelled text while the record stays unpaid.
		WXAPIFactory.answerNextPay(BaseResp.ErrCode.ERR_USER_CANCEL);
		pay.findViewById(R.id.immediate_pay).performClick();
		TestSupport.until(pay::isFinishing);
		assertEquals("支付已取消", text(started(pay, WXPayEntryActivity.class), R.id.tv_pay_result));
	}

	@Test
	public void b_theUnsettledRecordOpensFromMyCar_failedInWeChat() throws Exception {
		// Because a_ never completed, My car now hands over the open record: 15.0 fee, 5.0 of
		// points and 5.0 to pay.
		final ParkingOrderPayActivity order = orderPay();
		assertEquals("¥ 15.0", text(order, R.id.o_tv_pay_dddd));
		assertEquals("¥ 5.0", text(order, R.id.tv_integral_o));
		assertEquals("¥ 5.0", text(order, R.id.tv_pay_o));
		// No reply is queued here, and the result screen must show the failed text.
		order.findViewById(R.id.immediate_pay).performClick();
		TestSupport.until(order::isFinishing);
		assertEquals("支付失败", text(started(order, WXPayEntryActivity.class), R.id.tv_pay_result));
	}

	@Test
	public void c_paidInWeChatCountsOnceTheServerHearsFromWeChat() throws Exception {
		final ParkingOrderPayActivity order = orderPay();
		// The record is read from the intent before paying, so its record number can go into the
		// server notice below.
		ParhingRecordInfoModel record = (ParhingRecordInfoModel) order.getIntent().getSerializableExtra("ParhingRecordInfoModel");
		WXAPIFactory.answerNextPay(BaseResp.ErrCode.ERR_OK);
		order.findViewById(R.id.immediate_pay).performClick();
		TestSupport.until(order::isFinishing);
		assertEquals("支付成功", text(started(order, WXPayEntryActivity.class), R.id.tv_pay_result));
		// Even after WeChat's success reply the record is still open, because orderPay asserts
		// again that My car hands it over.
		orderPay();

		// Only after the server gets SUCCESS for this record number does My car show 0.0 due and
		// hide the pay button.
		server.standIn("/stand-in/wx/notify", "{\"out_trade_no\":\"" + record.getRecord_no() + "\",\"result_code\":\"SUCCESS\"}");
		MyCarActivity car = Parking.myCar();
		assertEquals("0.0", text(car, R.id.tv_freeMoney));
		assertFalse(shown(car, R.id.tv_car_pay));
	}

	@Test
	public void d_nothingDueGoesStraightToThePaidResult() throws Exception {
		// 粤B6688M has nothing due, so the pay screen shows 0.0 and confirm_the_payment. Paying
		// then goes straight to the success result with the 15-minute leaving tip.
		Intent intent = new Intent(app, ParkingPayActivity.class).putExtra("plate_no", "粤B6688M");
		final ParkingPayActivity pay = Robolectric.buildActivity(ParkingPayActivity.class, intent).setup().get();
		TestSupport.until(() -> text(pay, R.id.money_pay).length() > 0);
		assertEquals("0.0", text(pay, R.id.money_pay));
		assertTrue(shown(pay, R.id.confirm_the_payment));
		pay.findViewById(R.id.immediate_pay).performClick();
		TestSupport.until(pay::isFinishing);
		WXPayEntryActivity result = started(pay, WXPayEntryActivity.class);
		assertEquals("支付成功", text(result, R.id.tv_pay_result));
		assertEquals("请在15分钟内离场", text(result, R.id.tv_pay_tips));
	}

	@Test
	public void e_payTappedAfterTheBillFailedToLoadDoesNothing() throws Exception {
		// With the server down, neither pay screen loads its bill. After the communication-failed
		// toast, a tap on pay must leave each screen open.
		TestSupport.serverDown(app);
		final ParkingOrderPayActivity order = Robolectric.buildActivity(ParkingOrderPayActivity.class, record(15, 5, 5)).setup().get();
		TestSupport.until(() -> order.getString(R.string.msg_communication_failed).equals(ShadowToast.getTextOfLatestToast()));
		order.findViewById(R.id.immediate_pay).performClick();
		assertFalse(order.isFinishing());

		// Resets the toasts so the second wait sees the pay screen's own toast, not the one left
		// by the order screen.
		ShadowToast.reset();
		Intent intent = new Intent(app, ParkingPayActivity.class).putExtra("plate_no", "粤A12345");
		final ParkingPayActivity pay = Robolectric.buildActivity(ParkingPayActivity.class, intent).setup().get();
		TestSupport.until(() -> pay.getString(R.string.msg_communication_failed).equals(ShadowToast.getTextOfLatestToast()));
		pay.findViewById(R.id.immediate_pay).performClick();
		assertFalse(pay.isFinishing());
	}

	@Test
	public void f_aRecordWithChargesInDimesShowsTheExactAmountToPay() throws Exception {
		// 12.3 minus 2.1 minus 0.1 must show as exactly ¥ 10.1, with no remainder from doing the
		// sums in doubles.
		final ParkingOrderPayActivity order = Robolectric.buildActivity(ParkingOrderPayActivity.class, record(12.3, 2.1, 0.1)).setup().get();
		TestSupport.until(() -> text(order, R.id.tv_pay_o).length() > 0);
		assertEquals("¥ 10.1", text(order, R.id.tv_pay_o));
	}

	/** An unsettled record of the seeded car, as My car hands it over. */
	private Intent record(double fee, double discount, double deduction) {
		// Only the plate and the three amounts are set. The record goes under the
		// ParhingRecordInfoModel key, the same key c_ reads back from the order screen's intent.
		ParhingRecordInfoModel record = new ParhingRecordInfoModel();
		record.setPlate_no("粤A12345");
		record.setParking_fee(fee);
		record.setMember_discount(discount);
		record.setIntegral_deduction(deduction);
		return new Intent(app, ParkingOrderPayActivity.class).putExtra("ParhingRecordInfoModel", record);
	}

	/** My car finds the unsettled record and hands it to the order payment screen. */
	private ParkingOrderPayActivity orderPay() throws Exception {
		// My car finishes itself when it finds an open record, which is asserted here. The order
		// screen is then awaited until its amount to pay is filled.
		final MyCarActivity car = Parking.myCar();
		assertTrue(car.isFinishing());
		final ParkingOrderPayActivity order = started(car, ParkingOrderPayActivity.class);
		TestSupport.until(() -> text(order, R.id.tv_pay_o).length() > 0);
		return order;
	}
}
