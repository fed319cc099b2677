// Stand-in for Google Play services' signed-in account (see stubs/ in the README).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

	private final String email;

	private final String serverAuthCode;

	public GoogleSignInAccount(String email, String serverAuthCode) {
		this.email = email;
		this.serverAuthCode = serverAuthCode;
	}

	public String getEmail() {
		return email;
	}

	public String getServerAuthCode() {
		return serverAuthCode;
	}
}
