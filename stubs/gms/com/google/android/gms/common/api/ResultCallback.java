// Stand-in for Google Play services' result callback (see stubs/ in the README).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

	void onResult(R result);
}
