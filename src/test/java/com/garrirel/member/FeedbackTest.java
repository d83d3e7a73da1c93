/*
 * Tests the feedback screen, reached by logging in a known mobile and pressing the feedback row on
 * the "my" tab. Whether a submission was sent is judged from the server's console. sent() counts
 * the log lines that name the save-feedback endpoint, so a test can compare the count taken before
 * a click with the count after it.
 */
package com.garrirel.member;

import android.widget.EditText;

import com.garrirel.MallServer;
import com.garrirel.TestSupport;
import com.garrirel.UIApplication;
import com.garrirel.smartymall.R;
import com.garrirel.ui.FeedbackActivity;
import com.garrirel.ui.MyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	private MallServer server;

	private FeedbackActivity feedback;

	@Before
	public void setUp() throws Exception {
		UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
		server = MallServer.shared();
		server.pointAppAt(app);
		TestSupport.login(app, server, "13800138000");
		Member.<MyActivity>tab(R.id.main_tab_three).findViewById(R.id.rl_feed_back).performClick();
		feedback = Member.started(FeedbackActivity.class);
	}

	private long sent() {
		return server.console().stream().filter(l -> l.contains("/feedback/saveFeedback")).count();
	}

	@Test
	public void aTextIsSentAndThanked() throws Exception {
		((EditText) feedback.findViewById(R.id.content_txt)).setText("停车场的指示牌不够清楚");
		feedback.findViewById(R.id.tv_brand_number).performClick();
		// A non-empty text is sent, and the server's thank-you is shown in a dialog whose confirm
		// button closes the screen.
		assertEquals("感谢您的反馈", Member.confirm());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void anEmptyTextIsNotSent() throws Exception {
		long before = sent();
		feedback.findViewById(R.id.tv_brand_number).performClick();
		// The sleep and an until whose condition already holds give any request that was started
		// time to reach the server log before the counts are compared.
		Thread.sleep(500);
		TestSupport.until(() -> true);
		assertEquals(before, sent());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(feedback.isFinishing());
	}
}
