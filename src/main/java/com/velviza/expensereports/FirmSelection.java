/*
 * Shows the firm names from the firmList extra. A tap signs in with the stored email, password and
 * access token, plus the tapped firm's id.
 */
package com.velviza.expensereports;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velviza.apputil.MessageLogger;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the firms of a user who belongs to several; picking one signs in to it.
 */
public class FirmSelection extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.choose_firm);
		final List<String> firmNames = new ArrayList<>();
		final List<String> firmIds = new ArrayList<>();
		try {
			JSONArray firmList = new JSONArray(getIntent().getStringExtra("firmList"));
			for (int index = 0; index < firmList.length(); index++) {
				// firmId is read first, so an entry without it adds to neither list, and positions
				// in the two lists stay aligned.
				firmIds.add(firmList.getJSONObject(index).getString("firmId"));
				firmNames.add(firmList.getJSONObject(index).optString("firmName"));
			}
		} catch (JSONException e) {
			// A parse error is logged, and the firms read before it are still shown.
			MessageLogger.getLoggerInstance().log("FirmSelection", "onCreate", e.getMessage());
		}
		ListView firmListView = new ListView(this);
		firmListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, firmNames));
		firmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position indexes firmIds, matching the name shown.
				new SignIn().login(FirmSelection.this, getIntent().getStringExtra("emailId"),
						getIntent().getStringExtra("password"), getIntent().getStringExtra("accessToken"), firmIds.get(position));
			}
		});
		setContentView(firmListView);
	}
}
