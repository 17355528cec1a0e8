/*
 * Lets the user edit the stored server_domain in a text dialog. On confirm, the trimmed value gets
 * a trailing slash and is written to preferences and to both server URLs in Globals, so later
 * requests use it without a new sign-in.
 */
package com.seldabex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.seldabex.data.Globals;
import com.seldabex.data.TinyDB;
import com.seldabex.uniportal.R;
import com.seldabex.utils.WidgetUtil;

/**
 * 서버: 저장된 서버 주소 (server_domain) 를 바꾼다.
 */
public class SyncFragment extends DialogFragment {

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final TinyDB tinydb = new TinyDB(requireContext());
		final EditText serverView = new EditText(requireContext());
		serverView.setHint(R.string.hint_server);
		serverView.setText(tinydb.getString("server_domain"));

		return new AlertDialog.Builder(requireContext())
				.setTitle(R.string.server_sync)
				.setView(serverView)
				.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String server = serverView.getText().toString().trim();
						// An empty entry shows a toast and returns; the dialog still closes, so
						// nothing is saved.
						if (server.isEmpty()) {
							WidgetUtil.makeToast(serverView.getContext(), getString(R.string.msg_field_required), Toast.LENGTH_SHORT);
							return;
						}
						// Request paths are appended directly, so an entry of host:8080 becomes
						// host:8080/ before being stored.
						if (!server.endsWith("/")) {
							server += "/";
						}
						tinydb.putString("server_domain", server);
						Globals.MOBILE_SERVER_URL = server;
						Globals.PUSH_SERVER_URL = server;
					}
				})
				.setNegativeButton(R.string.btn_cancel, null)
				.create();
	}
}
