/*
 * Sign-in screen that either resumes a stored session straight to the splash screen or shows a
 * form for email/password or Google sign-in, then posts the credentials to the login servlet and
 * routes on the server's reply. The form path and the Google path both end in login(Context, ...),
 * which keeps emailId, password and accessToken in fields so later steps can resend them. The
 * Google path runs revokeAccess, the Google sign-in intent, onActivityResult and then
 * getAccessToken, whose reply returns through onHttpResponse tagged "getAccessToken" and calls
 * login again with the token. onHttpResponse tells the two replies apart by their reference name.
 */
package com.velviza.expensereports;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviza.apputil.AlertDialogUtil;
import com.velviza.apputil.AppCommonUtil;
import com.velviza.apputil.AppUtil;
import com.velviza.apputil.MessageLogger;
import com.velviza.apputil.OnAlertResponse;
import com.velviza.apputil.OnHttpResponse;
import com.velviza.apputil.PageNavigation;
import com.velviza.apputil.ProgressOverlay;
import com.velviza.apputil.Validation;
import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.expensereports.data.DefaultConstants;
import com.velviza.httpmanager.VelvizaNameValuePair;
import com.velviza.httpmanager.ConnectionList;
import com.velviza.httpmanager.HTTPHandlerAsync;
import com.velviza.httpmanager.HttpRequest;
import com.velviza.httpmanager.HttpRequestType;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows to enter the credentials to sign in to the velviza site.
 */
