/*
 * Rebuilds the fragment's section list from the server's two-step settings. Every reply first
 * stops the spinner and clears the sections. On status 1 a guide section is added, and when
 * two_step_verify is nonzero one section per entry of data.options follows, each also appended to
 * sectionList. A connection failure shows an indefinite snackbar whose action retries with the
 * same flag.
 */
package com.renrelin.twostep;

import android.content.Intent;

import com.google.android.material.snackbar.Snackbar;
import com.renrelin.MainActivity2;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.LoginFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TwoStepLoadCallback implements JsonCallback {
    final TwoStepFragment fragment;
    final boolean refresh;

    TwoStepLoadCallback(TwoStepFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void onClose() {
        fragment.refreshLayout.setRefreshing(false);
        Snackbar.make(fragment.rootView, "Kiểm tra lại kết nối internet!", Snackbar.LENGTH_INDEFINITE)
                .setAction("Thử lại", new RetryClickListener(this))
                .show();
    }

    @Override
    public boolean handleResult(JSONObject response) {
        fragment.refreshLayout.setRefreshing(false);
        // Sections are cleared before any check, so a reply that fails the session or status check
        // leaves the list empty.
        fragment.sections.removeAllSections();

        try {

            if (!fragment.isAdded() || fragment.getActivity() == null) return false;

            if (!ApiService.checkSession(fragment.getActivity(), response)) {
                Intent intent = new Intent(fragment.getActivity(), MainActivity2.class);
                intent.putExtra("fragment", LoginFragment.class.getName());
                fragment.startActivity(intent);
                fragment.getActivity().finish();
                return false;
            }


            int errorCode = response.getInt("status");

            if (errorCode == 1) {
                // The guide section always comes first and carries the on/off controls.
                fragment.sections.addSection(fragment.new TwoStepAdapter());

                JSONObject data = response.getJSONObject("data");


                // options is read before two_step_verify is checked, so it must be present even
                // when two-step is off. If it is missing, the JSONException leaves only the guide
                // section.
                JSONArray array = data.getJSONArray("options");

                int twoStepVerify = data.getInt("two_step_verify");

                if (twoStepVerify == 0) {
                    fragment.twoStepEnabled = false;
                    fragment.sections.notifyDataSetChanged();
                } else {

                    fragment.twoStepEnabled = true;

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String type = object.getString("type");
                        JSONArray arrayValue = object.getJSONArray("value");
                        TwoStepSection section = new TwoStepSection(type, arrayValue);
                        // Only the first entry can become default, and only if it has items.
                        // Options [SMS with none, EMAIL with one] give no default section.
                        if (i == 0 && section.getItems().size() > 0) {
                            section.setDefault(true);
                        }
                        fragment.sections.addSection(fragment.new TwoStepAdapter(section));
                        fragment.sectionList.add(section);
                    }
                }
                // After a successful load the list is scrolled back to the top.
                fragment.recyclerView.scrollToPosition(0);

            } else {
                // Any other status shows the server's message in a snackbar.
                Snackbar.make(fragment.rootView, response.getString("message"), Snackbar.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
