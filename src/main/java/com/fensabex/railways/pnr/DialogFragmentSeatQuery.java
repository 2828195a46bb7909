/*
 * Builds a list dialog from a class list passed in its arguments. Picking an entry commits it to
 * shared preferences and starts SeatAvailablity, so the next screen finds the choice already
 * stored. Instances must come through withClasses, which fills the arguments that onCreateDialog
 * reads.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.weltevik.livetrainstatus.R;

import java.util.ArrayList;

/**
 * Asks for the class of a seat query. The choice is stored as "cl" and SeatAvailablity opens.
 */
public class DialogFragmentSeatQuery extends DialogFragment {

	public static DialogFragmentSeatQuery newInstance(Context context, ArrayList<String> classes) {
		return withClasses(new DialogFragmentSeatQuery(), classes);
	}

	/**
	 * Generic so that a subclass's factory gets its own type back. The list goes into the
	 * arguments Bundle under "classes", which survives the fragment being recreated.
	 */
	static <T extends DialogFragmentSeatQuery> T withClasses(T dialog, ArrayList<String> classes) {
		Bundle args = new Bundle();
		args.putStringArrayList("classes", classes);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Throws if the arguments were never set, so the dialog has to be created through
		// withClasses.
		final String[] classes = getArguments().getStringArrayList("classes").toArray(new String[0]);
		return new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.select_class))
				.setItems(classes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// commit writes synchronously, so "cl" is stored before SeatAvailablity
						// starts and reads it.
						getActivity().getSharedPreferences("com.weltevik.livetrainstatus",
								Context.MODE_PRIVATE).edit().putString("cl", classes[which]).commit();
						startActivity(new Intent(getActivity(), SeatAvailablity.class));
					}
				}).create();
	}
}
