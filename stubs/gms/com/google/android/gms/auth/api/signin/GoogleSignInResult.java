// Stand-in for Google Play services' sign-in result (see stubs/ in the README).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

	private final GoogleSignInAccount signInAccount;

	public GoogleSignInResult(GoogleSignInAccount signInAccount) {
		this.signInAccount = signInAccount;
	}

	public GoogleSignInAccount getSignInAccount() {
		return signInAccount;
	}
}
