/*
 * Shows a six-digit time-based code computed from a seed kept in UserInfoStore, using two panels
 * (the token panel and the seed-entry panel) that keySetText switches between. On each refresh the
 * seed is cleaned, passed through TotpCodec, and given to TotpGenerator for the current 30-second
 * period. onResume starts a self-rescheduling ticker on the main-thread handler that refreshes the
 * code and both progress views every second, and onPause stops it. Saving a seed of at least 10
 * trimmed characters stores it, shows its code at once and swaps the panels.
 */
package com.renrelin.topt;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.BaseFragment;
import com.renrelin.Check3GFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.UserInfoStore;

import java.io.IOException;
import java.util.Date;

public class TotpFragment extends BaseFragment {

    TextView tokenText;
    TextView keySetText;
    View rootView;
    TOTPProgressView progressView;
    private Handler handler;
    private Runnable ticker;
    private ProgressBar timerProgress;
    EditText seedInput;
    View tokenLayout,keyInputLayout;

    @Override
    public String getTitle() {
        return "Mã xác thực TOPT";
    }

    /**
     * Strips spaces, runs the seed through TotpCodec.transform with mode 1 and then 0, and builds
     * a 30-second, 6-digit generator with empty issuer and label. If a transform throws, the
     * exception is only printed and the generator gets the value as it stood after the last step
     * that succeeded.
     */
    public void updateToken(String tokenStr){
        try {

            tokenStr = tokenStr.replaceAll(" ", "");
            tokenStr = TotpCodec.transform(tokenStr, 1);
            tokenStr = TotpCodec.transform(tokenStr, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        TotpGenerator generator = new TotpGenerator("", "", tokenStr, 30, 6);

        // Progress follows the second of the current minute folded into 0–29: at 45 s secs becomes
        // 15 and rate is (15/30)*100 = 50, while at 12 s rate is 40. secs is a float so the
        // division is not integer division.
        float secs = (int) new Date().getSeconds();

        if (secs >= 30) {
            secs -= 30;
        }

        int rate = (int) ((secs / 30) * 100);

        timerProgress.setProgress(rate);

        String token = generator.getCode();

        tokenText.setText(token);

        progressView.setProgress(rate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.totp_fragment, container, false);

        tokenText=rootView.findViewById(R.id.txt_totp);

        keySetText=rootView.findViewById(R.id.txt_key_set);

        seedInput=rootView.findViewById(R.id.txt_seed);

        progressView = rootView.findViewById(R.id.vProgress);

        timerProgress = (ProgressBar) rootView.findViewById(R.id.totpTimerProgressbar);

        tokenLayout=rootView.findViewById(R.id.ll_token);

        keyInputLayout=rootView.findViewById(R.id.ll_key_iput);

        // Created here, before onResume runs, so the ticker always finds it set.
        handler = new Handler();

        // Prefills the entry field with the stored seed, so changing it starts from the current
        // value.
        seedInput.setText(UserInfoStore.getMyKeyToken(getActivity()));

        rootView.findViewById(R.id.v_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only when a code is shown; an empty token view does nothing.
                if(tokenText.getText()!=null&&tokenText.getText().length()!=0){
                    ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                    ClipData clip = ClipData.newPlainText("simple text", tokenText.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), "Đã sao chép: "+tokenText.getText().toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        keySetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap from the token panel only reveals the entry panel; a tap while entering
                // validates and saves.
                if(tokenLayout.getVisibility()==View.VISIBLE){
                    //su kien them token
                    tokenLayout.setVisibility(View.INVISIBLE);
                    keyInputLayout.setVisibility(View.VISIBLE);

                    keySetText.setText("TẠO MÃ XÁC THỰC");
                }else{

                    // Seeds shorter than 10 trimmed characters are refused with a toast and
                    // nothing is saved; the same limit picks the starting panel below.
                    if(seedInput.getText().toString().trim().length()<10){
                        Toast.makeText(getActivity(), "Kiểm tra lại thông tin", Toast.LENGTH_SHORT).show();
                    }else{
                        UserInfoStore.setMyKeyToken(getActivity(), seedInput.getText().toString().trim());

                        // Computes the code right away instead of waiting up to a second for the
                        // next tick.
                        updateToken(UserInfoStore.getMyKeyToken(getActivity()));

                        tokenLayout.setVisibility(View.VISIBLE);
                        keyInputLayout.setVisibility(View.INVISIBLE);

                        keySetText.setText("ĐỔI MÃ KHÓA");

                    }

                }

            }
        });

        // The stored seed's length alone decides which panel and label show first.
        if(UserInfoStore.getMyKeyToken(getActivity()).length()>=10){

            keySetText.setText("ĐỔI MÃ KHÓA");
            tokenLayout.setVisibility(View.VISIBLE);
            keyInputLayout.setVisibility(View.INVISIBLE);
        }else{
            keySetText.setText("TẠO MÃ XÁC THỰC");
            tokenLayout.setVisibility(View.INVISIBLE);
            keyInputLayout.setVisibility(View.VISIBLE);
        }



        return rootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, whatever its id, opens Check3GFragment inside SingleFragmentActivity.
        Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
        intent.putExtra("fragment", Check3GFragment.class.getName());
        getActivity().startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing ticker makes any already posted run see ticker != this and stop rescheduling,
        // so ticking ends within a second of pausing.
        ticker = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume makes a new Runnable, so a run posted before an earlier pause no longer
        // equals ticker and cannot restart the loop. The first run is called directly so the code
        // appears without delay.
        ticker = new Runnable() {
            public void run() {
                if(ticker == this) { // this will be false after onPause() call

                    String token = UserInfoStore.getMyKeyToken(getActivity());
                    // With no seed stored it keeps polling each second without touching the views.
                    if(token.length() == 0){ // no key stored yet, check again later

                        handler.postDelayed(ticker, 1000);

                        return;
                    }

                    updateToken(token);


                    handler.postDelayed(ticker, 1000);
                }
            }
        };
        // auto-starting ticker
        ticker.run();
    }

}
