package com.ge.s24;

import static com.ge.s24.PlaceInfoTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.ge.s24.util.Directory;
import com.ge.s24.util.PasswordEncrypter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web activities post the login and the module request; sent the same way, the portal stand-in accepts
 * them. Robolectric's WebView loads no page, so the test carries the requests and the redirect.
 */
@Config(shadows = WebModulesTest.PostRecordingWebView.class)
public class WebModulesTest extends PortalTestBase
{
	/**
	 * Records the WebView's POSTs.
	 */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView
	{
		static final List<String[]> posts = new ArrayList<String[]>();

		@Implementation
		protected void postUrl(String url, byte[] postData)
		{
			posts.add(new String[] { url, new String(postData, StandardCharsets.UTF_8) });
		}
	}

	@Before
	public void clearPosts()
	{
		PostRecordingWebView.posts.clear();
	}

	@Test
	public void eServicecardAndDeliveryTrackingPostRequestsThatThePortalAccepts() throws Exception
	{
		StartActivity start = PlaceInfoTest.start("am", "am");
		View view = DayOverviewTest.openMarket(start, "Demo Markt").getView();
		assertEquals(View.VISIBLE, view.findViewById(R.id.placeEservicecardButton).getVisibility());
		view.findViewById(R.id.placeEservicecardButton).performClick();
		Activity card = Robolectric.buildActivity(EServicecardActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		String page = open(card, "j_username=am&j_password=am", "m=eservicecard&id=8030&e=");
		assertTrue(page, page.contains("Demo Markt"));

		PostRecordingWebView.posts.clear();
		view.findViewById(R.id.placeInfoButton).performClick();
		idle();
		PlaceInfoTest.findButton(PlaceInfoTest.shown(start).getView(), start.getString(R.string.show_additional_information)).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		Activity tracking = Robolectric.buildActivity(PlaceDeliveryTrackingActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		page = open(tracking, "j_username=am&j_password=am", "m=placedeliverytracking&id=8041&e=");
		assertTrue(page, page.contains("Demo Markt"));
	}

	@Test
	public void onlinePortalModulesOpenAfterTheWebLoginAndADownloadLandsInTempDownloads() throws Exception
	{
		StartActivity start = PlaceInfoTest.start(DEMO_USER, DEMO_PASSWORD);
		int[] entries = { R.string.online_portal, R.string.online_placesearch, R.string.additional_income };
		String[][] modules = { { "", "Angemeldet: demo" }, { "&m=placeSearchApp", "placeSearchApp" },
				{ "&m=additionalIncomeApp", "additionalIncomeApp" } };
		Activity browser = null;
		for(int i = 0; i < entries.length; i++)
		{
			PostRecordingWebView.posts.clear();
			clickDrawerEntry(start, entries[i]);
			browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
			String page = open(browser, "j_username=demo&j_password=demo" + modules[i][0], null);
			assertTrue(page, page.contains(modules[i][1]));
		}
		// the action bar's "additional income" opens the app once
		Menu menu = shadowOf(start).getOptionsMenu();
		assertEquals(start.getString(R.string.additional_income), menu.findItem(0).getTitle().toString());
		menu.performIdentifierAction(0, 0);
		assertEquals("m=additionalIncomeApp", shadowOf(start).getNextStartedActivity().getStringExtra("urlParam"));
		assertNull(shadowOf(start).getNextStartedActivity());

		// the page offers a file: the WebView hands it to the activity's download
		String url = Application.getBaseURL() + "download/?file=documents/hinweise.txt";
		HttpURLConnection offer = (HttpURLConnection) new URL(url).openConnection();
		shadowOf((WebView) browser.findViewById(235243)).getDownloadListener().onDownloadStart(url, "",
				offer.getHeaderField("Content-Disposition"), offer.getContentType(), offer.getContentLengthLong());
		Intent viewer = null;
		for(int i = 0; i < 100 && viewer == null; i++)
		{
			Thread.sleep(50);
			idle();
			viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("content://com.ge.s24.provider/data/temp-downloads/hinweise.txt", viewer.getDataString());
		assertEquals(new String(offer.getInputStream().readAllBytes(), StandardCharsets.UTF_8),
				new String(Files.readAllBytes(new File(Directory.getTempDownload(), "hinweise.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aPasswordWithFormCharactersLogsInOnThePortal() throws Exception
	{
		addRow("users_global", 1001, "id", 14001L, "username", "zweit", "password", PasswordEncrypter.getSecurePassword("Sonne+Mond&1=%", "zweit"));
		addRow("users", 1101, "id", 14011L, "users_global_id", 14001L);
		StartActivity start = PlaceInfoTest.start("zweit", "Sonne+Mond&1=%");
		clickDrawerEntry(start, R.string.online_portal);
		Activity browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		String page = open(browser, "j_username=zweit&j_password=Sonne%2BMond%261%3D%25", null);
		assertTrue(page, page.contains("Angemeldet: zweit"));
	}

	/**
	 * Sends the activity's login POST to the stand-in, lets the WebView follow the redirect (which posts the module
	 * request, if any, with the session) and gives the page the stand-in answers.
	 */
	private static String open(Activity activity, String login, String module) throws IOException
	{
		WebView view = activity.findViewById(235243);
		List<String[]> posts = PostRecordingWebView.posts;
		assertEquals(Application.getBaseURL() + "j_spring_security_check", posts.get(0)[0]);
		assertEquals(login, posts.get(0)[1]);
		HttpURLConnection answer = send(posts.get(0)[0], posts.get(0)[1], null);
		assertEquals(302, answer.getResponseCode());
		String cookie = answer.getHeaderField("Set-Cookie").split(";")[0];
		String next = new URL(new URL(Application.getBaseURL()), answer.getHeaderField("Location")).toString();
		boolean overridden = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, next);
		if(module == null)
		{
			assertEquals(1, posts.size());
			answer = send(next, null, cookie);
		}
		else
		{
			assertTrue(next, overridden);
			assertEquals(Application.getBaseURL(), posts.get(1)[0]);
			assertTrue(posts.get(1)[1], posts.get(1)[1].startsWith(module));
			answer = send(posts.get(1)[0], posts.get(1)[1], cookie);
		}
		assertEquals(200, answer.getResponseCode());
		try(InputStream in = answer.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * A POST of the form body (GET without one), as the WebView sends it.
	 */
	private static HttpURLConnection send(String url, String body, String cookie) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		if(cookie != null)
			connection.setRequestProperty("Cookie", cookie);
		if(body != null)
		{
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try(OutputStream out = connection.getOutputStream())
			{
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		return connection;
	}
}
