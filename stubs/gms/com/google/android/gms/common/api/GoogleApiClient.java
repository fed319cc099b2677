// Stand-in for Google Play services' API client (see stubs/ in the README): it connects to
// nothing, so no connection ever fails.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult connectionResult);
	}

	public static class Builder {

		public Builder(Context context) {
		}

		public Builder enableAutoManage(Context activity, OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(String api, GoogleSignInOptions options) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
