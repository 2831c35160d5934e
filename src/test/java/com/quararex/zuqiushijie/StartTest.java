/*
 * Checks the launcher path end to end: after Host.start the local config exists on the mounted SD
 * card and the game page is index.html there, with host type, center IP and cooperator in its
 * query.
 */
package com.quararex.zuqiushijie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRecorder.class)
public class StartTest {

	@Test
	public void launcherCopiesWebAppAndOpensTheGamePage() throws Exception {
		WebViewActivity game = Host.start();
		assertTrue(new File(Constants.localConfigFILEDIR).exists());
		assertEquals("file:///mnt/sdcard/hmms/web_app/index.html?host_type=android&center_ip=127.0.0.1&cooperator_id=2",
				Host.page());
	}
}
