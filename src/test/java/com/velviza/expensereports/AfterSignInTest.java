/*
 * Checks what follows sign-in, driving each screen through Robolectric. Whichever button is tapped
 * on SyncActivity's sync prompt, VelvizaHomePage opens. The home page lists a user's report
 * summaries in the order the server returns them, and still lists them after the server stops. A
 * user with no reports gets an empty list and an emptied local report store. The tests use the
 * signInAs, await and standIn members they inherit from StandInTest.
 */
package com.velviza.expensereports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velviza.StandInTest;
import com.velviza.apputil.AppConstants;
import com.velviza.contentproviders.ListHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AfterSignInTest extends StandInTest {

	@Test
	public void eitherAnswerToTheSyncPromptOpensTheHomePage() {
		// A fresh SyncActivity is built for each button, so each click is checked against that
		// activity's own queue of started intents.
		for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
			AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Sync your contacts with Velviza Expenses?",
					((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
			prompt.getButton(button).performClick();
			// Running the main looper's pending work lets whatever the click posted start the next
			// activity before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(VelvizaHomePage.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private static ListView reports(VelvizaHomePage home) {
		// Assumes the home page sets a ListView directly as its content view; a wrapping layout
		// there would make this cast fail.
		return (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void theHomePageListsTheUsersReportsInTheServersOrder() throws Exception {
		signInAs("ann@acme.example", "ann-pass");
		final VelvizaHomePage home = Robolectric.buildActivity(VelvizaHomePage.class).setup().get();
		// The rows arrive after setup returns, so the test polls until there are three instead of
		// asserting at once.
		await(() -> reports(home).getCount() == 3);
		// Each item is the report number, two spaces, then the report name.
		assertEquals("ER-0001  Boston client visit", reports(home).getItemAtPosition(0));
		assertEquals("ER-0002  Team offsite", reports(home).getItemAtPosition(1));
		assertEquals("ER-0003  Conference travel", reports(home).getItemAtPosition(2));

		// With the server stopped, a new home page can still reach three rows only from what the
		// first load left in the local store.
		standIn.stop();
		final VelvizaHomePage offline = Robolectric.buildActivity(VelvizaHomePage.class).setup().get();
		await(() -> reports(offline).getCount() == 3);
	}

	@Test
	public void theHomePageOfAUserWithoutReportsListsNone() throws Exception {
		signInAs("dee@acme.example", "dee-pass");
		final Uri stored = ListHelper.getContentListUri(AppConstants.OBJECT_EXPENSE_REPORT);
		final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues earlier = new ContentValues();
		earlier.put(ListHelper.AppList.LIST_IDENTIFIER, VelvizaHomePage.LIST_ID);
		// A row stored under the home page's own list id before it opens stands for data left by
		// an earlier user.
		earlier.put(ListHelper.AppList.SUMMARY_DATA_JSON, "{\"name\":\"an earlier user's report\"}");
		resolver.insert(stored, earlier);
		VelvizaHomePage home = Robolectric.buildActivity(VelvizaHomePage.class).setup().get();
		// Passes once opening the page for dee, who has no reports, has deleted that row from the
		// store.
		await(() -> resolver.query(stored, null, null, null, null).getCount() == 0);
		// The pause and looper idle let any list update still pending reach the main thread, so
		// the zero count is final.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, reports(home).getCount());
	}
}
