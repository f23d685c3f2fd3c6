/*
 * Runs an animated scan screen. onCreateView starts a height animation on a line view with this
 * fragment as listener, while a background loader reads grouped message history and the provider's
 * service map into a GroupedServiceAdapter. onProgress turns each animation value into a
 * percentage and, at 100, reveals the list and writes a result message from the adapter's visible
 * count. The animation and the loader can finish in either order, so the revealed flag lets the
 * loader run the reveal again when its data arrives late. Tapping a row stores it in
 * VasService.selected and opens ServiceHistoryFragment in a SingleFragmentActivity.
 */
package com.renrelin.vas;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.HeightAnimator;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.HistoryDao;
import com.renrelin.data.ServiceDao;
import com.renrelin.data.ServiceInfo;

import java.util.List;
import java.util.Map;

public class VasAutoCheckFragment extends BaseFragment implements HeightAnimator.AnimationListener {
    ListView historyList = null;
    GroupedServiceAdapter historyAdapter = null;
    /**
     * Created by the loader's onPreExecute, not here, so it stays null until a loader has been
     * started.
     */
    HistoryDao dbHelper = null;
    ImageView warningButton = null;
    TextView percentText, percentLabel, messageText;
    /**
     * Set once the reveal at 100 percent has run; the loader checks it to decide whether to run
     * the reveal again with its fresh data.
     */
    boolean revealed = false;
    @Override
    public String getTitle() {
        return getString(R.string.title_check_vas_auto);
    }

    @Override
    public void onProgress(float value) {
        // The value is truncated to a whole percent, e.g. 0.386 gives 38; only even percents are
        // written, so 38 is shown and 39 is skipped.
        int progress = (int)(value * 100);
        if (progress % 2 == 0) {
            percentText.setText(progress + "");
        }

        // Only an exact 100 triggers the reveal, which needs the value to reach 1.0; the loader
        // relies on this by calling onProgress(1f).
        if (progress == 100) {
            revealed = true;
            historyList.setVisibility(View.VISIBLE);
            Animation slideUp = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    R.anim.slide_up);
            historyList.startAnimation(slideUp);

            percentText.setVisibility(View.GONE);
            percentLabel.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);

            // The adapter is read as it stands when the animation ends. If the loader has not
            // delivered groups yet, the message is written again once it does.
            if (historyAdapter.getVisibleCount() > 0) {
                warningButton.setVisibility(View.VISIBLE);
                messageText.setText("Phát hiện " + historyAdapter.getVisibleCount() + " dịch vụ có thể bạn đang phải trả tiền!");
                Animation slideDown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                        R.anim.slide_down);
                new com.nineoldandroids.animation.AnimatorSet();
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(warningButton, "scaleX", new float[]{1.0f, 1.5f});
                com.nineoldandroids.animation.ObjectAnimator.ofFloat(warningButton, "scaleY", new float[]{1.0f, 1.5f});
                warningButton.startAnimation(slideDown);
            } else {
                messageText.setText("DemoWallet không phát hiện dịch vụ nào đang trừ tiền bạn."
                        + " Để chắc chắn, bạn có thể sử dụng chức năng KIỂM TRA DỊCH VỤ VAS");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vas_service, container, false);

        historyList = (ListView) rootView.findViewById(R.id.historyList);
        historyList.setVisibility(View.GONE);

        warningButton = (ImageView) rootView.findViewById(R.id.warning_btn);

        messageText = (TextView) rootView.findViewById(R.id.message);

        View line = rootView.findViewById(R.id.line);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dip = 200f;
        // 200 dp converted to pixels for the line's target height: at density 2.0 this is 400 px.
        float px = dip * metrics.density;
        float end = px;

        percentText = (TextView) rootView.findViewById(R.id.percent);
        percentLabel = (TextView) rootView.findViewById(R.id.percent_label);

        AssetManager am = getResources().getAssets();
        Typeface typeface = Typeface.createFromAsset(am, "cm_main_percent.ttf");
        percentText.setTypeface(typeface);

        // Starts the animation that drives onProgress; this fragment receives its callbacks as the
        // listener.
        HeightAnimator.animateHeight(line, end, this);

        View scanner = rootView.findViewById(R.id.scanner);
        Animation slideDown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.slide_down);
        scanner.startAnimation(slideDown);

        // Built before the loader starts, so the loader's onPostExecute always finds an adapter to
        // fill.
        historyAdapter = new GroupedServiceAdapter(getActivity());

        // The loader starts only when the user info holds an account; otherwise setGroups is never
        // called and the list is never given the adapter.
        if (ApplicationController.getInstance().getUserInfo().getAccount() != null) {
            new VasHistoryLoader().execute("");
        }

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object is cast to VasService, so every item the adapter returns for a
                // position must be of that type.
                if (position >= 0) {
                    // The chosen service is handed over through this static field, because the
                    // intent carries only the fragment class name.
                    VasService.selected = (VasService) historyAdapter.getItem(position);
                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                    intent.putExtra("fragment", ServiceHistoryFragment.class.getName());
                    getActivity().startActivity(intent);
                }
            }
        });

        return rootView;
    }

    /**
     * onPreExecute builds both DAOs on the main thread, doInBackground opens each one, reads from
     * it and then calls setup on it, and onPostExecute hands both results to the adapter on the
     * main thread.
     */
    private class VasHistoryLoader extends AsyncTask<String, Void, Map<String, List<AppUsageInfo>>> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask always runs after
         * it.
         */
        Map<String, ServiceInfo> serviceMap;
        ServiceDao dbHelper1;

        @Override
        protected Map<String, List<AppUsageInfo>> doInBackground(String... params) {
            dbHelper.open();
            Map<String, List<AppUsageInfo>> smsAppUsageInfoList = dbHelper.getRecordsByNumber(0L, 0L);

            dbHelper.setup();

            dbHelper1.open();
            String providerId = ApplicationController.getInstance().getUserInfo().getProvider();
            // The service map is looked up for the provider stored in the current user info.
            serviceMap = dbHelper1.findServiceMap(providerId);

            dbHelper1.setup();
            return smsAppUsageInfoList;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPreExecute() {
            dbHelper = new HistoryDao(getActivity());
            dbHelper1 = new ServiceDao(getActivity());
        }

        @Override
        protected void onPostExecute(Map<String, List<AppUsageInfo>> smsAppUsageInfoList) {
            // A null result leaves the adapter and the list untouched.
            if (smsAppUsageInfoList != null) {
                historyAdapter.setGroups(smsAppUsageInfoList, serviceMap);
                historyList.setAdapter(historyAdapter);
                historyAdapter.notifyDataSetChanged();
                // If the reveal already ran before the data arrived, running it again rewrites the
                // message; isAdded keeps this from running after the fragment is detached, when
                // getActivity would return null.
                if (revealed && isAdded()) {
                    onProgress(1f);
                }
            }
        }
    }
}
