/*
 * Runs a registration step with two panels: an address form, and a list of areas the user picks
 * from. The address comes from ActivityProvince through a local broadcast that copyUserInfo
 * applies to the shared user. Saving sends the user's birth, work and home province codes plus the
 * house-number text; on success the fragment switches to the area panel and loadProvinces fetches
 * entries for the work province code, after which setupProvinceList builds the list with the
 * user's favorite ids pre-selected. The update button sends the selected codes as a comma-joined
 * string and, on success, stores them on the user, saves it, broadcasts a finish action and ends
 * the activity.
 */
package com.renrelin.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.UserInfoStore;
import com.renrelin.User;
import com.renrelin.activity.ActivityProvince;
import com.renrelin.activity.BaseActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.transfer_money.ProvinceSearchModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAddressFragment  extends BaseFragment {
    /**
     * Zero shows the address panel first; any other value skips straight to the area panel in
     * onCreateView.
     */
    private int areaType = 0;
    private LinearLayout addressLayout;
    private TextView addressText;
    private EditText addressNoInput;
    LinearLayout address2Layout;
    private RippleView saveButton;
    private RippleView updateButton;
    private RecyclerView provinceList;
    ProvinceAdapter provinceAdapter;
    /**
     * Replaced on each loadProvinces call; adapter positions and the selection array index into
     * this list, so it must stay the one handed to the adapter.
     */
    ArrayList<ProvinceSearchModel> provinces;
    View rootView;
    User user;
    /**
     * Captured in onAttach so the dialog title and message can be read inside callbacks.
     */
    private Resources resources3;
    /**
     * Non-zero means the update succeeded inside a verify flow: the activity finishes at once with
     * a "finish_updateUser" broadcast instead of showing the success dialog.
     */
    int fromVerifyMode = 0;
    private TextInputLayout addressInputLayout, addressNoInputLayout;

    // ActivityProvince sends the picked province, district and commune back as "userAddress".
    private final BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            copyUserInfo((User) intent.getParcelableExtra("userAddress"));
        }
    };

    /**
     * Called only after provinces is filled (or left empty on failure), so a fresh adapter always
     * exists for the update button to read.
     */
    private void setupProvinceList(){
        provinceList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        provinceList.setLayoutManager(layoutManager);
        provinceAdapter = new ProvinceAdapter(getContext(), provinces);
        // For each favorite id, every position whose code matches is marked; favorites [12]
        // against codes [5, 12, 7] select position 1. A fresh adapter discards any earlier
        // selection.
        for (int i = 0; i < user.getFavoriteIds().size(); i++) {
            int id = user.getFavoriteIds().get(i);
            for (int j = 0; j < provinces.size(); j++)
                if (id == provinces.get(j).getCode()) {
                    provinceAdapter.setSelected(j, true);
                }
        }
        provinceList.setAdapter(provinceAdapter);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        resources3 =  context.getResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 for a missing key, so without arguments or without "fromVerify"
        // the fragment runs in the default registration mode.
        if (getArguments() != null) {
            user = getArguments().getParcelable("user");
            areaType = getArguments().getInt("area");
            try {
                fromVerifyMode = getArguments().getInt("fromVerify");
            } catch (Exception e) {
            }

        }
        // Registered in onCreate and removed in onDestroy, so the receiver lives across view
        // recreation while the fragment exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(addressReceiver, new IntentFilter("userAddress"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(addressReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_register_address, container, false);
        addressLayout = rootView.findViewById(R.id.address_layout);
        address2Layout = rootView.findViewById(R.id.address_2_layout);
        provinceList = rootView.findViewById(R.id.recycler_xa);
        addressText = rootView.findViewById(R.id.edt_address);
        addressNoInput = rootView.findViewById(R.id.edt_address_no);
        addressInputLayout = rootView.findViewById(R.id.ipl_address);
        addressNoInputLayout = rootView.findViewById(R.id.ipl_address_no);

        // The area panel path needs user and its work province, because the work province code is
        // passed to loadProvinces at once.
        if (areaType == 0) {
            addressLayout.setVisibility(View.VISIBLE);
            address2Layout.setVisibility(View.GONE);
        } else {
            addressLayout.setVisibility(View.GONE);
            address2Layout.setVisibility(View.VISIBLE);
            loadProvinces(user.getWorkProvince().getCode());
        }
        // A literal "null" string is treated like a missing value and leaves the field empty.
        if (user.getNationality2() != null && !user.getNationality2().equals("null"))
            addressNoInput.setText(user.getNationality2());
        // The stored country uses "|" as a separator and is shown with commas, so "A|B|C" appears
        // as "A,B,C".
        if (user.getCountry() != null && !user.getCountry().equals("null"))
            addressText.setText((user.getCountry() == null ? "" : user.getCountry()).replace("|", ","));

        addressText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The choice does not come back through an activity result; ActivityProvince
                // answers with the "userAddress" broadcast handled by addressReceiver.
                Intent intent = new Intent(getActivity(),  ActivityProvince.class);
                    intent.putExtra("fromFragment", "RegiterByAddressFragment");
                    startActivity(intent);
            }
        });

        saveButton = rootView.findViewById(R.id.action);
        saveButton.setRippleDuration(200);
        saveButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                // Checks run in order, so only the first empty field gets an error: the picked
                // address, then the house number.
                if (addressText.getText().toString().trim().isEmpty()) {
                    addressInputLayout.setError("Địa chỉ không được trống");
                    addressText.setFocusable(true);
                } else if (addressNoInput.getText().toString().trim().isEmpty()) {
                    addressNoInputLayout.setError("Số nhà, đường phố, thôn xóm không để trống");
                    addressNoInput.setFocusable(true);
                } else {

                    // The progress dialog cannot be dismissed by the user; each callback below
                    // dismisses it, so input stays blocked until the request ends.
                    final MaterialDialog.Builder processingdialog = new MaterialDialog.Builder(getActivity());
                    processingdialog.title(resources3.getString(R.string.title_processing));
                    processingdialog.content(resources3.getString(R.string.msg_waiting));
                    processingdialog.progress(true, 0);
                    processingdialog.cancelable(false);
                    processingdialog.canceledOnTouchOutside(false);
                    final MaterialDialog dialog = processingdialog.show();

                    // The three province codes come from the user, which copyUserInfo filled from
                    // the broadcast; only the house-number text is read from the screen.
                    ApiService.updateAddress(getActivity(), user.getBirthProvince().getCode(), user.getWorkProvince().getCode(), user.getHomeProvince().getCode(),
                            addressNoInput.getText().toString().trim(), new JsonCallback() {
                                @Override
                                public void onClose() {
                                    dialog.dismiss();
                                    Snackbar.make(rootView, "Kiểm tra lại kết nối internet!", Snackbar.LENGTH_LONG).show();
                                }

                                @Override
                                public boolean handleResult(JSONObject response) {
                                    dialog.dismiss();
                                    try {
                                        int status = response.getInt("status");
                                        // Status 1 moves on to the area panel and loads its list
                                        // for the work province; any other status shows the
                                        // server's "message" text.
                                        if (status == 1) {
                                            addressLayout.setVisibility(View.GONE);
                                            address2Layout.setVisibility(View.VISIBLE);
                                            loadProvinces(user.getWorkProvince().getCode());
                                        } else {
                                            Snackbar.make(rootView, response.getString("message"), Snackbar.LENGTH_LONG).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                }
            }
        });


        updateButton = rootView.findViewById(R.id.actionUpdateDiaBan);
        updateButton.setRippleDuration(200);
        updateButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                // Keys are adapter positions and values their checked state; an empty array stops
                // here with a message and no request.
                final SparseBooleanArray provincesSelected = provinceAdapter.getSelectedItems();
                if (provincesSelected.size() <= 0) {
                    Snackbar.make(address2Layout, "Bạn chưa chọn địa bàn hoạt động!", Snackbar.LENGTH_LONG).show();
                    return;
                }
                final MaterialDialog.Builder processingdialog = new MaterialDialog.Builder(getActivity());
                processingdialog.title(resources3.getString(R.string.title_processing));
                processingdialog.content(resources3.getString(R.string.msg_waiting));
                processingdialog.progress(true, 0);
                processingdialog.cancelable(false);
                processingdialog.canceledOnTouchOutside(false);
                final MaterialDialog dialog = processingdialog.show();

                // comma-separated codes of the selected provinces
                String favoriteIds = "";
                // Each checked entry is appended with a leading comma, and the first comma is cut
                // off next: positions 0 and 2 with codes 5 and 7 give ",5,7" and then "5,7".
                for (int i = 0; i < provincesSelected.size(); i++) {
                    if (provincesSelected.valueAt(i))
                        favoriteIds += ("," +provinces.get(provincesSelected.keyAt(i)).getCode());
                }
                favoriteIds = favoriteIds.substring(1);
                ApiService.requestArea(getActivity(), favoriteIds, new JsonCallback() {
                    @Override
                    public void onClose() {
                        dialog.dismiss();
                        Snackbar.make(address2Layout, "Kiểm tra lại kết nối internet!", Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public boolean handleResult(JSONObject response) {
                        dialog.dismiss();
                        try {
                            int status = response.getInt("status");
                            if (status == 1) {
                                // In the default mode the user must confirm a success dialog, and
                                // the saving and finishing happen inside its button handler.
                                if (fromVerifyMode == 0) {
                                    final MaterialDialog.Builder processingdialog = new MaterialDialog.Builder(getActivity());
                                    processingdialog.title("Thành công");
                                    processingdialog.content("Đăng ký thành công, vui lòng đăng nhập để tiếp tục.");
                                    processingdialog.negativeText("OK");
                                    processingdialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction dialogAction) {

                                            ArrayList<Integer> favoriteIds = new ArrayList<>();
                                            for (int i = 0; i < provincesSelected.size(); i++) {
                                                favoriteIds.add(provinces.get(provincesSelected.keyAt(i)).getCode());
                                            }
                                            // The user is updated in three places in turn: its
                                            // favorite ids, the saved copy through UserInfoStore,
                                            // and the instance held by ApplicationController.
                                            user.setFavoriteIds(favoriteIds);
                                            UserInfoStore.saveUser(getActivity(), user);
                                            ApplicationController.getInstance().updateUser(user);
                                            // A local "finish_activity" broadcast lets other
                                            // listening screens close, then this activity returns
                                            // RESULT_OK and ends.
                                            Intent intent = new Intent("finish_activity");
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                            getActivity().setResult(getActivity().RESULT_OK);
                                            getActivity().finish();
                                        }
                                    });
                                    processingdialog.show();
                                } else {
                                    ArrayList<Integer> favoriteIds = new ArrayList<>();
                                    for (int i = 0; i < provincesSelected.size(); i++) {
                                        favoriteIds.add(provinces.get(provincesSelected.keyAt(i)).getCode());
                                    }
                                    user.setFavoriteIds(favoriteIds);
                                    UserInfoStore.saveUser(getActivity(), user);
                                    ApplicationController.getInstance().updateUser(user);
                                    // The verify mode sends "finish_updateUser" instead, with the
                                    // same save and finish steps.
                                    Intent intent = new Intent("finish_updateUser");
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    getActivity().setResult(getActivity().RESULT_OK);
                                    getActivity().finish();
                                }

                            } else {
                                Snackbar.make(rootView, response.getString("message"), Snackbar.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
            }
        });
        return rootView;
    }

    /**
     * A null user from the broadcast is ignored; otherwise the three provinces and the country are
     * copied onto the fragment's user and the address text is refreshed with "|" shown as ",".
     */
    public void copyUserInfo(User mine) {
        if (mine != null) {
            user.setBirthProvince(mine.getBirthProvince());
            user.setWorkProvince(mine.getWorkProvince());
            user.setHomeProvince(mine.getHomeProvince());
            user.setCountry(mine.getCountry());
            addressText.setText((mine.getCountry() == null ? "" : mine.getCountry()).replace("|", ","));
        }
    }

    /**
     * The passed code is sent to ApiService.getCommunes; onCreateView and a successful save both
     * pass the user's work province code.
     */
    public void loadProvinces(int districtId) {
        // Cleared before the request so entries from an earlier call never mix with the new ones.
        provinces = new ArrayList<>();

        ((BaseActivity) getActivity()).showLoading("Đang lấy dữ liệu");
        ApiService.getCommunes(getActivity(), districtId, new JsonCallback() {

            @Override
            public boolean handleResult(JSONObject response) {
                if (getActivity() != null)
                    ((BaseActivity) getActivity()).hideLoading();
                // After the loading view is hidden, a callback for a fragment that is no longer
                // attached stops here and touches no views.
                if (!RegisterAddressFragment.this.isAdded() || RegisterAddressFragment.this.getActivity() == null)
                    return false;
                try {
                    JSONArray data = response.getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        // Each entry of "data" becomes a model from its "title", "id" and
                        // "vnp_code" fields, in server order.
                        provinces.add(new ProvinceSearchModel(item.getString("title"), item.getInt("id"), item.getString("vnp_code")));
                    }

                    setupProvinceList();

                } catch (Exception e) {e.printStackTrace(); setupProvinceList();}
                return false;
            }

            @Override
            public void onClose() {
                if (getActivity() != null)
                    ((BaseActivity) getActivity()).hideLoading();
                // On failure an attached fragment still builds an empty list, so the update button
                // finds an adapter and reports that nothing is selected.
                if (RegisterAddressFragment.this.isAdded()) {
                    setupProvinceList();
                    Snackbar.make(rootView, "Kiểm tra lại kết nối internet!", Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public String getTitle() {
        return "ĐĂNG KÝ";
    }
}
