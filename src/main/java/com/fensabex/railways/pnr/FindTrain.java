package com.fensabex.railways.pnr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.weltevik.livetrainstatus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Form for trains between two stations: from and to ("NAME - CODE" or a code), a date or any
 * day, a class or all. FindTrainresult reads the stored date and class and the extras.
 */
public class FindTrain extends BaseActivity {

	EditText fromInput, toInput;
	CheckBox anyDayInput;
	DatePicker dateInput;
	Spinner classInput;
	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findtrain);
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		fromInput = (EditText) findViewById(R.id.from_station);
		toInput = (EditText) findViewById(R.id.to_station);
		anyDayInput = (CheckBox) findViewById(R.id.any_day);
		dateInput = (DatePicker) findViewById(R.id.date);
		classInput = (Spinner) findViewById(R.id.class_option);

		// The first entry, all classes, is sent as "ZZ".
		List<String> classes = new ArrayList<String>();
		classes.add(getResources().getString(R.string.all_classes));
		classes.addAll(Arrays.asList(getResources().getStringArray(R.array.classes)));
		classInput.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, classes));

		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				search();
			}
		});
	}

	void search() {
		// Without a chosen date the stored date is today's, from which FindTrainresult finds each
		// train's next running day.
		boolean anyDay = anyDayInput.isChecked();
		Calendar date = Calendar.getInstance();
		if (!anyDay) {
			date.set(dateInput.getYear(), dateInput.getMonth(), dateInput.getDayOfMonth());
		}
		String day = String.valueOf(date.get(Calendar.DAY_OF_MONTH));
		String month = String.valueOf(date.get(Calendar.MONTH) + 1);
		String year = String.valueOf(date.get(Calendar.YEAR));
		String classopt = classInput.getSelectedItemPosition() == 0 ? "ZZ"
				: classInput.getSelectedItem().toString();
		prefs.edit().putString("day", day).putString("month", month).putString("year", year)
				.putString("classopt", classopt).commit();

		Intent intent = new Intent(this, FindTrainresult.class);
		intent.putExtra("src", fromInput.getText().toString().trim());
		intent.putExtra("dst", toInput.getText().toString().trim());
		intent.putExtra("day", anyDay ? "ZZ" : day);
		intent.putExtra("month", anyDay ? "ZZ" : month);
		intent.putExtra("year", anyDay ? "ZZ" : year);
		startActivity(intent);
	}
}
