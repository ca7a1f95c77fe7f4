/*
 * Runs Intro against the recipe data site over HTTPS and checks what its background work leaves
 * behind. That covers the APK offer dialog and its download Intent, the two update notifications,
 * and categories and recipes added, changed or removed in the database. It also checks that an
 * unreachable site, a broken update file or a version not above the installed one changes nothing
 * and offers nothing.
 */
package com.valmetec.kitchen;

import static com.valmetec.kitchen.ScreensTest.items;
import static com.valmetec.kitchen.ScreensTest.next;
import static com.valmetec.kitchen.ScreensTest.start;
import static com.valmetec.kitchen.ScreensTest.tap;
import static com.valmetec.kitchen.ScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Update check and recipe updates: Intro against the data site's stand-in (stubs/site), served over
 * HTTPS.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

	@Before
	public void runTasksInPlace() {
		// Same synchronous executor as ScreensTest, so Intro's tasks do their network work within
		// the test that starts Intro.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void introOffersTheNewerApkAndAppliesTheRecipeUpdates() {
		Intro intro = start(Intro.class, new Intent(Intent.ACTION_MAIN));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(R.drawable.ic_action_about, shadowOf(dialog).getIconId());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's click handling run, which starts the download
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://www.kitchen-data.example/apk/Kitchen4All.apk", download.getDataString());

		NotificationManager notifications = (NotificationManager) intro.getSystemService(Context.NOTIFICATION_SERVICE);
		// The two notifications are looked up by Intro's own id constants, one for categories and
		// one for recipes.
		assertEquals("Recipe categories updated", shadowOf(notifications).getNotification(Intro.categoryNotificationID)
				.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Recipes updated", shadowOf(notifications).getNotification(Intro.recipeNotificationID)
				.extras.getString(Notification.EXTRA_TITLE));

		ListCategories categories = start(ListCategories.class, new Intent());
		// The added Tamil sweets category now comes first in the list.
		assertEquals("இனிப்பு வகைகள்", items(categories).get(0));
		tap(categories, "இனிப்பு வகைகள்");
		ListRecipes sweets = start(ListRecipes.class, next(categories, ListRecipes.class));
		assertEquals(Arrays.asList("பால் பாயசம்", "ரவா லட்டு"), items(sweets));
		tap(sweets, "பால் பாயசம்");
		RecipeDetail added = start(RecipeDetail.class, next(sweets, RecipeDetail.class));
		assertTrue(text(added, R.id.recipeDetail).contains("தேவையானவை:\n\n- பால் 1 லிட்டர்"));

		tap(categories, "சாத வகைகள்");
		ListRecipes rice = start(ListRecipes.class, next(categories, ListRecipes.class));
		// Only one rice recipe remains, so the update removed the other, and the one left shows
		// its changed text.
		assertEquals(Arrays.asList("எலுமிச்சை சாதம்"), items(rice));
		tap(rice, "எலுமிச்சை சாதம்");
		String updated = text(start(RecipeDetail.class, next(rice, RecipeDetail.class)), R.id.recipeDetail);
		assertTrue(updated, updated.contains("- கடுகு 1 தேக்கரண்டி"));
		assertTrue(updated, updated.contains("குறிப்பு:\nபுதிய முறை. சூடாக பரிமாறவும்."));
	}

	@Test
	public void introStartsWithoutOfferOrUpdatesWhenTheSiteIsDown() {
		// The site is reached through a proxy that is not there.
		System.setProperty("https.proxyHost", "127.0.0.1");
		// With this proxy each HTTPS fetch fails, so the update check returns null and the
		// fetchers change nothing. finally clears both properties so later tests in this JVM reach
		// the site again.
		System.setProperty("https.proxyPort", "1");
		try {
			Intro intro = start(Intro.class, new Intent(Intent.ACTION_MAIN));
			assertEquals("Kitchen For All", intro.getTitle());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			NotificationManager notifications = (NotificationManager) intro.getSystemService(Context.NOTIFICATION_SERVICE);
			assertEquals(0, shadowOf(notifications).getAllNotifications().size());
			// The four shipped categories are still there.
			assertEquals(4, items(start(ListCategories.class, new Intent())).size());
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	// An update file that breaks off, or has an entry lacking a field, is not applied at all.
	@Test
	public void aBrokenOrIncompleteUpdateIsNotApplied() {
		Context context = RuntimeEnvironment.getApplication();
		// Each fetcher is subclassed to return literal XML instead of reading the URL. The
		// category file's second entry has no intro, and the recipe file stops in the middle of
		// its second entry.
		new CategoryListFetcher(context, 1.0f) {
			@Override
			public InputStream getInputStream(URL url) {
				return xml("<categories><category><id>7</id><name>A</name><intro>B</intro><action>add</action></category>"
						+ "<category><id>8</id><name>C</name><action>add</action></category></categories>");
			}
		}.execute();
		new RecipeListFetcher(context, CategoryListFetcher.baseXMLURL, 1.0f) {
			@Override
			public InputStream getInputStream(URL url) {
				return xml("<recipes><recipe><id>9</id><category_id>1</category_id><name>N</name><intro/><ingredients/>"
						+ "<method/><notes/><action>add</action></recipe><recipe><id>10</id><category_id>1</category_id>");
			}
		}.execute();
		DataAdapter db = new DataAdapter(context).open();
		// Still four categories, so even the complete first category was not added.
		assertEquals(4, db.getCategories().getCount());
		// Likewise the complete first recipe was not stored.
		assertEquals(0, db.getRecipeByID("5009").getCount());
		db.close();
	}

	static InputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void noOfferUnlessTheSiteHasANewerVersion() {
		Intro intro = start(Intro.class, new Intent(Intent.ACTION_MAIN));
		// Clears the dialog that Intro's own update check showed, so the assertions below see only
		// dialogs shown by this checker.
		ShadowAlertDialog.reset();
		// Empty URLs are enough because onPostExecute never reads versionUrl, and apkUrl is only
		// used on a button click.
		UpdateChecker checker = new UpdateChecker(intro, "", "", R.drawable.ic_action_about);
		// Direct calls skip the network. 1.0 is not above the installed version and null means
		// nothing was read, so neither shows a dialog, while 1.01 does.
		checker.onPostExecute(1.0f);
		checker.onPostExecute(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		checker.onPostExecute(1.01f);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
