// Stand-in for the device that hosts the app: starts the API stand-in (ApiStandIn) on 127.0.0.1,
// then, under Robolectric, the activity that the manifest marks as launcher, and prints the texts
// that its screen shows, one a line.
package com.velviza.stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Host {

	public static void main(String[] args) throws Exception {
		ApiStandIn standIn = ApiStandIn.start();
		Result result = JUnitCore.runClasses(Host.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		standIn.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws ClassNotFoundException {
		Context application = RuntimeEnvironment.getApplication();
		Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		print(Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
			if (text != null && text.length() > 0) {
				System.out.println(text);
			}
		} else if (view instanceof ViewGroup) {
			for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
				print(((ViewGroup) view).getChildAt(index));
			}
		}
	}
}
