/*
 * Tests the update path against StubServer. Starting MainActivity checks the version, and a newer
 * one raises the update dialog and shows the person-centre version label. The dialog's download
 * button starts UpdateService, which saves the apk or toasts a failure. The helpers are used in
 * order: main() starts the activity, then download() waits for the dialog, presses it and returns
 * the captured service intent, which each test runs itself through Robolectric.buildService. Tests
 * that call StubServer.stop() call start() again in a finally block, so later tests see a working
 * server.
 */
package com.sd.soundapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.sd.common.Tools;
import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.update.UpdateService;
import com.sd.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

public class UpdateTest extends AppHarness {
	/** The newest version the server stand-in reports. */
	private static Properties version() throws Exception {
		Properties p = new Properties();
		// Reads the same stubs/version.properties that StubServer.load() reads, so the expected
		// name and size follow that file rather than fixed numbers.
		try (FileReader r = new FileReader("stubs/version.properties")) {
			p.load(r);
		}
		return p;
	}

	private static MainActivity main() {
		return start(MainActivity.class, new Intent().putExtra("tab", 0));
	}

	/** The update dialog shown, else null. */
	private static AlertDialog dialog() {
		// Picks the dialog whose title equals R.string.update_title, so any other dialog that is
		// shown is skipped.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (context().getString(R.string.update_title).equals(shadowOf(d).getTitle().toString()))
				return (AlertDialog) d;
		return null;
	}

	/** Waits for the update dialog, clicks its download button and returns the service intent it started. */
	private static Intent download() {
		waitFor(() -> dialog() != null);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click's work run before the started service is read from
		// the application's shadow.
		shadowOf(Looper.getMainLooper()).idle();
		Intent svc = shadowOf(RecycleApplication.getInstance()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), svc.getComponent().getClassName());
		// Set here, before any test builds UpdateService from the returned intent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return svc;
	}

	@Test
	public void aNewerVersionShowsTheLabelAndTheDialogWhoseButtonDownloadsTheApk() throws Exception {
		MainActivity main = main();
		loginSeller();
		Intent svc = download();
		// The dialog's message must name the version from version.properties with a leading v.
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("v" + version().getProperty("versionName")));
		click(main, R.id.main_page_tab_personcenter);
		assertEquals(View.VISIBLE, main.findViewById(R.id.recycle_personcenter_version_tv).getVisibility());
		assertEquals("v" + version().getProperty("versionName"), text(main, R.id.recycle_personcenter_version_tv));

		File apk = new File(Tools.getSDPath(), "soundApp/soundApp.apk");
		// The test then polls for the completion toast rather than asserting at once, so the apk
		// length is checked only after the service reports completion.
		Robolectric.buildService(UpdateService.class, svc).create().startCommand(0, 1);
		waitFor(() -> "最新apk下载完成,点击安装。".equals(toast()));
		// The saved file must be exactly apkSize bytes, which is the length of the apk that
		// StubServer.load() generates.
		assertEquals(Long.parseLong(version().getProperty("apkSize")), apk.length());
	}

	@Test
	public void theDownloadFailingIsToldWhenTheServerIsDown() {
		main();
		Intent svc = download();
		StubServer.stop();
		try {
			Robolectric.buildService(UpdateService.class, svc).create().startCommand(0, 1);
			waitFor(() -> ShadowToast.showedToast("apk下载失败,请重新下载"));
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void aDownloadWhoseConnectionDropsPartwayIsToldAsFailed() throws Exception {
		main();
		Intent svc = download();
		// A server that announces 5000 bytes, sends 1000 and drops the connection (127.* goes around the proxy).
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket s = ss.accept()) {
					// Reads the request before answering, so the client has finished sending it
					// when the truncated reply arrives.
					s.getInputStream().read(new byte[4096]);
					OutputStream o = s.getOutputStream();
					o.write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n".getBytes());
					o.write(new byte[1000]);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
			// Replaces the download URL carried in the intent, so the service fetches from this
			// local socket instead of StubServer.
			svc.putExtra("updateApkPath", "http://127.0.0.1:" + ss.getLocalPort() + "/soundApp.apk");
			Robolectric.buildService(UpdateService.class, svc).create().startCommand(0, 1);
			// Waits for either toast, so a wrongly reported success ends the wait and fails the
			// next assertion instead of timing out.
			waitFor(() -> ShadowToast.showedToast("apk下载失败,请重新下载") || ShadowToast.showedToast("最新apk下载完成,点击安装。"));
			assertTrue(ShadowToast.showedToast("apk下载失败,请重新下载"));
		}
	}

	@Test
	public void aServiceRestartedWithoutItsIntentDoesNothing() {
		// Built without an intent, as when the system restarts a service. A null intent must post
		// no notification.
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		service.onStartCommand(null, 0, 1);
		assertEquals(0, shadowOf(context().getSystemService(android.app.NotificationManager.class)).size());
	}

	@Test
	public void noDialogNorLabelWhenTheVersionCheckFails() {
		// Stopped before MainActivity starts, so its version check fails and shows the
		// data_update_faile toast.
		StubServer.stop();
		try {
			MainActivity main = main();
			String fail = context().getString(R.string.data_update_faile);
			waitFor(() -> ShadowToast.showedToast(fail));
			click(main, R.id.main_page_tab_personcenter);
			assertNull(dialog());
			assertEquals(View.GONE, main.findViewById(R.id.recycle_personcenter_version_tv).getVisibility());
			click(main, R.id.personcenter_software_update);
			// With no newer version known, the manual update entry gives the up-to-date toast,
			// whose expected text ends in a space.
			assertTrue(ShadowToast.showedToast("已是最新版本 "));
		} finally {
			StubServer.start();
		}
	}
}
