/*
 * Shows the pay client download dialog and its base dialog on a bare Robolectric activity and
 * presses their buttons. Views are found by resource name through ResourceUtil on the dialog's own
 * context, and clicks go through performClick so the real listeners run. The checks cover the
 * dialog texts, the browser intent the OK button starts, and that either button dismisses the
 * dialog.
 */
package com.nornetia.gameplus.sdk.lite.api.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.nornetia.gameplus.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayDownloadDialogTest {

	private static String text(Dialog d, String id) {
		return ((TextView) d.findViewById(ResourceUtil.getId(d.getContext(), id))).getText().toString();
	}

	private static void click(Dialog d, String id) {
		d.findViewById(ResourceUtil.getId(d.getContext(), id)).performClick();
	}

	@Test
	public void offersThePayClientDownload() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The dialog takes a style resource looked up by name, here the share dialog style.
		PayDownloadDialog d = new PayDownloadDialog(game, ResourceUtil.getStyleId(game, "gl_dialog_share"));
		d.show();
		assertEquals("您还没有安装支付客户端，是否现在下载？", text(d, "gl_txt_share_content"));
		assertEquals("确定", text(d, "gl_btn_ok"));
		click(d, "gl_btn_ok");
		// OK starts an ACTION_VIEW intent for the download page and dismisses the dialog.
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://203.0.113.10/", browser.getDataString());
		assertFalse(d.isShowing());

		// A second dialog checks the cancel path: it dismisses and leaves the game's queue of
		// started activities empty.
		d = new PayDownloadDialog(game, ResourceUtil.getStyleId(game, "gl_dialog_share"));
		d.show();
		click(d, "gl_btn_cancel");
		assertFalse(d.isShowing());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void baseDialogShowsItsCancelTextAndClosesOnEitherButton() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		BaseDialog d = new BaseDialog(game);
		d.setCancelText("以后再说");
		d.show();
		// With no content set the message view is empty, and the cancel button shows the text
		// given to setCancelText.
		assertEquals("", text(d, "gl_txt_share_content"));
		assertEquals("以后再说", ((Button) d.findViewById(ResourceUtil.getId(game, "gl_btn_cancel"))).getText().toString());
		click(d, "gl_btn_cancel");
		assertFalse(d.isShowing());

		d = new BaseDialog(game);
		d.show();
		// With no cancel text set the default label shows, and OK dismisses the dialog just as
		// cancel does.
		assertEquals("取消", text(d, "gl_btn_cancel"));
		click(d, "gl_btn_ok");
		assertFalse(d.isShowing());
	}
}
