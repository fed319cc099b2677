// Stand-in for Google Play services' sign-in entry point (com.google.android.gms), which is not
// served here: a plain replacement with only the members the app calls. The account picker is the
// device's own; the picked account comes back in the result intent.
package com.google.android.gms.auth.api;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class Auth {

	public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";

	public static final SignInApi GoogleSignInApi = new SignInApi();

	public static final class SignInApi {

		/**
		 * Nothing is held here to revoke: the callback hears success at once.
		 */
		public PendingStatus revokeAccess(GoogleApiClient client) {
			return new PendingStatus();
		}

		/**
		 * The device's account picker, for Google accounts.
		 */
		public Intent getSignInIntent(GoogleApiClient client) {
			return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
		}

		/**
		 * Reads the picked account: its name under AccountManager.KEY_ACCOUNT_NAME and the server
		 * auth code under AccountManager.KEY_AUTHTOKEN.
		 */
		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			return new GoogleSignInResult(email == null ? null
					: new GoogleSignInAccount(email, data.getStringExtra(AccountManager.KEY_AUTHTOKEN)));
		}
	}

	public static final class PendingStatus {

		public void setResultCallback(ResultCallback<Status> callback) {
			callback.onResult(new Status(0));
		}
	}
}
