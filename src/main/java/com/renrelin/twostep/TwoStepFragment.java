/*
 * Shows the user's two-step verification settings as a RecyclerView of sections: a leading guide
 * section with the on/off controls, then one section per option type from the server. loadData
 * requests the settings with a TwoStepLoadCallback, which clears the SectionListAdapter and
 * refills it with one TwoStepAdapter per section. Each adapter binds its rows and runs the actions
 * on them: enabling, disabling, adding, deleting, verifying and setting a default, each behind a
 * progress dialog. Most replies go through handleResponse, which on success clears the sections
 * and loads again. Dialog inputs are reached through the shared phoneInput and codeInput fields,
 * which are set each time such a dialog is built.
 */
package com.renrelin.twostep;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrelin.BaseFragment;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.UserInfoStore;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.LoginFragment;
import com.renrelin.topt.TotpCodec;
import com.renrelin.topt.TotpGenerator;
import com.renrelin.twostep.section.SectionAdapter;
import com.renrelin.twostep.section.SectionConfig;
import com.renrelin.twostep.section.SectionListAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoStepFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds every TwoStepAdapter and is cleared and refilled on each load.
     */
    SectionListAdapter sections;

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;

    /**
     * Sections in the order TwoStepLoadCallback appends them. showAddDialog derives the type it
     * sends to the server from a section's position here.
     */
    ArrayList<TwoStepSection> sectionList = new ArrayList<>();

    View rootView;

    /**
     * phoneInput points at the field of the latest add dialog and codeInput at the latest code
     * field. Listeners read whichever dialog set them last.
     */
    EditText phoneInput, codeInput;

    /**
     * Format of the creation date shown on each option row.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Set by TwoStepLoadCallback from two_step_verify and read by bindHeader to choose between the
     * start prompt and the off switch.
     */
    boolean twoStepEnabled = false;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.two_step_fragment, container, false);

        sections = new SectionListAdapter();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(sections);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        // Posted so that the first load, which turns the refresh spinner on, runs after the layout
        // is attached rather than during inflation.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadData(true);
            }
        });


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Turns the spinner on and fetches the settings. TwoStepLoadCallback turns the spinner off on
     * every reply or connection failure, and keeps the flag only so that a retry repeats it.
     */
    final void loadData(boolean showNotif) {
        refreshLayout.setRefreshing(true);
        ApiService.getTwoStepVerification(getActivity(), new TwoStepLoadCallback(this, showNotif));
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    /**
     * Holds a section's guide row: the description text, the set-default button and the add
     * button, split by a separator.
     */
    private class GuideViewHolder extends RecyclerView.ViewHolder {

        private final View separator;
        private final View guideRootView;
        private final TextView guideText;
        private final TextView setDefaultText;
        private final TextView addText;

        GuideViewHolder(View itemView) {
            super(itemView);
            separator = itemView.findViewById(R.id.v_sparator);
            guideRootView = itemView.findViewById(R.id.rootView);
            guideText = (TextView) itemView.findViewById(R.id.tvGuide);
            setDefaultText = (TextView) itemView.findViewById(R.id.txt_set_defaul);
            addText = (TextView) itemView.findViewById(R.id.txt_add);
        }
    }

    /**
     * Holds a section header: the title, plus the start prompt and off-switch layouts that only
     * the guide section uses.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleText;

        private final View startText;
        private final View turnOffText;

        private final View guideLayout;
        private final View switchLayout;
        private final View sectionHeaderLayout;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tvTitle);

            startText = itemView.findViewById(R.id.txt_start);
            turnOffText = itemView.findViewById(R.id.tv_turn_off);
            guideLayout = itemView.findViewById(R.id.ll_guide);
            switchLayout = itemView.findViewById(R.id.ll_switch);
            sectionHeaderLayout = itemView.findViewById(R.id.rl_section_header);
        }
    }

    /**
     * Holds one option row. container is the whole row, which is both the tap target and the popup
     * anchor used by ItemOptionsClickListener.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView headerText;
        private final TextView dateText;
        private final TextView confirmText;
        private final ImageView icon;
        final View container;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.container = itemView;
            icon = (ImageView) itemView.findViewById(R.id.imgItem);
            headerText = (TextView) itemView.findViewById(R.id.tvHeader);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
            confirmText = (TextView) itemView.findViewById(R.id.txt_confirm);
        }
    }


    /**
     * Adapter for one section, whose type string selects texts, icons and actions. The code
     * recognises GUIDE, TOTP, EMAIL, NOTIFY and SMS, and the listener classes of this package call
     * its methods.
     */
    class TwoStepAdapter extends SectionAdapter {

        // Owning fragment, used by the listener classes of this package
        final TwoStepFragment fragment = TwoStepFragment.this;

        TwoStepSection section;

        @Override
        public RecyclerView.ViewHolder createHeaderHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder createItemHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder createGuideHolder(View view) {
            return new GuideViewHolder(view);
        }

        TwoStepAdapter() {
            super(new SectionConfig.SectionBuilder(R.layout.section_2step_item)
                    .headerLayout(R.layout.section_2step_header)
                    .footerLayout(R.layout.section_2step_footer)
                    .build());
            // The no-argument form builds the guide section, which carries the header with the
            // on/off controls.
            section = new TwoStepSection("GUIDE");
        }

        TwoStepAdapter(TwoStepSection list) {
            super(new SectionConfig.SectionBuilder(R.layout.section_2step_item)
                    .headerLayout(R.layout.section_2step_header)
                    .footerLayout(R.layout.section_2step_footer)
                    .build());
            this.section = list;
        }

        @Override
        public void bindGuide(RecyclerView.ViewHolder holder) {
            GuideViewHolder guideHolder = (GuideViewHolder) holder;

            String guideDes = "";
            // All three views are reset to visible first because holders are reused across binds.
            // The checks below then hide whatever does not apply.
            guideHolder.setDefaultText.setVisibility(View.VISIBLE);
            guideHolder.addText.setVisibility(View.VISIBLE);
            guideHolder.separator.setVisibility(View.VISIBLE);

            // For the guide section the whole guide row is hidden.
            if (section.getType().equals("GUIDE")) {
                guideHolder.guideRootView.setVisibility(View.GONE);
                guideHolder.guideText.setVisibility(View.GONE);
            } else {
                guideHolder.guideRootView.setVisibility(View.VISIBLE);
                guideHolder.guideText.setVisibility(View.VISIBLE);
            }
            if (section.getType().equals("TOTP")) {
                guideDes = getResources().getString(R.string.totp_2step_des);
                guideHolder.addText.setText("THÊM KHÓA");
                // Once a TOTP section has an item, the add button and its separator are hidden, so
                // a second key cannot be requested from here.
                if (section.getItems().size() > 0) {
                    guideHolder.addText.setVisibility(View.GONE);
                    guideHolder.separator.setVisibility(View.GONE);
                }
            } else if (section.getType().equals("EMAIL")){
                guideDes = getResources().getString(R.string.email_2step_des);
                guideHolder.addText.setText("THÊM EMAIL");
            } else if (section.getType().equals("NOTIFY")) {
                guideDes = getResources().getString(R.string.notify_2step_des);
                guideHolder.addText.setText("THÊM ĐIỆN THOẠI");
                // Notification sections never show the add button.
                guideHolder.addText.setVisibility(View.GONE);
            } else if (section.getType().equals("SMS")) {
                guideDes = getResources().getString(R.string.sms_2step_des);
                guideHolder.addText.setText("THÊM ĐIỆN THOẠI");
            }


            // Set-default is hidden for the section that is already default and for an empty
            // section.
            if (section.isDefault == true || section.getItems().size() == 0) {
                guideHolder.setDefaultText.setVisibility(View.GONE);
                guideHolder.separator.setVisibility(View.GONE);
            }

            guideHolder.guideText.setText(guideDes);

            // RequestCodeClickListener reads this adapter's section, so the request names this
            // section's type.
            guideHolder.setDefaultText.setOnClickListener(new RequestCodeClickListener(this));

            guideHolder.addText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // For TOTP a new key is fetched from the server behind a progress dialog.
                    // Other types open the text input dialog instead.
                    if (section.getType().equals("TOTP")) {

                        final SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 5);
                        dialog.setTitleText("Đang gửi yêu cầu");
                        dialog.setContentText("Vui lòng chờ...");
                        dialog.show();
                        dialog.setCancelable(false);
                        ApiService.getTotpKey(getActivity(), new JsonCallback() {
                            @Override
                            public void onClose() {
                                // Unlike the other requests, a lost connection here only closes
                                // the progress dialog, without an error message.
                                dialog.dismiss();
                            }

                            @Override
                            public boolean handleResult(JSONObject response) {

                                // On success the list is cleared and reloaded.
                                return handleResponse(response, dialog, true);
                            }
                        });

                    } else {
                        showAddDialog(section);
                    }

                }
            });
        }

        @Override
        public void bindHeader(RecyclerView.ViewHolder vh) {
            String title;
            final HeaderViewHolder headerHolder = (HeaderViewHolder) vh;
            if (section.getType().equals("TOTP")) {
                title = "XÁC THỰC TOTP";
            } else if (section.getType().equals("EMAIL")) {
                title = "XÁC THỰC QUA EMAIL";
            } else if (section.getType().equals("NOTIFY")) {
                title = "XÁC THỰC QUA THÔNG BÁO";
            } else if (section.getType().equals("SMS")) {
                title = "XÁC THỰC QUA TIN NHẮN)";
            } else {
                title = "";
            }

            // The default section's title gets a second line marking it as default.
            if (section.isDefault) {
                title = title + "\n(Mặc định)";
            }


            headerHolder.titleText.setText(title);

            // For the guide section, the off switch shows when two-step is on and the start prompt
            // shows when it is off. Every other section shows only its own header layout.
            if (section.getType().equals("GUIDE")) {
                if (twoStepEnabled) {
                    headerHolder.guideLayout.setVisibility(View.GONE);
                    headerHolder.switchLayout.setVisibility(View.VISIBLE);

                } else {
                    headerHolder.guideLayout.setVisibility(View.VISIBLE);
                    headerHolder.switchLayout.setVisibility(View.GONE);
                }
                headerHolder.sectionHeaderLayout.setVisibility(View.GONE);

            } else {
                headerHolder.guideLayout.setVisibility(View.GONE);
                headerHolder.switchLayout.setVisibility(View.GONE);
                headerHolder.sectionHeaderLayout.setVisibility(View.VISIBLE);
            }

            // Turning two-step off asks for confirmation first, and only the positive button sends
            // status 0.
            headerHolder.turnOffText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity());
                    dialog.title("Thông báo");
                    dialog.iconRes(R.mipmap.ic_help);
                    dialog.content("Bạn có chắc chắn muốn TẮT xác thực 2 lớp không?");
                    dialog.positiveText("TẮT");
                    dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            updateTwoStep(0);
                        }
                    });
                    dialog.negativeText("QUAY LẠI");

                    dialog.build().show();

                }
            });

            headerHolder.startText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Starting needs no confirmation and sends status 1 at once.
                    updateTwoStep(1);

                }
            });
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder vh, int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) vh;
            // position counts within this section's own items.
            final TwoStepOption option = (TwoStepOption) section.getItems().get(position);


            itemHolder.headerText.setText(option.getName());
            // createdAt is taken as seconds. Multiplying by 1000L yields the long milliseconds
            // Date expects, so 2,000,000,000 becomes 2,000,000,000,000 without int overflow.
            itemHolder.dateText.setText("Từ ngày: " + dateFormat.format(new Date(option.createdAt * 1000L)));

            if (option.getType().equals("SMS")) {
                itemHolder.icon.setImageResource(R.mipmap.ic_2step_sms);
            } else if (option.getType().equals("TOTP")) {
                // The TOTP secret is saved as the user's key token when no token is stored yet or
                // when this option is verified (status 1). Since this runs on every bind, the
                // option bound last wins.
                if (UserInfoStore.getMyKeyToken(getActivity()).length() == 0 || option.getVerifyStatus() == 1) {
                    UserInfoStore.setMyKeyToken(getActivity(), option.getSecret());
                }
                itemHolder.icon.setImageResource(R.mipmap.ic_2step_otp);


            } else if (option.getType().equals("NOTIFY")) {
                itemHolder.icon.setImageResource(R.mipmap.ic_2step_nof);
            } else {
                // Every type other than SMS, TOTP and NOTIFY gets the email icon.
                itemHolder.icon.setImageResource(R.mipmap.ic_2step_email);
            }

            // The confirm marker shows only for unverified options, status 0.
            if (option.getVerifyStatus() == 0) {
                itemHolder.confirmText.setVisibility(View.VISIBLE);
            } else {
                itemHolder.confirmText.setVisibility(View.GONE);
            }

            itemHolder.container.setOnClickListener(new ItemOptionsClickListener(this, itemHolder, option));


        }

        @Override
        public int getItemCount() {
            return section.getItems().size();
        }


        /**
         * Asks before deleting an option, with the question worded by section type. The positive
         * button only closes the dialog, and deletion runs from the negative button behind a
         * progress dialog.
         */
        public void confirmDelete(final TwoStepOption option) {
            String message = "";
            if (section.getType().equals("TOTP")) {
                message = "Bạn có chắc chắn muốn xóa mã TOPT này không?";
            } else if (section.getType().equals("EMAIL")) {
                message = "Bạn có chắc chắn muốn xóa mã EMAIL này không?";
            } else if (section.getType().equals("NOTIFY")) {
                message = "Bạn có chắc chắn muốn xóa mã ĐIỆN THOẠI này không?";
            } else if (section.getType().equals("SMS")) {
                message = "Bạn có chắc chắn muốn xóa mã SỐ ĐIỆN THOẠI này không?";
            } else {
                message = "";
            }
            MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity());
            dialog.title("Cảnh báo");
            dialog.content(message);
            dialog.positiveText("QUAY LẠI");
            dialog.negativeText("XÓA");
            dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    final SweetAlertDialog dialog2 = new SweetAlertDialog(getActivity(), 5);
                    dialog2.setTitleText("Đang gửi yêu cầu");
                    dialog2.setContentText("Vui lòng chờ...");
                    dialog2.show();
                    dialog2.setCancelable(false);
                    // Deletion is sent by option id, and handleResponse reloads the list on
                    // success.
                    ApiService.deleteSecurityItem(getActivity(), option.getId(), new JsonCallback() {
                        @Override
                        public void onClose() {
                            showNetworkError(dialog2);
                        }

                        @Override
                        public boolean handleResult(JSONObject response) {
                            return handleResponse(response, dialog2, true);
                        }
                    });
                }
            });

            // Not cancelable, so one of the two buttons must be chosen.
            dialog.cancelable(false);

            dialog.show();


        }


        /**
         * Sends status 1 (on) or 0 (off) for two-step verification, handling the reply itself
         * instead of through handleResponse. On success the progress dialog stays as a success
         * message for 2000 ms, then the sections are cleared and loaded again with true.
         */
        private void updateTwoStep(final int status) {
            final SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 5);
            dialog.setTitleText("Đang gửi yêu cầu");
            dialog.setContentText("Vui lòng chờ...");
            dialog.show();
            dialog.setCancelable(false);


            ApiService.enableTwoStepVerify(getActivity(), status, new JsonCallback() {
                @Override
                public void onClose() {
                    showNetworkError(dialog);
                }

                @Override
                public boolean handleResult(JSONObject response) {
                    try {
                        // A reply that arrives after the fragment has detached is ignored.
                        if (!isAdded() || getActivity() == null) return false;

                        if (!ApiService.checkSession(getActivity(), response)) {
                            Intent intent = new Intent(getActivity(), MainActivity2.class);
                            intent.putExtra("fragment", LoginFragment.class.getName());
                            startActivity(intent);
                            getActivity().finish();
                            return false;
                        }

                        int errorCode = response.getInt("status");
                        String msg = response.getString("message");
                        // Status 1 is success. Any other value shows the server message as an
                        // error in the same dialog.
                        if (errorCode == 1) {
                            dialog.setTitleText("Thành Công!");
                            dialog.changeAlertType(2);
                            new CountDownTimer(2000, 500) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    dialog.dismiss();
                                    sections.removeAllSections();
                                    loadData(true);
                                }
                            }.start();
                            // A cancel of the success dialog also clears and reloads the sections.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    sections.removeAllSections();
                                    loadData(true);

                                }
                            });
                        } else {
                            dialog.setTitleText("Thông báo");
                            dialog.setContentText(msg);
                            dialog.setConfirmText("Đóng");
                            dialog.changeAlertType(1);
                        }

                    } catch (Exception e) {
                        // A reply without status or message, and any other failure, ends here and
                        // reuses the dialog for a generic error.
                        e.printStackTrace();
                        dialog.setTitleText("Thông báo");
                        dialog.setContentText("Lỗi! Vui lòng thử lại sau");
                        dialog.setConfirmText("Đóng");
                        dialog.changeAlertType(1);
                    }
                    // The result is false on every path.
                    return false;
                }
            });
        }

        /**
         * Shows an input dialog for adding an EMAIL or SMS option. On continue it sends the
         * trimmed text, the section type and a derived type number to addTwoStepVerify behind a
         * progress dialog.
         */
        private void showAddDialog(final TwoStepSection item) {
            // The number sent is the section's index in sectionList plus one. A section found at
            // index 2 sends 3, and one not found sends 0.
            int type = sectionList.indexOf(item) + 1;
            String title = "";
            String hint = "";


            // Types other than EMAIL and SMS leave the title and hint empty.
            if (item.getType().equals("EMAIL")) {
                title = "THÊM EMAIL";
                hint = "Nhập email";
            } else if (item.getType().equals("SMS")) {
                title = "THÊM SỐ ĐIỆN THOẠI";
                hint = "Nhập số điện thoại";
            }

            MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity());
            dialog.title(title);
            dialog.customView(R.layout.dialog_email_and_number_input, true);
            dialog.positiveText("Tiếp tục");
            dialog.cancelable(false);
            dialog.negativeText("Đóng");
            dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {

                    // Blank input sends nothing.
                    if (phoneInput.getText().toString().trim().length() > 0) {
                        final SweetAlertDialog dialog2 = new SweetAlertDialog(getActivity(), 5);
                        dialog2.setTitleText("Đang gửi yêu cầu");
                        dialog2.setContentText("Vui lòng chờ...");
                        dialog2.show();
                        dialog2.setCancelable(false);

                        ApiService.addTwoStepVerify(getActivity(), item.getType(), phoneInput.getText().toString().trim(), type, new JsonCallback() {
                            @Override
                            public void onClose() {
                                showNetworkError(dialog2);
                            }

                            @Override
                            public boolean handleResult(JSONObject response) {
                                return handleResponse(response, dialog2, true);
                            }
                        });

                    }


                }
            });

            // The dialog is built before the input is looked up, because the custom view exists
            // only after build(). phoneInput must be set before the continue button can read it.
            final MaterialDialog dialog2 = dialog.build();

            phoneInput = (EditText) dialog2.getCustomView().findViewById(R.id.edt_phone_number);

            phoneInput.setHint(hint);

            phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Forces the soft keyboard up when the field gains focus, and the requestFocus
                    // call below triggers this straight away.
                    if (hasFocus) {
                        dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            phoneInput.requestFocus();

            dialog2.show();
        }


        /**
         * Works out the current TOTP code for a secret on the device. Spaces are stripped first,
         * so the grouped display form also works. The secret is then decoded and re-encoded
         * through TotpCodec before it reaches TotpGenerator. If decoding throws, the stripped
         * secret is used as it is.
         */
        public String generateTotpCode(String secret) {
            String code = "";

            try {
                secret = secret.replaceAll(" ", "");
                byte[] secretBytes = TotpCodec.decode(secret, 1);
                secret = TotpCodec.encode(secretBytes, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
            TotpGenerator totpGen = new TotpGenerator("", "", secret, 30, 6);

            code = totpGen.getCode();

            return code;
        }


        /**
         * Sends a code for an option to validateTwoStep behind a progress dialog, and the list
         * reloads on success.
         */
        public void submitCode(int securityId, String code) {
            final SweetAlertDialog dialog2 = new SweetAlertDialog(getActivity(), 5);
            dialog2.setTitleText("Đang gửi yêu cầu");
            dialog2.setContentText("Vui lòng chờ...");
            dialog2.show();
            dialog2.setCancelable(false);
            ApiService.validateTwoStep(getActivity(), securityId, code, new JsonCallback() {
                @Override
                public void onClose() {
                    showNetworkError(dialog2);
                }

                @Override
                public boolean handleResult(JSONObject response) {
                    return handleResponse(response, dialog2, true);
                }
            });
        }

        /**
         * TOTP options are verified at once with a code computed here. Other types first ask the
         * server to send a code, and SmsVerifyCallback handles that reply.
         */
        public void verifyOption(final TwoStepOption option) {
            if (option.getType().equals("TOTP")) {
                submitCode(option.getId(), generateTotpCode(option.getSecret()));
            } else {
                final SweetAlertDialog dialog2 = new SweetAlertDialog(getActivity(), 5);
                dialog2.setTitleText("Đang gửi yêu cầu");
                dialog2.setContentText("Vui lòng chờ...");
                dialog2.show();
                dialog2.setCancelable(false);
                ApiService.requestSecurityConfirm(getActivity(), option.getId(), new SmsVerifyCallback(this, dialog2, option));

            }

        }

        /**
         * Asks the server through setDefaultSecurityItem to make this option the default, and the
         * list reloads on success.
         */
        public void requestVerification(final TwoStepOption option) {
            final SweetAlertDialog dialog2 = new SweetAlertDialog(getActivity(), 5);
            dialog2.setTitleText("Đang gửi yêu cầu");
            dialog2.setContentText("Vui lòng chờ...");
            dialog2.show();
            dialog2.setCancelable(false);
            ApiService.setDefaultSecurityItem(getActivity(), option.getId(), new JsonCallback() {
                @Override
                public void onClose() {
                    showNetworkError(dialog2);
                }

                @Override
                public boolean handleResult(JSONObject response) {
                    // For TOTP the secret becomes the stored key token before handleResponse reads
                    // the status, whatever the server answers.
                    if (option.getType().equals("TOTP")) {
                        UserInfoStore.setMyKeyToken(getActivity(), option.getSecret());
                    }
                    return handleResponse(response, dialog2, true);
                }
            });
        }


        /**
         * Turns a progress dialog into a connection error message and closes it after 2000 ms. The
         * 500 ms ticks do nothing.
         */
        public void showNetworkError(final SweetAlertDialog dialog) {
            dialog.setTitleText("Lỗi kết nối Internet.");
            dialog.setContentText("Vui lòng thử lại!");
            dialog.changeAlertType(1);
            new CountDownTimer(2000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    dialog.dismiss();
                }
            }.start();
        }

        /**
         * Common reply handler for the adapter's requests, checked in this order: a detached
         * fragment is ignored, a failed session opens the login screen, status 1 is shown as
         * success, and any other status shows the server message as an error. Exceptions, such as
         * missing keys, give a generic error. The result is always false.
         */
        public boolean handleResponse(JSONObject response, final SweetAlertDialog dialog, final boolean shouldReloadData) {

            try {
                if (!isAdded() || getActivity() == null) return false;

                if (!ApiService.checkSession(getActivity(), response)) {
                    Intent intent = new Intent(getActivity(), MainActivity2.class);
                    intent.putExtra("fragment", LoginFragment.class.getName());
                    startActivity(intent);
                    getActivity().finish();
                    return false;
                }

                int errorCode = response.getInt("status");
                String msg = response.getString("message");
                if (errorCode == 1) {
                    // On success the server's message becomes the dialog title.
                    dialog.setTitleText(msg);
                    dialog.changeAlertType(2);
                    // With reload, the success message stays for 2000 ms, then the sections are
                    // cleared and loaded again with false. Without reload, the progress dialog
                    // closes at once and a separate dialog shows the reply, reloading only when
                    // its button is pressed.
                    if (shouldReloadData) {
                        new CountDownTimer(2000, 500) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                dialog.dismiss();

                                sections.removeAllSections();
                                loadData(false);
                            }
                        }.start();
                    } else {
                        dialog.dismiss();
                        String message = msg;
                        try {
                            // data.message is preferred, and the top-level message stays if that
                            // key is missing.
                            message = response.getJSONObject("data").getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MaterialDialog.Builder dialog2 = new MaterialDialog.Builder(getActivity());
                        dialog2.title("Thông báo");
                        dialog2.content(message);
                        dialog2.positiveText("ĐÓNG");

                        dialog2.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                sections.removeAllSections();
                                loadData(false);

                            }
                        });
                        dialog2.build().show();
                    }
                } else {
                    dialog.setTitleText("Thông báo");
                    dialog.setContentText(msg);
                    dialog.setConfirmText("Đóng");
                    dialog.changeAlertType(1);
                }

            } catch (Exception e) {
                e.printStackTrace();
                dialog.setTitleText("Thông báo");
                dialog.setContentText("Lỗi! Vui lòng thử lại sau");
                dialog.setConfirmText("Đóng");
                dialog.changeAlertType(1);
            }


            return false;
        }


    }

    /**
     * Title shown for this screen.
     */
    @Override
    public String getTitle() {
        return "Xác thực 2 lớp";
    }
}
