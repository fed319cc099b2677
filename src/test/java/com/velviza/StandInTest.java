package com.velviza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.dbhelper.DBHelper;
import com.velviza.expensereports.data.DefaultConstants;
import com.velviza.httpmanager.ConnectionList;
import com.velviza.httpmanager.HTTPHandler;
import com.velviza.httpmanager.HttpRequest;
import com.velviza.httpmanager.HttpRequestType;
import com.velviza.httpmanager.VelvizaNameValuePair;
import com.velviza.stub.ApiStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh API stand-in, with the app's singletons as a new process has
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	protected ApiStandIn standIn;

	@Before
	public void startStandIn() throws Exception {
		standIn = ApiStandIn.start();
	}

	@After
	public void stopStandIn() throws Exception {
		standIn.stop();
		VelvizaGlobalConfigData.sessionKey = null;
		for (Class<?> singleton : new Class<?>[]{DBHelper.class, DefaultConstants.class}) {
			for (java.lang.reflect.Field field : singleton.getDeclaredFields()) {
				if (field.getType() == singleton) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/** Runs the main looper until condition holds, for at most five seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int tries = 0; tries < 500 && !condition.getAsBoolean(); tries++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Posts name/value pairs to url as the app does, and returns the reply's body. */
	public static JSONObject post(String url, String... namesAndValues) throws Exception {
		HttpRequest request = new HttpRequest();
		request.setUrl(url);
		request.setParam(params(namesAndValues));
		request.setHttpRequestType(HttpRequestType.POST);
		Bundle bundle = HTTPHandler.execute(request);
		return new JSONObject(bundle.getString("response"));
	}

	/** The request parameters name1, value1, name2, value2, ... */
	public static ConnectionList params(String... namesAndValues) {
		ConnectionList params = new ConnectionList();
		for (int index = 0; index < namesAndValues.length; index += 2) {
			params.add(new VelvizaNameValuePair(namesAndValues[index], namesAndValues[index + 1]));
		}
		return params;
	}

	/** Signs in as the server's user, as a login reply does, and returns the session key. */
	public static String signInAs(String email, String password) throws Exception {
		JSONObject reply = post("https://api2.velviza.com/app/loginservlet?a=login", "emailId", email, "password", password);
		VelvizaGlobalConfigData.sessionKey = reply.getJSONObject("responseObject").getString("authenticationKey");
		return VelvizaGlobalConfigData.sessionKey;
	}
}
