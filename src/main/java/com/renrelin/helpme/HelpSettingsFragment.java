/*
 * Edits and saves the emergency help settings: it fills the form from HelpConfig.load (or an empty
 * HelpConfig when that gives null), and the save button writes the form back as one JSON string.
 * The two contact rows map by index onto the saved contacts array, so loading and saving must use
 * the same CONTACT_FIELDS order.
 */
package com.renrelin.helpme;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.renrelin.BaseFragment;
import com.renrelin.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The emergency help settings that HelpConfig reads: the contacts texted (and called) on three
 * screen presses, the message and the call choice, saved under "help" in com.renrelin.helpme.
 */
public class HelpSettingsFragment extends BaseFragment {
    /**
     * Each row pairs the name field with the number field; saving reads index 0 as the name and
     * index 1 as the number.
     */
    private static final int[][] CONTACT_FIELDS = {
            {R.id.help_name_1, R.id.help_number_1}, {R.id.help_name_2, R.id.help_number_2}};

    @Override
    public String getTitle() {
        return getString(R.string.menu_emergency_help);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_help_settings, container, false);
        final EditText message = (EditText) view.findViewById(R.id.help_message);
        final CheckBox call = (CheckBox) view.findViewById(R.id.help_call);
        HelpConfig config = HelpConfig.load(getActivity());
        if (config == null) {
            config = new HelpConfig();
        }
        message.setText(config.message);
        call.setChecked(config.isCall());
        // Stops at whichever runs out first, so extra saved contacts are not shown and unused rows
        // stay empty.
        for (int i = 0; i < CONTACT_FIELDS.length && i < config.getContacts().size(); i++) {
            ((EditText) view.findViewById(CONTACT_FIELDS[i][0])).setText(config.getContacts().get(i).getName());
            ((EditText) view.findViewById(CONTACT_FIELDS[i][1])).setText(config.getContacts().get(i).getNumber());
        }
        view.findViewById(R.id.help_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONArray contacts = new JSONArray();
                    for (int[] fields : CONTACT_FIELDS) {
                        String number = ((EditText) view.findViewById(fields[1])).getText().toString().trim();
                        // A row with no number is skipped even if it has a name, so the array is
                        // compacted: only row 2 filled saves one contact, which reloads into row
                        // 1.
                        if (number.length() > 0) {
                            contacts.put(new JSONObject().put("number", number)
                                    .put("name", ((EditText) view.findViewById(fields[0])).getText().toString().trim()));
                        }
                    }
                    // "postFacebook" is always written as false; the form has no control for it.
                    JSONObject help = new JSONObject().put("contacts", contacts)
                            .put("message", message.getText().toString().trim())
                            .put("postFacebook", false).put("call", call.isChecked());
                    getActivity().getSharedPreferences("com.renrelin.helpme", Context.MODE_PRIVATE).edit()
                            .putString("help", help.toString()).apply();
                    Toast.makeText(getActivity(), R.string.help_saved, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    // A JSONException stops before apply(), so nothing is saved and no toast is
                    // shown.
                    e.printStackTrace();
                }
            }
        });
        return view;
    }
}
