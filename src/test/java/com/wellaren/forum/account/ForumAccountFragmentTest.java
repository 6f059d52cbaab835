/*
 * Exercises the forum account screen end to end against a local ForumServer fed from a forum.data
 * file. Each test writes a config variant, optionally stores credentials, starts MainActivity on
 * the forum module, settles the looper, then reads the account and forum cards row by row. serve
 * must run before show, so the fragment's first load reaches the new server, and each test's last
 * server is stopped after it. The helpers read only visible text, so the assertions compare what a
 * user would see.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ccna.security.answers.R;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.Screens;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import forum.ForumServer;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest
{
	/**
	 * Robolectric's application for this test. Its managers hold the forum account, credentials
	 * and session that the tests read and change.
	 */
	private final ApplicationContext appContext = (ApplicationContext) RuntimeEnvironment.getApplication();
	/**
	 * Replaced by each serve call; tests that serve twice stop the first server themselves.
	 */
	private ForumServer server;
	private AppCompatActivity activity;
	private ForumAccountFragment fragment;

	/**
	 * Starts the forum stand-in on the app data's port, its config flags set as given ("flag|value").
	 */
	private void serve(String... flags) throws Exception
	{
		String data = new String(Files.readAllBytes(Paths.get("stubs/forum/forum.data")), "UTF-8");
		for (String flag : flags)
		{
			// Each flag replaces the single value character of one config line. For example,
			// "guestSearch|1" turns config|guestSearch|0 into config|guestSearch|1, and a name
			// missing from the data changes nothing.
			data = data.replaceAll("config\\|" + flag.split("\\|")[0] + "\\|.", "config|" + flag);
		}
		// Each call gets a fresh temp folder, so variants never share files, and the avatar is
		// copied beside the data.
		Path folder = Files.createTempDirectory("forum");
		Files.copy(Paths.get("stubs/forum/avatar.png"), folder.resolve("avatar.png"));
		// Files.write returns the path it wrote, and the server gets that path together with port
		// 8765.
		server = new ForumServer(8765, Files.write(folder.resolve("forum.data"), data.getBytes("UTF-8")));
		// The app fetches a forum's config once: a new config reaches it as at a new start.
		appContext.forumManager.getForumAccount(3).config = null;
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/**
	 * Starts the app and picks the forum module, as a user does.
	 */
	private void show()
	{
		activity = Robolectric.setupActivity(MainActivity.class);
		((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 2, 2);
		// Runs the drawer's fragment transaction now, so the fragment is found at once while its
		// load still runs in the background.
		activity.getSupportFragmentManager().executePendingTransactions();
		fragment = (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/**
	 * Stores credentials for forum account 3 before show, so the fragment's first load signs in
	 * with them.
	 */
	private void signedIn(String userName, String password)
	{
		ForumAccount account = appContext.forumManager.getForumAccount(3);
		appContext.credentialStore.setUserName(account, userName);
		appContext.credentialStore.setPassword(account, password);
	}

	/**
	 * Returns the card's visible texts in tree order. The first is the card header, such as
	 * Account, Forum or the user name.
	 */
	private List<String> rows(int card)
	{
		return Screens.texts(activity.findViewById(card), new ArrayList<String>());
	}

	/**
	 * Matches a row by the exact text of its row_label among the card's direct children and clicks
	 * the whole row. No match fails the test.
	 */
	private void click(int card, String label)
	{
		ViewGroup cardView = (ViewGroup) activity.findViewById(card);
		for (int i = 0; i < cardView.getChildCount(); i++)
		{
			TextView labelView = (TextView) cardView.getChildAt(i).findViewById(R.id.row_label);
			if (labelView != null && labelView.getText().toString().equals(label))
			{
				cardView.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("No row " + label);
	}

	private String avatar()
	{
		SimpleDraweeView avatar = (SimpleDraweeView) activity.findViewById(R.id.card_header_ico);
		// The controller's text is expected to contain the image URI it loads, which the tests
		// search for.
		return ((PipelineDraweeController) avatar.getController()).toString();
	}

	/**
	 * The screen that a row or search opened, its extras and what it lists once loaded.
	 */
	private List<String> opened(Class<?> screen, String... extras)
	{
		// The intent is taken from the application's shadow and used up, so each click is paired
		// with exactly one opened call.
		Intent intent = shadowOf(appContext).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Every screen must carry module id 3, and a missing extra reads as 0 and fails.
		assertEquals(3, intent.getLongExtra("ARG_MODULE_ID", 0));
		for (int i = 0; i < extras.length; i += 2)
		{
			// Extras come in key/value pairs compared as text, so "1" matches a long 1 as well as
			// a string.
			assertEquals(extras[i + 1], String.valueOf(intent.getExtras().get(extras[i])));
		}
		// The opened screen is built for real with that intent and settled, so its list has
		// loaded.
		Activity list = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
		Screens.settle();
		return Screens.texts(list.getWindow().getDecorView(), new ArrayList<String>());
	}

	private Menu menu()
	{
		// A fresh menu filled only by onCreateOptionsMenu, so visibility set there is what the
		// tests see.
		Menu menu = new MenuBuilder(activity);
		fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
		return menu;
	}

	@Test
	public void loadShowsProgressThenBothCardsInTheThemesLayout() throws Exception
	{
		serve();
		// The theme is set before show, so the screen is built with the dark colours.
		appContext.themeManager.theme.PrimaryBgColor = "DARK";
		show();
		// Checked before any settle: while the first load runs, only the progress view shows.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.card_forum).getVisibility());
		Screens.settle();
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		assertTrue(activity.findViewById(R.id.card_account).isShown() && activity.findViewById(R.id.card_forum).isShown());
		TextView label = (TextView) activity.findViewById(R.id.row_label);
		// The first row_label found must use the dark theme's title colour.
		assertEquals(activity.getResources().getColor(R.color.theme_dark_title), label.getCurrentTextColor());
	}

	@Test
	public void accountCardHasGuestRowsOrTheSignedInUsersRows() throws Exception
	{
		serve();
		show();
		Screens.settle();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), rows(R.id.card_account));
		// A guest gets the bundled default avatar, named by its resource id.
		assertTrue(avatar().contains("res:/" + R.drawable.default_avatar_light));
		stopServer();

		// With conversations off, the signed-in card drops Conversations. The sign-up flag has no
		// row to hide for a signed-in user.
		serve("signUpEnabled|0", "conversationsEnabled|0");
		signedIn("alice", "alice123");
		show();
		Screens.settle();
		assertEquals(Arrays.asList("alice", "Messages", "Profile", "Sign out"), rows(R.id.card_account));
		assertTrue(avatar().contains("http://localhost:8765/avatar/1.png"));
		SimpleDraweeView avatar = (SimpleDraweeView) activity.findViewById(R.id.card_header_ico);
		// The avatar is fetched asynchronously, so up to ten more settles are allowed before the
		// image must be present.
		for (int i = 0; i < 10 && !avatar.getHierarchy().hasImage(); i++)
		{
			Screens.settle();
		}
		assertTrue(avatar.getHierarchy().hasImage());
	}

	/**
	 * Clicks the row, checks that its form starts for the request code, and builds the form.
	 */
	private Activity form(String row, int requestCode, Class<? extends Activity> screen)
	{
		click(R.id.card_account, row);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// In these tests, Sign in starts with request code 3 and Sign up with 7.
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	private void submit(Activity form, String userName, String password)
	{
		((EditText) form.findViewById(R.id.user_name)).setText(userName);
		((EditText) form.findViewById(R.id.password)).setText(password);
		form.findViewById(R.id.submit).performClick();
		// Settles so the form's request to the server finishes before its outcome is read.
		Screens.settle();
	}

	@Test
	public void signInRefusesAWrongPasswordAndAcceptsTheRightOne() throws Exception
	{
		serve();
		show();
		Screens.settle();
		Activity signIn = form("Sign in", 3, ForumSignInActivity.class);
		submit(signIn, "alice", "wrong");
		// A refused sign-in shows this message and keeps the form open.
		assertEquals("Wrong name or password", ((TextView) signIn.findViewById(R.id.message)).getText().toString());
		assertFalse(signIn.isFinishing());

		submit(signIn, "alice", "alice123");
		assertTrue(signIn.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("alice123", appContext.credentialStore.getPassword(appContext.forumManager.getForumAccount(3)));
		// Robolectric does not deliver results by itself. The host is handed RESULT_OK for the
		// form's intent, then reloads and shows the signed-in rows.
		shadowOf(activity).receiveResult(signIn.getIntent(), Activity.RESULT_OK, null);
		Screens.settle();
		// With the default config, Conversations appears, unlike in the variant with conversations
		// off.
		assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), rows(R.id.card_account));
	}

	@Test
	public void signUpMakesAnAccountAndSignsIn() throws Exception
	{
		serve();
		show();
		Screens.settle();
		Activity signUp = form("Sign up", 7, ForumSignUpActivity.class);
		submit(signUp, "carol", "carol123");
		assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
		shadowOf(activity).receiveResult(signUp.getIntent(), Activity.RESULT_OK, null);
		Screens.settle();
		// A new account signs straight in, so its name heads the card.
		assertEquals("carol", rows(R.id.card_account).get(0));
	}

	@Test
	public void rowsOpenTheirScreensListingTheForumsAnswers() throws Exception
	{
		serve();
		signedIn("alice", "alice123");
		show();
		Screens.settle();
		// Each click is read by opened right after, which checks the screen and what it lists once
		// loaded.
		click(R.id.card_account, "Messages");
		assertTrue(opened(ForumMessageActivity.class).contains("bob — Lab files for chapter 4"));
		click(R.id.card_account, "Conversations");
		assertTrue(opened(ForumConversationActivity.class).contains("Study group on Friday — bob"));
		click(R.id.card_account, "Profile");
		// Profile is opened for the signed-in user's id and name.
		assertTrue(opened(ForumProfileActivity.class, "ARG_USER_ID", "1", "ARG_USER_NAME", "alice").contains("Topics — 2"));
		click(R.id.card_forum, "People");
		assertTrue(opened(ForumPeopleActivity.class).containsAll(Arrays.asList("alice", "bob")));
		click(R.id.card_forum, "Statistics");
		assertTrue(opened(ForumStatisticsActivity.class).contains("Members — 2"));
		assertTrue(Robolectric.setupActivity(ForumSettingsActivity.class).getTitle().toString().equals("Settings"));
	}

	@Test
	public void signOutAsksAndOnYesDropsTheUserCredentialsAndSession() throws Exception
	{
		serve();
		signedIn("alice", "alice123");
		show();
		Screens.settle();
		ForumAccount account = appContext.forumManager.getForumAccount(3);
		click(R.id.card_account, "Sign out");
		// Choosing No keeps both the user and the stored name.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("alice", account.user.userName);
		assertEquals("alice", appContext.credentialStore.getUserName(account));

		// The session is saved before sign-out so that it can be replayed afterwards.
		String session = appContext.forumManager.currentSession;
		click(R.id.card_account, "Sign out");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sign out of this forum?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertNull(account.user);
		assertNull(appContext.credentialStore.getUserName(account));
		assertNull(appContext.credentialStore.getPassword(account));
		assertNull(appContext.forumManager.currentSession);
		// Putting the old session back and loading the user must fail with IOException. This shows
		// the server ended the session too, not just the app.
		appContext.forumManager.currentSession = session;
		try
		{
			appContext.forumManager.loadUser(3);
			throw new AssertionError("The server kept the session");
		}
		catch (java.io.IOException expected)
		{
		}
	}

	@Test
	public void signOutInAnotherHostActivityDropsTheUserToo() throws Exception
	{
		serve();
		signedIn("alice", "alice123");
		// A bare AppCompatActivity hosts the fragment, given module id 3 through arguments, so
		// sign-out must work without MainActivity.
		activity = Robolectric.setupActivity(AppCompatActivity.class);
		fragment = new ForumAccountFragment();
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", 3);
		fragment.setArguments(arguments);
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
		Screens.settle();
		click(R.id.card_account, "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertNull(appContext.forumManager.getForumAccount(3).user);
		assertNull(appContext.credentialStore.getUserName(appContext.forumManager.getForumAccount(3)));
	}

	@Test
	public void peopleShowWhereTheConfigLetsTheUserSeeMembers() throws Exception
	{
		// People shows only when the member list isn't hidden and guests may view members.
		// Statistics shows in every case.
		String[][] cases = { { "hideMemberList|0", "guestViewMembers|1" }, { "hideMemberList|1", "guestViewMembers|1" },
				{ "hideMemberList|0", "guestViewMembers|0" } };
		boolean[] shown = { true, false, false };
		for (int i = 0; i < cases.length; i++)
		{
			// Each round serves its own config, which serve also resets in the app, and then stops
			// that server.
			serve(cases[i]);
			show();
			Screens.settle();
			assertEquals(shown[i], rows(R.id.card_forum).contains("People"));
			assertTrue(rows(R.id.card_forum).contains("Statistics"));
			stopServer();
		}
		serve("guestViewMembers|0");
		signedIn("bob", "bob123");
		show();
		Screens.settle();
		// A signed-in member sees People even where guests can't, and the rows come in exactly
		// this order.
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), rows(R.id.card_forum));
	}

	@Test
	public void refreshStartsNoSecondLoadWhileOneRuns() throws Exception
	{
		serve();
		show();
		Screens.settle();
		// Reads the fragment's private loadTask field by name, so renaming the field breaks this
		// test.
		java.lang.reflect.Field loadTask = ForumAccountFragment.class.getDeclaredField("loadTask");
		loadTask.setAccessible(true);
		Menu menu = menu();
		fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
		Object running = loadTask.get(fragment);
		fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
		// A second refresh while the first load runs keeps the same task object.
		assertSame(running, loadTask.get(fragment));
		Screens.settle();
		fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
		// Once that load has ended, refresh starts a new task.
		assertNotSame(running, loadTask.get(fragment));
	}

	@Test
	public void searchShowsForSignedInUsersOrWhereGuestsMaySearchAndOpensTheResults() throws Exception
	{
		serve("guestSearch|0");
		show();
		Screens.settle();
		// A guest gets no search where guestSearch is 0.
		assertFalse(menu().findItem(R.id.menu_search).isVisible());
		stopServer();

		serve("guestSearch|1");
		show();
		Screens.settle();
		Menu menu = menu();
		assertTrue(menu.findItem(R.id.menu_search).isVisible());
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
		((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("lab", true);
		List<String> results = opened(ForumSearchActivity.class, "ARG_SEARCH_QUERY", "lab");
		assertTrue(results.contains("Zone-based firewall lab — alice"));
		assertFalse(results.contains("Which port does SSH use? — alice"));
		stopServer();

		serve("guestSearch|0");
		signedIn("bob", "bob123");
		show();
		Screens.settle();
		// A signed-in user sees search even with guest search off.
		assertTrue(menu().findItem(R.id.menu_search).isVisible());
	}
}
