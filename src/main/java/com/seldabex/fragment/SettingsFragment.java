/*
 * Shows a one-item checklist for the isOpenInWeb preference and writes the box's state back only
 * when confirm is pressed; cancel or dismissal leaves the stored value as it was.
 */
package com.seldabex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.seldabex.data.TinyDB;
import com.seldabex.uniportal.R;

/**
 * 설정: 페이지를 웹 브라우저로 열지 (isOpenInWeb) 정한다.
 */
public class SettingsFragment extends DialogFragment {

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final TinyDB tinydb = new TinyDB(requireContext());
		// A one-element array rather than a local boolean, because the anonymous listeners below
		// can only capture effectively final variables, yet they must both change and read the
		// state.
		final boolean[] checked = { tinydb.getBoolean("isOpenInWeb", false) };

		return new AlertDialog.Builder(requireContext())
				.setTitle(R.string.action_settings)
				.setMultiChoiceItems(new CharSequence[] { getString(R.string.settings_open_in_web) }, checked,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								checked[which] = isChecked;
							}
						})
				.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tinydb.putBoolean("isOpenInWeb", checked[0]);
					}
				})
				.setNegativeButton(R.string.btn_cancel, null)
				.create();
	}
}