public class SignIn extends AppCompatActivity implements OnHttpResponse, OnAlertResponse,
		GoogleApiClient.OnConnectionFailedListener {

	private EditText etUserName;

	/**
	 * signUp is set only by the four-argument login overload; this screen's own sign-in click
	 * passes null there.
	 */
	private Button signIn, signUp;

	private EditText passwordText;

	private TextView forgotPassword;

	/**
	 * Reassigned by login to the caller's context, so dialogs and navigation in onHttpResponse use
	 * the context that started the last login.
	 */
	private Context context;
	
	/**
	 * Kept from the last login so firm selection and the Google token callback can resend the same
	 * credentials.
	 */
	private String emailId, password;
	
	private DefaultConstants defaultConstants;
	
	private AppCommonUtil commonUtil;

	private GoogleApiClient googleApiClient;

	/**
	 * Google access token from the last exchange, or null for password sign-in; it is forwarded to
	 * firm selection.
	 */
	private String accessToken;

	/**
	 * Ties startActivityForResult in revokeAccess to the check in onActivityResult.
	 */
	private static final int GOOGLE_REQUEST_CODE = 9001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setRequestedOrientation(getResources().getInteger(R.integer.orientation));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		VelvizaGlobalConfigData.getVelvizaGlobalConfigDataInstance();
		defaultConstants = DefaultConstants.getDefaultConstantsInstance();
		commonUtil = new AppCommonUtil(this);
		context = this;
		// Stored values are trimmed, so entries made only of whitespace count as missing.
		SharedPreferences preferences = getSharedPreferences("USER_PREFERENCE", MODE_PRIVATE);
		String sessionKey = preferences.getString("VelvizaSession", "").trim();
		String firmId = preferences.getString("firmId", "").trim();
		String userId = preferences.getString("userId", "").trim();
		MessageLogger.getLoggerInstance().log("", "", "");
		// Built before the branch, so the client exists on both paths; enableAutoManage ties its
		// connection to this activity's lifecycle.
		createGoogleApiClient();
		// Resuming needs all three of session key, firm id and user id to be non-blank; if any is
		// blank the form is shown.
		if(!"".equals(sessionKey) && !"".equals(firmId) && !"".equals(userId)) {
			VelvizaGlobalConfigData.sessionKey = sessionKey;
			defaultConstants.setFirmId(firmId);
			defaultConstants.setUserId(userId);
			// No layout is set on this path, so the view fields stay null; later methods
			// null-check them for this reason.
			PageNavigation.showSplash(context, false, false);
		}
		else {
			setContentView(R.layout.sign_in);
			initPage();
		}
	}

	/**
	 * Initialize all the UI components.
	 */
	public void initPage() {
		
		etUserName = findViewById(R.id.user_name);
		signIn = findViewById(R.id.signin_action);
		final LinearLayout llaySignIn = findViewById(R.id.llay_signin);
		final Button signInWithGoogle = findViewById(R.id.signin_with_google_action);
		final Button btnSignupTab = findViewById(R.id.btn_signup);
		forgotPassword = findViewById(R.id.forgot_password);

		passwordText = findViewById(R.id.password);
		passwordText.setText("");
		final String login = getResources().getString(R.string.sign_in);
		AppAnalyticsUtil.setAnalytics(login);

		llaySignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(llaySignIn.getWindowToken(), 0);
			}
		});

		// The sign-up button is null-checked because the layout may not contain it.
		if(btnSignupTab != null) {
			btnSignupTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					passwordText.setText("");
					PageNavigation.showPlanSelection(SignIn.this);
				}
			});
		}

		signInWithGoogle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Google sign-in intent is started only from the revoke callback, not here.
				revokeAccess();
			}
		});

		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled to block repeat taps while the next screen opens; onResume enables it
				// again.
				forgotPassword.setEnabled(false);
				String emailId = etUserName.getText().toString().trim();
				passwordText.setText("");
				PageNavigation.showForgetPassword(context, emailId);
			}
		});

		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Validation validateField = new Validation(context);
				emailId = etUserName.getText().toString().trim();
				password = passwordText.getText().toString().trim();
				// Both checks must pass; on success the sign-in goes out with no sign-up button,
				// so signUp becomes null.
				if (validateField.isValidEmail(emailId, etUserName, "Please enter a valid email.")
						&& validateField.isValidPassword(password, passwordText)) {
					login(emailId, password, context, null);
				}
				else {
					// On failed validation the button is made clickable again after a 500 ms delay
					// and the password is cleared.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							signIn.setClickable(true);
						}
					}, 500);
					passwordText.setText(null);
				}
			}
		});

		passwordText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key release acts like tapping sign-in; returning false lets the key
				// event continue to default handling.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
					signIn.performClick();
				}
				return false;
			}
		});
	}

	@Override
	public void onStop() {

		// Null-checked because the form views are never looked up when a stored session was
		// resumed.
		if(passwordText != null) {
			passwordText.setText("");
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {

		if(passwordText != null) {
			passwordText.setText("");
		}
		super.onDestroy();
	}

	/**
	 * Authenticates entered credentials.
	 *
	 * @param context - To Manage page navigation.
	 * @param emailId - Entered email id.
	 * @param password - Entered password.
	 * @param accessToken - Google access token, or null.
	 * @param firmId - Selected firm id, or null.
	 */
	public void login(Context context, String emailId, String password, String accessToken, String firmId) {
		this.context = context;
		this.emailId = emailId;
		this.password = password;
		this.accessToken = accessToken;
		// A fresh helper bound to the given context, so a caller from another screen gets one
		// bound to its own context.
		commonUtil = new AppCommonUtil(context);
		// The query asks the server to generate a mobile session key for the expenses app.
		String url = "loginservlet?a=login&isExpire=false&generateSessionkey=true&app=expenses&sessionType=mobile";
		ConnectionList params = new ConnectionList();
		params.add(new VelvizaNameValuePair("emailId", emailId));
		params.add(new VelvizaNameValuePair("password", password));

		// Optional fields are sent only when non-null: the Google path adds googleAccessToken,
		// firm selection can add firmId.
		if(accessToken != null) {
			params.add(new VelvizaNameValuePair("googleAccessToken", accessToken));
		}

		if(firmId != null) {
			params.add(new VelvizaNameValuePair("firmId", firmId));
		}

		// The reply comes back to onHttpResponse with reference name "login".
		commonUtil.callApiWithoutSession(context, url, params, this, "post", "login", false);
	}

	/**
	 * Authenticates entered credentials.
	 *
	 * @param emailId - Entered email id.
	 * @param password - Entered password.
	 * @param context - To Manage page navigation.
	 * @param signUp - Refers to button click whether it is from signup button.
	 */
	public void login(String emailId, String password, Context context, Button signUp) {
		// Remembered so onHttpResponse can make that button clickable again when the reply
		// arrives.
		this.signUp = signUp;
		login(context, emailId, password, null, null);
	}

	/**
	 * Exchanges the Google server auth code for an access token.
	 */
	public void getAccessToken(String accessCode) {
		// Posts the one-time server auth code to Google's OAuth token endpoint with grant_type
		// authorization_code; the JSON reply returns to onHttpResponse tagged "getAccessToken".
		String url = "https://accounts.google.com/o/oauth2/token";
		ConnectionList params = new ConnectionList();
		params.add(new VelvizaNameValuePair("code", accessCode));
		params.add(new VelvizaNameValuePair("client_id", "YOUR_GOOGLE_CLIENT_ID"));
		params.add(new VelvizaNameValuePair("client_secret", "YOUR_GOOGLE_CLIENT_SECRET"));
		params.add(new VelvizaNameValuePair("redirect_uri", ""));
		params.add(new VelvizaNameValuePair("grant_type", "authorization_code"));
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.setContext(context);
		httpRequest.setUrl(url);
		httpRequest.setParam(params);
		httpRequest.setHttpRequestType(HttpRequestType.POST);
		httpRequest.setCallBack(this);
		httpRequest.setCallBackReferenceName("getAccessToken");
		HTTPHandlerAsync httpHandler = new HTTPHandlerAsync();
		httpHandler.execute(httpRequest);
	}

	@Override
	public void onHttpResponse(String responseString, String fromObject) throws JSONException {
		// Buttons are re-enabled before any parsing, so they stay usable even if parsing throws or
		// the response is null.
		if(signIn != null) {
			signIn.setClickable(true);
		}

		if(signUp != null) {
			signUp.setClickable(true);
		}

		if(responseString != null) {
			if("login".equals(fromObject)) {
                // The org.json getters throw JSONException when responseCode, responseObject or
                // firmList is absent, and the exception propagates to the caller.
                JSONObject responseStringToJson = new JSONObject(responseString);
                String responseCode = responseStringToJson.getString("responseCode");
                JSONObject responseData = responseStringToJson.getJSONObject("responseObject");
                JSONArray firmListData = responseData.getJSONArray("firmList");
				String sessionKey;
				// A missing authenticationKey is treated as an empty session key, which the later
				// branches test.
				if (responseData.has("authenticationKey")) {
					sessionKey = responseData.getString("authenticationKey");
				}
				else {
					sessionKey = "";
				}
				// Branches are tried in order and the first match wins. Code "100" shows the
				// server's hint, with the invalid-credentials text replaced; when a password field
				// exists the dialog is tagged "MandatoryCheck" so onAlertResponse refocuses it.
				if ("100".equals(responseCode)) {
					AlertDialogUtil alert = new AlertDialogUtil();
					if (passwordText != null) {
						String hint = responseData.getString("hint");
						if ("Username/ password is invalid".equals(responseData.getString("hint"))) {
							hint = "Email or Password is incorrect.";
						}
						alert.alertDialogBuilder(context, "Alert", hint, 1, this, "MandatoryCheck", 0, passwordText);
						passwordText.setText("");
					}
					else {
						alert.alertDialogBuilder(context, "Alert", responseData.getString("hint"), 1, null, null, 0, null);
					}
				}
				else if ("105".equals(responseCode)) {
					ProgressOverlay.removeProgress();
					AlertDialogUtil alert = new AlertDialogUtil();
					alert.alertDialogBuilder(context, "Alert",
							"Your account" + " has been locked, please try after some time. ".toLowerCase(Locale.getDefault()), 1, null, null, 0, passwordText);
					if (passwordText != null) {
						passwordText.setText("");
					}
				}
				else if(("0".equals(responseCode) && firmListData.length() != 0)) {
					ProgressOverlay.removeProgress();
					PageNavigation.showFirmSelection(context, firmListData.toString(), emailId, password, accessToken);
				}
				else if(("0".equals(responseCode) && firmListData.length() == 0 && "".equals(sessionKey.trim()))
						&& signUp == null && signIn == null) {
					AlertDialogUtil alert = new AlertDialogUtil();
					alert.alertDialogBuilder(context, "Alert", "You don't have account in " + "Velviza Expenses".toLowerCase(Locale.getDefault()) + " with this google account.", 1, null, null, 0, null);
				}
				else if(!responseData.has("firmId")) {
					ProgressOverlay.removeProgress();
					PageNavigation.showBusinessRegistration(context, "", emailId, null, null, password, "PLAN_10");
				} else if(("0".equals(responseCode) && firmListData.length() == 0) && !"".equals(sessionKey.trim())) {
					ProgressOverlay.removeProgress();
					String firmId, userId;
					if (responseData.has("firmId")) {
						firmId = responseData.getString("firmId");
					} else {
						firmId = "";
					}
					if (responseData.has("userId")) {
						userId = responseData.getString("userId");
					} else {
						userId = "";
					}
					// The session key goes into global config and the ids into the shared
					// constants before the splash screen opens.
					VelvizaGlobalConfigData.sessionKey = sessionKey;
					// defaultConstants is null when onCreate never ran on this instance, so it is
					// fetched here.
					if(defaultConstants == null) {
					    defaultConstants = DefaultConstants.getDefaultConstantsInstance();
					}
					defaultConstants.setFirmId(firmId);
					defaultConstants.setUserId(userId);
					// Given the new firm and user ids before the splash screen is shown.
					AppUtil.removeRecOnDiffUser(context, firmId, userId);
					PageNavigation.showSplash(context, false, true);
				}
			} else if("getAccessToken".equals(fromObject)) {
				JSONObject responseJson = new JSONObject(responseString);
				// getString throws if access_token is absent; otherwise login is repeated with the
				// stored email and password plus the token.
				accessToken = responseJson.getString("access_token");
				login(context, emailId, password, accessToken, null);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Google sign-in result is handled here.
		if (requestCode == GOOGLE_REQUEST_CODE) {
			// Any result other than RESULT_OK is ignored.
			if (resultCode == RESULT_OK) {
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				GoogleSignInAccount acct = result.getSignInAccount();
				if(acct != null) {
					// The server auth code is requested in createGoogleApiClient; when it is null
					// no token exchange starts.
					String authCode = acct.getServerAuthCode();
					if(authCode != null) {
						getAccessToken(authCode);
					}
				}
			}
		}
		// super is called for every request code, including the Google one.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Alert dialog button click callback.
	 *
	 * @param button - The clicked button.
	 * @param fromObj - Reference to identify in which alert dialog call was triggered.
	 * @param view - Reference to get the triggered view.
	 */
	@Override
	public void onAlertResponse(int button, String fromObj, View view) {
		// Any alert button re-enables sign-in; only the "MandatoryCheck" dialog moves focus back
		// to the passed view.
		signIn.setClickable(true);
		if ("MandatoryCheck".equals(fromObj)) {

			AppCommonUtil.setFocusToField(view);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Re-enables the link disabled on tap; null-checked because the form is absent on the
		// session-resume path.
		if(forgotPassword != null) {
			forgotPassword.setEnabled(true);
		}
		AppAnalyticsUtil.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppAnalyticsUtil.activityPaused();
	}

	private void createGoogleApiClient() {
		String serverClientId = "YOUR_GOOGLE_CLIENT_ID";
		// Requests the email and a server auth code; the false flag means no refresh token is
		// forced.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestServerAuthCode(serverClientId, false)
				.requestEmail()
				.build();
		// enableAutoManage registers this activity as the failure listener, so onConnectionFailed
		// only logs the result.
		googleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.d("SignIn", "::onConnectionFailed::" + connectionResult);
	}

	/**
	 * Revokes the previous Google access, then starts the Google sign-in flow.
	 */
	private void revokeAccess() {
		Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(
				new ResultCallback<Status>() {
					@Override
					public void onResult(@NonNull Status status) {
						// The sign-in intent starts whether or not the revoke succeeded; the
						// status is only logged.
						Log.d("SignIn", "::revokeAccess::" + status.isSuccess());
						Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
						startActivityForResult(signInIntent, GOOGLE_REQUEST_CODE);
					}
				});
	}
}
