/*
 * Passes the whole classes array from the resources as the list, so the dialog offers each class
 * it names; withClasses returns it typed as this subclass.
 */
package com.fensabex.railways.pnr;

import android.content.Context;

import com.weltevik.livetrainstatus.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The seat query dialog offering every class.
 */
public class DialogFragmentSeatQueryWithClass extends DialogFragmentSeatQuery {

	public static DialogFragmentSeatQueryWithClass newInstance(Context context) {
		return withClasses(new DialogFragmentSeatQueryWithClass(), new ArrayList<String>(
				Arrays.asList(context.getResources().getStringArray(R.array.classes))));
	}
}
