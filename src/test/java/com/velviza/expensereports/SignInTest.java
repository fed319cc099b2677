/*
 * Drives the SignIn screen through Robolectric and checks where each path leads. Email and Google
 * sign-in reach SyncActivity and leave the session, firm id and user id in the USER_PREFERENCE
 * shared preferences. A user of several firms passes through FirmSelection. Bad input, wrong
 * passwords and a locked account show errors, and a stored session skips the form.
 * Forgot-password, sign-up and a user without a firm open web pages, and signing in as a different
 * user empties the local report store. Each test submits the form, then waits on awaitStarted or
 * alertMessage for the reply, which arrives asynchronously.
 */
package com.velviza.expensereports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velviza.StandInTest;
import com.velviza.apputil.AppConstants;
import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.contentproviders.ListHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends StandInTest {

	/**
	 * setup() takes the activity through create, start and resume, so its views and click
	 * listeners exist when it is returned.
	 */
	private SignIn signInScreen() {
		return Robolectric.buildActivity(SignIn.class).setup().get();
	}

	private void type(Activity screen, String email, String password) {
		((EditText) screen.findViewById(R.id.user_name)).setText(email);
		((EditText) screen.findViewById(R.id.password)).setText(password);
	}

	/** Types the email and password and taps Sign In. */
	private void submit(Activity screen, String email, String password) {
		type(screen, email, password);
		screen.findViewById(R.id.signin_action).performClick();
	}

	/**
	 * Polls with peek so that waiting does not use up the intent, then takes it off the queue so a
	 * later call sees the next one.
	 */
	private static Intent awaitStarted(final Activity from) throws InterruptedException {
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * getLatestDialog keeps returning the last dialog even after it closes, so tests call
	 * ShadowDialog.reset before a new submit to avoid reading an old message.
	 */
	private static String alertMessage() throws InterruptedException {
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private static SharedPreferences userPreference() {
		// Reads the same preference file the app writes, so the tests can check the stored session
		// and ids and can set or clear them.
		return RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREFERENCE", Context.MODE_PRIVATE);
	}

	@Test
	public void emailSignInKeepsTheSessionAndOpensTheSyncPrompt() throws Exception {
		SignIn screen = signInScreen();
		submit(screen, "ann@acme.example", "ann-pass");

		assertEquals(SyncActivity.class.getName(), awaitStarted(screen).getComponent().getClassName());
		// The session key must be both stored and equal to the one held in
		// VelvizaGlobalConfigData.
		assertFalse(userPreference().getString("VelvizaSession", "").isEmpty());
		assertEquals(VelvizaGlobalConfigData.getSessionKey(), userPreference().getString("VelvizaSession", ""));
		// 11 and 101 are ann's firm and user ids in the server's data; ann belongs to a single
		// firm, so no firm choice is shown.
		assertEquals("11", userPreference().getString("firmId", ""));
		assertEquals("101", userPreference().getString("userId", ""));
	}

	@Test
	public void theFormRefusesAnInvalidEmailOrAnEmptyPassword() throws Exception {
		SignIn screen = signInScreen();
		submit(screen, "ann@", "ann-pass");
		// "ann@" has no domain, so the email field gets an error and nothing is sent.
		assertEquals("Please enter a valid email.", ((EditText) screen.findViewById(R.id.user_name)).getError().toString());

		submit(screen, "ann@acme.example", "");
		assertEquals("Please enter the password.", ((EditText) screen.findViewById(R.id.password)).getError().toString());

		// Waiting and then idling gives a request that should not have gone out time to show a
		// dialog or start a screen; both null shows validation stopped the submission.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aWrongPasswordShowsTheHintAndRepeatedOnesLockTheAccount() throws Exception {
		SignIn screen = signInScreen();
		submit(screen, "dee@acme.example", "guess");
		assertEquals("Email or Password is incorrect.", alertMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(screen.findViewById(R.id.password).hasFocus());

		// With the first attempt this makes three wrong passwords in a row; on the server's login,
		// attempts one and two count 1 and 2 and answer code 100, the third reaches the limit of 3
		// and answers 105, locked.
		for (int attempt = 2; attempt <= 3; attempt++) {
			ShadowDialog.reset();
			submit(screen, "dee@acme.example", "guess" + attempt);
			alertMessage();
		}
		// alertMessage reads the dialog from the third attempt again, which is the lock message.
		assertEquals("Your account has been locked, please try after some time. ", alertMessage());

		ShadowDialog.reset();
		// Once an account is locked the server skips the password check, so even the right
		// password gets the lock reply and no screen opens.
		submit(screen, "dee@acme.example", "dee-pass");
		assertTrue(alertMessage().contains("locked"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aStoredSessionOpensTheHomePageWithoutTheForm() {
		// commit writes at once, so the session is already stored when SignIn is created.
		userPreference().edit().putString("VelvizaSession", "stored-key").putString("firmId", "11")
				.putString("userId", "101").commit();
		SignIn screen = signInScreen();

		// No user_name view means the form layout was never shown.
		assertNull(screen.findViewById(R.id.user_name));
		assertEquals("stored-key", VelvizaGlobalConfigData.getSessionKey());
		assertEquals(VelvizaHomePage.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aUserOfSeveralFirmsPicksOneAndIsSignedInToIt() throws Exception {
		SignIn screen = signInScreen();
		submit(screen, "bob@birch.example", "bob-pass");
		Intent firmChoice = awaitStarted(screen);
		assertEquals(FirmSelection.class.getName(), firmChoice.getComponent().getClassName());

		// FirmSelection is built from the intent SignIn started, so it gets whatever extras SignIn
		// put on it.
		FirmSelection firmScreen = Robolectric.buildActivity(FirmSelection.class, firmChoice).setup().get();
		ListView firms = (ListView) ((android.view.ViewGroup) firmScreen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Acme Travel", firms.getItemAtPosition(0));
		assertEquals("Birch Consulting", firms.getItemAtPosition(1));
		// Position 1 is Birch Consulting, whose ids for bob are firm 12 and user 102.
		firms.performItemClick(null, 1, 1);

		assertEquals(SyncActivity.class.getName(), awaitStarted(firmScreen).getComponent().getClassName());
		assertEquals("12", userPreference().getString("firmId", ""));
		assertEquals("102", userPreference().getString("userId", ""));

		// Posting three wrong passwords straight to the login endpoint locks bob, so signing in
		// again for the chosen firm gets the locked reply.
		for (int attempt = 1; attempt <= 3; attempt++) {
			post("https://api2.velviza.com/app/loginservlet?a=login", "emailId", "bob@birch.example", "password", "guess");
		}
		firms.performItemClick(null, 0, 0);
		assertTrue(alertMessage().contains("locked"));
	}

	@Test
	public void googleSignInExchangesTheCodeAndSignsInThatUser() throws Exception {
		SignIn screen = signInScreen();
		screen.findViewById(R.id.signin_with_google_action).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivity();
		// Only the component is compared: the intent must open the system account chooser for
		// Google accounts.
		assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null)
				.getComponent(), picker.getComponent());

		// The picked account's name and auth code go under the keys the app's Google sign-in
		// reads; code-ann belongs to ann, so the app signs in as user 101.
		Intent picked = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@acme.example")
				.putExtra(AccountManager.KEY_AUTHTOKEN, "code-ann");
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, picked);

		assertEquals(SyncActivity.class.getName(), awaitStarted(screen).getComponent().getClassName());
		assertEquals("101", userPreference().getString("userId", ""));
	}

	@Test
	public void forgotPasswordSignUpAndAUserWithoutAFirmOpenTheWebSite() throws Exception {
		SignIn screen = signInScreen();
		type(screen, "cy@solo.example", "cy-pass");
		screen.findViewById(R.id.forgot_password).performClick();
		Uri forgot = shadowOf(screen).getNextStartedActivity().getData();
		// The typed email goes into the URL encoded, with @ written as %40.
		assertEquals(AppConstants.APP_WEB_URL + "/forgot-password?emailId=cy%40solo.example", forgot.toString());

		screen.findViewById(R.id.btn_signup).performClick();
		assertEquals(AppConstants.APP_WEB_URL + "/signup", shadowOf(screen).getNextStartedActivity().getData().toString());

		// For cy, who has no firm, the login answers code 0 with a user id but no session key, so
		// the app opens the registration page instead of the sync prompt.
		submit(screen, "cy@solo.example", "cy-pass");
		Intent registration = awaitStarted(screen);
		assertEquals(Intent.ACTION_VIEW, registration.getAction());
		assertEquals("cy@solo.example", registration.getData().getQueryParameter("emailId"));
		assertEquals("PLAN_10", registration.getData().getQueryParameter("planCode"));
		// The password must not be carried in the registration URL.
		assertFalse(registration.getData().toString().contains("cy-pass"));
	}

	@Test
	public void signingInAsAnotherUserEmptiesTheLocalStore() throws Exception {
		SignIn first = signInScreen();
		submit(first, "ann@acme.example", "ann-pass");
		awaitStarted(first);
		ContentValues row = new ContentValues();
		// A row under the "show-all" list id marks whether the local store was emptied.
		row.put(ListHelper.AppList.LIST_IDENTIFIER, "show-all");
		Uri reports = ListHelper.getContentListUri(AppConstants.OBJECT_EXPENSE_REPORT);
		RuntimeEnvironment.getApplication().getContentResolver().insert(reports, row);

		// Only the session is removed, so the next SignIn shows the form again instead of jumping
		// to the home page.
		userPreference().edit().remove("VelvizaSession").commit();
		SignIn sameUser = signInScreen();
		submit(sameUser, "ann@acme.example", "ann-pass");
		awaitStarted(sameUser);
		// Signing in again as the same user keeps the row.
		assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().query(reports, null, null, null, null).getCount());

		userPreference().edit().remove("VelvizaSession").commit();
		SignIn otherUser = signInScreen();
		submit(otherUser, "dee@acme.example", "dee-pass");
		awaitStarted(otherUser);
		// Signing in as a different user removes it.
		assertEquals(0, RuntimeEnvironment.getApplication().getContentResolver().query(reports, null, null, null, null).getCount());
	}
}
