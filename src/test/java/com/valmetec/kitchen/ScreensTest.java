/*
 * Drives each screen under Robolectric with the bundled recipe data. Each screen is built from the
 * Intent the previous screen started: next() takes the Intent that a tap or click produced, and
 * start() turns it into the following screen. The helpers items, tap, click and text read or act
 * on views by list position, button label or view id. chosen unwraps the chooser around share and
 * mail intents, and UpdatesTest reuses these helpers statically.
 */
package com.valmetec.kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The screens on the shipped database (start, browse, recipe detail, search, about and planning,
 * contact), each started as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	// Intro's update check and recipe fetchers run in onCreate, so that none of them outlives its
	// test.
	@Before
	public void runTasksInPlace() {
		// Makes each AsyncTask run its background work synchronously on the thread that executes
		// it instead of on a pool thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start and resume until it is visible, so its
		// views and menu are ready for the helpers.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent next(Activity from, Class<?> expected) {
		// Removes the oldest started Intent not yet read, so several next() calls read launches in
		// the order they happened; with none left the Intent is null and the test fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static List<String> items(Activity screen) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			items.add((String) list.getAdapter().getItem(i));
		return items;
	}

	static void tap(Activity screen, String item) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		int position = items(screen).indexOf(item);
		// The position doubles as the row id, which the list's click listener receives alongside
		// it.
		list.performItemClick(null, position, position);
	}

	static void click(Activity screen, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// Matching ignores case and accepts any view whose text contains the label, so several
		// views can match. The loop clicks the first Button that has a click listener and does
		// nothing if none has one, which makes the following next() fail.
		screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (view instanceof Button && view.performClick())
				return;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static Intent chosen(Activity from, String action) {
		// Share and mail go out wrapped in an ACTION_CHOOSER Intent, and the Intent to check is
		// its EXTRA_INTENT.
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, intent.getAction());
		return intent;
	}

	@Test
	public void introShowsItsPageAndOpensTheScreens() {
		Intro intro = start(Intro.class, new Intent(Intent.ACTION_MAIN));
		assertEquals("Kitchen For All", intro.getTitle());
		assertTrue(text(intro, R.id.formattedtext).startsWith("Welcome to the kitchen"));
		assertTrue(((ImageView) intro.findViewById(R.id.intro_img)).getDrawable() != null);
		// Each click or menu item starts one screen and the following next() consumes it, so the
		// pairs stay in step.
		click(intro, "Categories");
		next(intro, ListCategories.class);
		click(intro, "Search");
		next(intro, SearchPage.class);
		shadowOf(intro).clickMenuItem(R.id.menu_search);
		next(intro, SearchPage.class);
		shadowOf(intro).clickMenuItem(R.id.menu_categories);
		next(intro, ListCategories.class);
		shadowOf(intro).clickMenuItem(R.id.menu_planning);
		next(intro, Planning.class);
		shadowOf(intro).clickMenuItem(R.id.menu_about);
		next(intro, About.class);
	}

	@Test
	public void browseCategoriesToTamilRecipe() {
		ListCategories categories = start(ListCategories.class, new Intent());
		assertEquals(Arrays.asList("சாத வகைகள்", "Curries", "Rice", "Sweets"), items(categories));
		tap(categories, "Rice");
		// Starting from the Intent that ListCategories built checks that its extras are enough for
		// ListRecipes.
		ListRecipes rice = start(ListRecipes.class, next(categories, ListRecipes.class));
		assertEquals("Rice", rice.getTitle());
		assertEquals(Arrays.asList("Lemon Rice", "Tomato Rice"), items(rice));

		// The categories screen is still alive after the first tap, so it can be tapped again for
		// the Tamil category.
		tap(categories, "சாத வகைகள்");
		ListRecipes tamil = start(ListRecipes.class, next(categories, ListRecipes.class));
		assertEquals(Arrays.asList("எலுமிச்சை சாதம்", "தயிர் சாதம்"), items(tamil));
		tap(tamil, "தயிர் சாதம்");
		RecipeDetail detail = start(RecipeDetail.class, next(tamil, RecipeDetail.class));
		assertEquals("தயிர் சாதம்", detail.getTitle());
		assertTrue(text(detail, R.id.recipeDetail).contains("தேவையானவை:\n\n- அரிசி 1 கப்\n- தயிர் 2 கப்"));
		assertTrue(text(detail, R.id.recipeDetail).contains("செய்முறை:\nசாதத்தை மசிக்கவும்."));
	}

	@Test
	public void recipeDetailShowsSharesAndListsItsCategory() {
		ListRecipes rice = start(ListRecipes.class,
				new Intent().putExtra("catName", "Rice").putExtra("catID", "1"));
		tap(rice, "Lemon Rice");
		RecipeDetail detail = start(RecipeDetail.class, next(rice, RecipeDetail.class));
		String shown = text(detail, R.id.recipeDetail);
		assertTrue(shown, shown.contains("Ingredients:\n\n- 1 cup rice\n- 1 lemon\n- 1 tsp mustard seeds\n- Salt"));
		assertTrue(shown, shown.contains("Method:\nCook the rice and let it cool.\nFry the mustard seeds"));
		assertTrue(shown, shown.contains("Notes:\nBest eaten the same day."));

		shadowOf(detail).clickMenuItem(R.id.menu_share);
		Intent share = chosen(detail, Intent.ACTION_SEND);
		assertEquals("text/plain", share.getType());
		assertEquals("Kitchen4All > Rice > Lemon Rice", share.getStringExtra(Intent.EXTRA_SUBJECT));
		String sent = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(sent, sent.contains("Ingredients:\n\n- 1 cup rice\n- 1 lemon"));
		// The shared text carries no angle brackets, so no HTML tags from the shown recipe reach
		// the message.
		assertFalse(sent, sent.contains("<"));

		click(detail, "More in this category");
		ListRecipes again = start(ListRecipes.class, next(detail, ListRecipes.class));
		assertEquals(Arrays.asList("Lemon Rice", "Tomato Rice"), items(again));
	}

	@Test
	public void searchListsHitsAndReturnsWithDialogWhenNoneMatch() {
		SearchPage page = start(SearchPage.class, new Intent());
		((EditText) page.findViewById(R.id.search_text)).setText(" curry ");
		click(page, "Search");
		SearchResult result = start(SearchResult.class, next(page, SearchResult.class));
		assertEquals(Arrays.asList("Dal Curry", "Potato Curry"), items(result));
		tap(result, "Potato Curry");
		RecipeDetail detail = start(RecipeDetail.class, next(result, RecipeDetail.class));
		assertEquals("Potato Curry", detail.getTitle());
		click(detail, "More in this category");
		assertEquals(Arrays.asList("Dal Curry", "Potato Curry"),
				items(start(ListRecipes.class, next(detail, ListRecipes.class))));

		// With no hit, SearchResult starts SearchPage with searchWasBlank set to Yes, and that
		// SearchPage shows the No recipe found dialog.
		SearchResult none = start(SearchResult.class, new Intent().putExtra("searchText", "pizza"));
		Intent back = next(none, SearchPage.class);
		assertEquals("Yes", back.getStringExtra("searchWasBlank"));
		start(SearchPage.class, back);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("No recipe found", shadowOf(dialog).getTitle());
	}

	@Test
	public void aboutAndPlanningShowTheirPages() {
		About about = start(About.class, new Intent());
		assertEquals("About this Application", about.getTitle());
		assertTrue(text(about, R.id.aboutDetail).startsWith("About this application\n\nHome recipes in English and தமிழ்"));
		Planning planning = start(Planning.class, new Intent());
		assertTrue(text(planning, R.id.planningDetail).contains("Plan the week's meals on Sunday"));
	}

	@Test
	public void everyScreenOpensTheFeedbackMail() {
		Intro intro = start(Intro.class, new Intent(Intent.ACTION_MAIN));
		click(intro, "Contact");
		assertEquals("feedback@kitchen.example", chosen(intro, Intent.ACTION_SENDTO).getData().getSchemeSpecificPart());
		// Every screen is built up front, and each menu click below starts one chooser, which
		// chosen() reads before the next click.
		Activity[] screens = { intro, start(ListCategories.class, new Intent()),
				start(ListRecipes.class, new Intent().putExtra("catName", "Rice").putExtra("catID", "1")),
				start(RecipeDetail.class, new Intent().putExtra("catName", "Rice")
						.putExtra("recipeName", "Lemon Rice").putExtra("recipeID", "1")),
				start(SearchPage.class, new Intent()), start(SearchResult.class, new Intent().putExtra("searchText", "rice")),
				start(About.class, new Intent()), start(Planning.class, new Intent()) };
		for (Activity screen : screens) {
			shadowOf(screen).clickMenuItem(R.id.menu_contact);
			assertEquals("mailto", chosen(screen, Intent.ACTION_SENDTO).getData().getScheme());
		}
	}

	@Test
	public void cleanHtmlTurnsStarsAndNumbersIntoLines() {
		// CleanHTML is called on an activity built with new and never created, so these checks
		// cover only its string handling.
		RecipeDetail detail = new RecipeDetail();
		// Each star starts a line written as a <br> followed by a dash, and a leading star gives
		// the same result as none: "*Rice*Salt" and "Rice*Salt" both become two bullet lines.
		assertEquals("<br>- Rice<br>- Salt", detail.CleanHTML("*Rice*Salt"));
		assertEquals("<br>- Rice<br>- Salt", detail.CleanHTML("Rice*Salt"));
		// A trailing star leaves a trailing <br>.
		assertEquals("<br>- Rice<br>- Salt<br>", detail.CleanHTML("Rice*Salt*"));
		// The "1. " and "2. " prefixes are dropped and the newline becomes <br>, and the next
		// check shows outer spaces trimmed.
		assertEquals("Boil.<br>Serve.", detail.CleanHTML("1. Boil.\n2. Serve."));
		assertEquals("Plain text", detail.CleanHTML(" Plain text "));
	}
}
