/*
 * Turns the card text from the look-up reply into on-screen rows. parse runs once while the view
 * is built and fills fields, and each entry then becomes one inflated row. Phone and mail rows
 * open offer, which dials, composes or copies. The save button asks where to save, and save fills
 * a contacts Intent through find, which takes the first value stored under each key.
 */
package com.pelredor.bdp.fragments;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredor.bdp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A scanned contact card (vCard or MECARD): a row for each field; a number can be dialled, an
 * address mailed, each copied, and the card saved to the contacts.
 */
public class ContactFragment extends TextFragment {

	/**
	 * Each entry is {key, label, value} in card order, and a name is always stored under the key
	 * FN, whether it came from FN or from N.
	 */
	private final List<String[]> fields = new ArrayList<String[]>();

	/**
	 * Goes through withResponse so the reply lands in the argument that TextFragment's onCreate
	 * parses into dict.
	 */
	public static ContactFragment newInstance(String response) {
		return withResponse(new ContactFragment(), response);
	}

	@Override
	protected String historyName() {
		// The history row shows the card's name from the dict, not its full text.
		return dict.getString("name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact, container, false);
		LinearLayout rows = (LinearLayout) view.findViewById(R.id.llContactInfo);
		// Must run before the loop, since the loop only walks what parse has put in fields.
		parse(dict.getString("text"));
		for (final String[] field : fields) {
			View row = inflater.inflate(R.layout.fragment_contact_data_item, rows, false);
			((TextView) row.findViewById(R.id.tvTitle)).setText(field[1]);
			((TextView) row.findViewById(R.id.tvData)).setText(field[2]);
			// Only phone and mail rows react to taps, and the other rows just show their value.
			if (field[0].equals("TEL") || field[0].equals("EMAIL")) {
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// field is final, so each listener keeps its own row's key and value.
						offer(field[0], field[2]);
					}
				});
			}
			rows.addView(row);
		}
		view.findViewById(R.id.tv_inputtocontact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity()).setTitle(R.string.contact_save)
						.setItems(R.array.save_contact_array, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Item 0 of the dialog means a new contact, and every other item
								// goes the add-to-existing path.
								save(which == 0);
							}
						}).show();
			}
		});
		return view;
	}

	/** The card's non-empty fields as key, label and value: name, numbers, mails, firm, address, site. */
	private void parse(String text) {
		boolean mecard = text.startsWith("MECARD:");
		// A MECARD drops its 7-character "MECARD:" prefix and splits on ';'. A vCard splits on
		// line ends with or without '\r'. For example, "MECARD:N:Li Lei;TEL:123;;" gives "N:Li
		// Lei" and "TEL:123", because split drops the trailing empty pieces.
		String[] lines = mecard ? text.substring(7).split(";") : text.split("\r?\n");
		for (String line : lines) {
			int colon = line.indexOf(':');
			// Skips lines with no colon, such as blank lines, and lines whose colon is the last
			// character, so they have no value.
			if (colon < 0 || colon == line.length() - 1) {
				continue;
			}
			// Parameters after ';' are cut off before upper-casing, so "tel;type=cell:123" gives
			// the key TEL.
			String key = line.substring(0, colon).split(";")[0].toUpperCase();
			String value = line.substring(colon + 1).trim();
			// Keys with no label here, such as BEGIN or VERSION, end up with a null label and are
			// dropped.
			String label = key.equals("FN") || key.equals("N") ? "姓名" : key.equals("TEL") ? "电话"
					: key.equals("EMAIL") ? "邮箱" : key.equals("ORG") ? "公司" : key.equals("ADR") ? "地址"
							: key.equals("URL") ? "网址" : null;
			// An N is ignored once an FN has been recorded, and a value that trims to empty is
			// skipped.
			if (label != null && !value.isEmpty() && !(key.equals("N") && find("FN") != null)) {
				// Removing first keeps a single name entry when an N came before the FN.
				if (key.equals("FN")) {
					// FN is the name as shown: it takes the place of an N read before it
					fields.removeIf(field -> field[0].equals("FN"));
				}
				// The ';' between vCard components becomes a space. "N:Li;Lei;;;" becomes "Li
				// Lei", and "ADR:;;1 Road;City;;;" becomes "1 Road City".
				fields.add(new String[] { key.equals("N") ? "FN" : key, label, value.replace(';', ' ').trim() });
			}
		}
	}

	/**
	 * Returns the first value stored under the key, so with two TEL lines only the first is used,
	 * and it returns null when the key is absent.
	 */
	private String find(String key) {
		for (String[] field : fields) {
			if (field[0].equals(key)) {
				return field[2];
			}
		}
		return null;
	}

	/** Dial or mail the value, or copy it. */
	private void offer(final String key, final String value) {
		// Picks the dial menu for phone numbers and the mail menu for everything else, which here
		// is only EMAIL.
		boolean tel = key.equals("TEL");
		new AlertDialog.Builder(getActivity()).setTitle(value)
				.setItems(tel ? R.array.phone_dial : R.array.email_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 acts on the value and any other item copies it to the clipboard.
						if (which == 0) {
							// ACTION_DIAL opens the dialer with the number filled in but does not
							// place the call, and ACTION_SENDTO with mailto: opens a mail app
							// addressed to the value.
							startActivity(key.equals("TEL") ? new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value))
									: new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + value)));
						} else {
							ClipboardManager clipboard = (ClipboardManager) getActivity()
									.getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setPrimaryClip(ClipData.newPlainText("contact", value));
							Toast.makeText(getActivity(), R.string.text_copy_succeed, Toast.LENGTH_SHORT).show();
						}
					}
				}).show();
	}

	/** Opens the contacts app on a new contact, or on one to add the card to. */
	private void save(boolean asNew) {
		// A new contact uses the Insert action on the contacts URI. The other path uses
		// INSERT_OR_EDIT with the contact item type, so the user picks an existing contact or
		// makes a new one.
		Intent intent = asNew ? new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI)
				: new Intent(Intent.ACTION_INSERT_OR_EDIT).setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		// Only the first value of each key is passed, and URL entries are not passed at all.
		intent.putExtra(ContactsContract.Intents.Insert.NAME, find("FN"));
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, find("TEL"));
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, find("EMAIL"));
		intent.putExtra(ContactsContract.Intents.Insert.COMPANY, find("ORG"));
		intent.putExtra(ContactsContract.Intents.Insert.POSTAL, find("ADR"));
		startActivity(intent);
	}
}
