/*
 * Turns a tap on the scan button into a call to the host's openScanner. The host is kept as the
 * callback only between onAttach and onDetach, and each click checks it first.
 */
package com.renrelin.QRcode;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renrelin.R;

/**
 * The scan tab of the QR code screen. Its button asks the hosting activity, through
 * QRCodeScreen.Callback, to open the QR payment scanner.
 */
public class ScanQrCodeFragment extends Fragment {
    private QRCodeScreen.Callback callback;

    public ScanQrCodeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callback leaves callback null, so the button then
        // does nothing instead of throwing.
        if (context instanceof QRCodeScreen.Callback) {
            callback = (QRCodeScreen.Callback) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so a late click cannot reach an activity the fragment has
        // left.
        callback = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scan_qrcode, container, false);
        rootView.findViewById(R.id.btn_scan_qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.openScanner();
                }
            }
        });
        return rootView;
    }
}
