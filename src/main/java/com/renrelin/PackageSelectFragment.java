/*
 * Lets the user pick a mobile network and then a price package, and saves that choice for SIM 1 or
 * SIM 2. Tapping a network button moves it along an arc, then revealFrom reveals the main content
 * in a circle, and then showPackages fills the list from PackageDao. Tapping a package opens a
 * confirmation dialog. On confirm, the choice is copied into savedUserInfo, persisted, and
 * PackageLoadTask recomputes the cost of every history record while progressDialog shows its
 * progress. The fields userInfo, selectedPackage, isSim1 and progressDialog are shared between the
 * dialog callbacks and the task. progressDialog must be assigned before the task is executed.
 */
package com.renrelin;

import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.nineoldandroids.animation.Animator;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.HistoryDao;
import com.renrelin.data.PackageDao;
import com.renrelin.data.PackageInfo2;
import com.renrelin.notify.GcmManager;
import com.renrelin.util.VersionChecks;
import com.renrelin.utils.AppUtils;
import com.renrelin.utils.CallSmsLogs;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;
import io.codetail.animation.arcanimator.ArcAnimator;
import io.codetail.animation.arcanimator.Side;

import java.util.List;

public class PackageSelectFragment extends BaseFragment {

    ListView packageList;
    /**
     * Working copy of the selection. Its msisdn field holds the network key, such as "VIETTEL",
     * and the package fields are filled in only when a choice is confirmed.
     */
    UserInfo userInfo = new UserInfo();

    TextView viettelButton = null;
    TextView vinaButton = null;
    TextView mobiButton = null;
    TextView gmobileButton = null;
    TextView vietnamMobileButton = null;
    TextView sfoneButton = null;
    View mainContent = null;
    View networkChooser = null;
    /**
     * Read from the "reselect" argument. It hides the skip button, and together with a known
     * currentPackageId it routes list clicks to the change-package dialog.
     */
    boolean isReselect;


    /**
     * Shared by every circular reveal so that each one starts slowly and speeds up.
     */
    static final AccelerateInterpolator INTERPOLATOR = new AccelerateInterpolator();
    /**
     * When true, every path that leaves this screen opens MainActivity2. When false, the task
     * simply finishes the activity.
     */
    boolean isStartMainActivity = false;
    /**
     * One listener serves all six network buttons. It identifies the button by reference, stores
     * that network's key, and then starts the arc, reveal and list sequence.
     */
    View.OnClickListener networkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View originView) {
            if (originView == viettelButton) {
                userInfo.setMsisdn("VIETTEL");
            } else if (originView == mobiButton) {
                userInfo.setMsisdn("MOBI");
            } else if (originView == vinaButton) {
                userInfo.setMsisdn("VINA");
            } else if (originView == gmobileButton) {
                userInfo.setMsisdn("GMOBILE");
            } else if (originView == vietnamMobileButton) {
                userInfo.setMsisdn("VIETNAM_MOBILE");
            } else if (originView == sfoneButton) {
                userInfo.setMsisdn("SFONE");
            }
            AppUtils.getViewCenterX(originView);
            AppUtils.getViewCenterY(originView);

            // Moves the tapped button 90 degrees along an arc to the middle of mainContent. For
            // example, a right edge of 1080 and a bottom of 1600 give a target of (540, 800).
            final ArcAnimator animator = ArcAnimator.createArcAnimator(originView, mainContent.getRight() / 2, mainContent.getBottom() / 2, 90f, Side.LEFT);
            animator.setDuration(500L);
            animator.addListener(new EmptyAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // mainContent is hidden first, and revealFrom makes it visible again so the
                    // circular reveal starts from nothing. The reveal starts from a radius of half
                    // the button's width.
                    mainContent.setVisibility(View.GONE);
                    revealFrom(mainContent, originView, originView.getWidth() / 2);
                    originView.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationEnd() {
                    super.onAnimationEnd();
                }
            });
            animator.start();
        }
    };

    /**
     * The package picked from the list. The dialog callbacks and PackageLoadTask both read it, so
     * it must be set before the task runs.
     */
    PackageInfo2 selectedPackage = null;
    /**
     * -1 means no package is known yet. onCreateView overwrites it with the stored id for the
     * chosen SIM.
     */
    int currentPackageId = -1;
    /**
     * The stored network key for the chosen SIM. A confirmed choice on a different key unregisters
     * GcmManager.
     */
    String currentNetwork = "";
    /**
     * Fetched when the fragment is constructed. Confirmed selections are copied into it and
     * persisted through UserInfoStore.
     */
    UserInfo savedUserInfo = ApplicationController.getInstance().getUserInfo();

    /**
     * Shows the list and loads the packages that PackageDao finds for the network key held in
     * userInfo. The adapter receives that key and the current package id, and a click listener is
     * attached that drives the confirmation dialogs.
     */
    public void showPackages(View origin) {

        packageList.setVisibility(View.VISIBLE);
        PackageDao packageDao = new PackageDao(getActivity());
        packageDao.open();
        List<PackageInfo2> packages = packageDao.findByNetwork(userInfo.getMsisdn());
        packageDao.setup();
        final CarrierAdapter adapter = new CarrierAdapter(getActivity());
        adapter.setItems(packages);
        adapter.setCarrier(userInfo.getMsisdn());
        adapter.setSelectedId(currentPackageId);
        packageList.setAdapter(adapter);

        packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first row is the list header
                int position2 = position - 1;
                if (position2 < 0)
                    return;
                // Ignore separators
                Object item = adapter.getItem(position - 1);
                if (item instanceof String)
                    return;
                selectedPackage = (PackageInfo2) item;

                // The reselect path runs only when the screen was opened for reselection and a
                // current package exists. Otherwise the first-time dialog below is used.
                if (currentPackageId != -1 && isReselect) {
                    // Reselect
                    // show recalculate dialog
                    if (currentPackageId != -1 && currentPackageId != selectedPackage.getId()) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                        builder.title("Th\u00f4ng b\u00e1o");
                        builder.content("B\u1ea1n c\u00f3 ch\u1eafc \u0111ang s\u1eed d\u1ee5ng g\u00f3i " + selectedPackage.getDetail() + "? B\u1ea5m \u0110\u1ed2NG B\u1ed8 \u0111\u1ec3 t\u00ednh to\u00e1n l\u1ea1i c\u01b0\u1edbc theo g\u00f3i c\u01b0\u1edbc m\u1edbi. B\u1ea5m B\u1ece QUA n\u1ebfu kh\u00f4ng mu\u1ed1n l\u01b0u l\u1ea1i thay \u0111\u1ed5i");
                        builder.positiveText("\u0110\u1ed2NG B\u1ed8");
                        builder.negativeText("B\u1ece QUA");
                        builder.callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                                if (isStartMainActivity) {
                                    Intent intent = new Intent(getActivity(), MainActivity2.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }

                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                // Stores an empty integer array before the new package is saved.
                                // The first-time path below does not do this.
                                UserInfoStore.saveIntArray(getActivity(), new Integer[]{});
                                userInfo.setPackageId(selectedPackage.getId());
                                userInfo.setCarrierName(selectedPackage.getDetail());
                                userInfo.setPrepaidStatus(selectedPackage.getType());
                                // SIM 2 keeps its selection in the subscriber name, account alias,
                                // account type and service group fields. onCreateView reads
                                // accountType and subscriberName back for that SIM, so these two
                                // mappings must stay in step.
                                if (isSim1) {
                                    savedUserInfo.setMsisdn(userInfo.getMsisdn());
                                    savedUserInfo.setCarrierName(userInfo.getCarrierName());
                                    savedUserInfo.setPackageId(userInfo.getPackageId());
                                    savedUserInfo.setPrepaidStatus(userInfo.getPrepaidStatus());
                                } else {
                                    savedUserInfo.setSubscriberName(userInfo.getMsisdn());
                                    savedUserInfo.setAccountAlias(userInfo.getCarrierName());
                                    savedUserInfo.setAccountType(userInfo.getPackageId());
                                    savedUserInfo.setServiceGroup(userInfo.getPrepaidStatus());
                                }
                                savedUserInfo.setOfflineMode(false);

                                UserInfoStore.saveUserInfo(getActivity(), savedUserInfo);
                                ApplicationController.getInstance().setTutorialShown(true);
// Network changed?
                                if (currentNetwork == null || !currentNetwork.equals(userInfo.getMsisdn())) {
                                    GcmManager.getInstance(getActivity()).unregister();
                                }
                                ApplicationController.getInstance().setCallMonitoring(true);

                                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                                builder.title("C\u1eadp nh\u1eadt gi\u00e1 c\u01b0\u1edbc");
                                builder.content("Vui l\u00f2ng \u0111\u1ee3i trong gi\u00e2y l\u00e1t");
                                // A determinate bar with a maximum of 0. onProgressUpdate replaces
                                // the maximum with the record count from the first progress value.
                                builder.progress(false, 0, true);
                                progressDialog = builder.show();


                                // The string argument is ignored by doInBackground.
                                new PackageLoadTask().execute("");

                            }
                        });
                        builder.show();
                    } else {
                        // Choosing the package already in use changes nothing. The screen only
                        // moves on when isStartMainActivity is set, and otherwise the click has no
                        // effect.
                        if (isStartMainActivity) {
                            Intent intent = new Intent(getActivity(), MainActivity2.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                    // Without this return, a reselect would fall through and also open the
                    // first-time dialog.
                    return;
                }

                // Used for a first-time choice, or for a reselect when no current package is
                // known. Its negative callback does nothing.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(" X\u00e1c nh\u1eadn");
                builder.content("H\u1ec7 th\u1ed1ng s\u1ebd t\u00ednh c\u01b0\u1edbc theo gi\u00e1 c\u1ee7a g\u00f3i " + selectedPackage.getDetail() + ". Trong qu\u00e1 tr\u00ecnh s\u1eed d\u1ee5ng v\u1ec1 sau, b\u1ea1n c\u00f3 th\u1ec3 ch\u1ecdn l\u1ea1i g\u00f3i trong m\u1ee5c C\u00e0i \u0111\u1eb7t!");
                builder.positiveText("TI\u1ebeP T\u1ee4C");
                builder.negativeText("B\u1ece QUA");
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The first-time confirmation saves the selection and recalculates the
                        // history costs, as a reselect does.
                        userInfo.setPackageId(selectedPackage.getId());
                        userInfo.setCarrierName(selectedPackage.getDetail());
                        userInfo.setPrepaidStatus(selectedPackage.getType());
                        if (isSim1) {
                            savedUserInfo.setMsisdn(userInfo.getMsisdn());
                            savedUserInfo.setCarrierName(userInfo.getCarrierName());
                            savedUserInfo.setPackageId(userInfo.getPackageId());
                            savedUserInfo.setPrepaidStatus(userInfo.getPrepaidStatus());
                        } else {
                            savedUserInfo.setSubscriberName(userInfo.getMsisdn());
                            savedUserInfo.setAccountAlias(userInfo.getCarrierName());
                            savedUserInfo.setAccountType(userInfo.getPackageId());
                            savedUserInfo.setServiceGroup(userInfo.getPrepaidStatus());
                        }
                        savedUserInfo.setOfflineMode(false);

                        UserInfoStore.saveUserInfo(getActivity(), savedUserInfo);
                        ApplicationController.getInstance().setTutorialShown(true);
// Network changed?
                        if (currentNetwork == null || !currentNetwork.equals(userInfo.getMsisdn())) {
                            GcmManager.getInstance(getActivity()).unregister();
                        }
                        ApplicationController.getInstance().setCallMonitoring(true);

                        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                        builder.title("C\u1eadp nh\u1eadt gi\u00e1 c\u01b0\u1edbc");
                        builder.content("Vui l\u00f2ng \u0111\u1ee3i trong gi\u00e2y l\u00e1t");
                        builder.progress(false, 0, true);
                        progressDialog = builder.show();
                        new PackageLoadTask().execute("");
                    }
                });
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                });
                builder.show();

            }
        });

    }


    static {
        new AccelerateDecelerateInterpolator();
        new DecelerateInterpolator();
    }

    @Override
    public String getTitle() {

        return getString(R.string.pick_package_lowcase);
    }

    @Override
    public void onCreate(Bundle avedInstanceState) {
        super.onCreate(avedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_network_select, menu);
    }

    /**
     * Chosen in onCreateView from the "sim" argument. It selects which group of savedUserInfo
     * fields a choice is written to, and which package the task replaces.
     */
    boolean isSim1 = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_first_time, container, false);

        // The fragment must have arguments here, because getArguments() is dereferenced without a
        // check.
        isReselect = getArguments().getBoolean("reselect", false);
        String network = getArguments().getString("network");
        userInfo.setMsisdn(network);
        // A missing "sim" argument or "1" means SIM 1, and any other value means SIM 2. For
        // example, "2" reads accountType and subscriberName as the current package and network.
        if (getArguments().getString("sim") == null || getArguments().getString("sim").equals("1")) {
            isSim1 = true;
            currentPackageId = ApplicationController.getInstance().getUserInfo().getPackageId();
            currentNetwork = ApplicationController.getInstance().getUserInfo().getMsisdn();
        }else{
            isSim1 = false;
            currentPackageId = ApplicationController.getInstance().getUserInfo().getAccountType();
            currentNetwork = ApplicationController.getInstance().getUserInfo().getSubscriberName();
        }
        // 320 is the fallback width when no activity is attached. It still drives the button sizes
        // below.
        int screenWidth = 320;
        int screenHeight;
        if (getActivity() != null) {
            WindowManager w = getActivity().getWindowManager();
            // Display.getSize exists only from API 13, so older devices use the deprecated
            // getWidth and getHeight.
            if (VersionChecks.isAtLeastHoneycombMr2()) {
                Point size = new Point();
                w.getDefaultDisplay().getSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            } else {
                Display d = w.getDefaultDisplay();
                screenWidth = d.getWidth();
                screenHeight = d.getHeight();
            }
        }
        final RippleView skipButton = (RippleView) view.findViewById(R.id.skip);
        if (isReselect) {
            skipButton.setVisibility(View.GONE);
        }
        // Skipping uses the first package PackageDao returns for VIETTEL, so that list must not be
        // empty. On confirm, the choice is always written to the SIM 1 fields, whatever isSim1
        // says, and MainActivity2 opens without the cost recalculation task.
        skipButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                PackageDao packageDao = new PackageDao(getActivity());
                packageDao.open();
                final PackageInfo2 viettel = packageDao.findByNetwork("VIETTEL").get(0);

                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title("X\u00e1c nh\u1eadn");
                builder.content("H\u1ec7 th\u1ed1ng s\u1ebd t\u1ea1m t\u00ednh c\u01b0\u1edbc v\u00e0 c\u1ea3nh b\u00e1o theo gi\u00e1 c\u1ee7a g\u00f3i " + viettel.getDetail() + ". Trong qu\u00e1 tr\u00ecnh s\u1eed d\u1ee5ng v\u1ec1 sau, b\u1ea1n c\u00f3 th\u1ec3 ch\u1ecdn l\u1ea1i g\u00f3i trong m\u1ee5c C\u00e0i \u0111\u1eb7t!");
                builder.positiveText("Ti\u1ebfp theo");
                builder.negativeText("Quay l\u1ea1i");
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        userInfo.setMsisdn("VIETTEL");
                        userInfo.setPackageId(viettel.getId());
                        userInfo.setCarrierName(viettel.getDetail());
                        userInfo.setPrepaidStatus(viettel.getType());
                        userInfo.setPackageCustom(false);
                        savedUserInfo.setMsisdn(userInfo.getMsisdn());
                        savedUserInfo.setCarrierName(userInfo.getCarrierName());
                        savedUserInfo.setPackageId(userInfo.getPackageId());
                        savedUserInfo.setPrepaidStatus(userInfo.getPrepaidStatus());
                        savedUserInfo.setOfflineMode(false);
                        UserInfoStore.saveUserInfo(getActivity(), savedUserInfo);
                        ApplicationController.getInstance().setTutorialShown(true);
                        Intent intent = new Intent(getActivity(), MainActivity2.class);
                        startActivity(intent);
                        getActivity().finish();

                    }
                });
                builder.show();
            }
        });
        viettelButton = (TextView) view.findViewById(R.id.viettel);
        mobiButton = (TextView) view.findViewById(R.id.mobi);
        vinaButton = (TextView) view.findViewById(R.id.vina);
        gmobileButton = (TextView) view.findViewById(R.id.gmoblie);
        vietnamMobileButton = (TextView) view.findViewById(R.id.vietnam_mobile);
        sfoneButton = (TextView) view.findViewById(R.id.sfone);


        // The first three network buttons get a quarter of the screen width and the other three a
        // fifth. For example, 1080 px gives 270 px and 216 px squares.
        int sizeNorm = screenWidth / 4;
        int smallSize = screenWidth /5;

        viettelButton.getLayoutParams().height = sizeNorm;
        viettelButton.getLayoutParams().width = sizeNorm;
        vinaButton.getLayoutParams().height = sizeNorm;
        vinaButton.getLayoutParams().width = sizeNorm;
        mobiButton.getLayoutParams().height = sizeNorm;
        mobiButton.getLayoutParams().width = sizeNorm;
        gmobileButton.getLayoutParams().height = smallSize;
        gmobileButton.getLayoutParams().width = smallSize;
        vietnamMobileButton.getLayoutParams().height = smallSize;
        vietnamMobileButton.getLayoutParams().width = smallSize;
        sfoneButton.getLayoutParams().height = smallSize;
        sfoneButton.getLayoutParams().width = smallSize;


        if (getArguments() != null) {
            isStartMainActivity = getArguments().getBoolean("isStartMainActivity", false);
        }
        packageList = (ListView) view.findViewById(R.id.listpackages);
        // The header is added before an adapter is set, as older ListView versions require. It is
        // the reason list positions are shifted by one in showPackages.
        View header = inflater.inflate(R.layout.package_select_header, null, false);
        packageList.addHeaderView(header);
        TextView guide  = (TextView) header.findViewById(R.id.guide);
        TextView custom = (TextView) header.findViewById(R.id.custom_package);


        // Opens the package detail screen in custom mode with a starting package id chosen by
        // network: VIETTEL sends 1, MOBI 11, VINA 20, and any other network 0. This activity then
        // finishes.
        custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No network key is set yet, so there is nothing to base a custom package on.
                if (userInfo.getMsisdn() == null) {
                    return;
                }
                Intent packageDetailIntent = new Intent(getActivity(), SingleFragmentActivity.class);
                packageDetailIntent.putExtra("fragment", PackageDetailFragment.class.getName());
                int packageId = 0;
                if (userInfo.getMsisdn().equals("VIETTEL")) {
                    packageId = 1;
                } else if (userInfo.getMsisdn().equals("MOBI")) {
                    packageId = 11;
                } else if (userInfo.getMsisdn().equals("VINA")) {
                    packageId = 20;
                }

                packageDetailIntent.putExtra("packageId", packageId);
                packageDetailIntent.putExtra("isPackageCustom", true);

                packageDetailIntent.putExtra("network", userInfo.getMsisdn());
                packageDetailIntent.putExtra("isStartMainActivity", isStartMainActivity); // Forward to next level

                getActivity().startActivity(packageDetailIntent);
                getActivity().finish();


            }
        });

        mainContent = view.findViewById(R.id.main_content);
        networkChooser = view.findViewById(R.id.choseNetwork);

        viettelButton.setOnClickListener(networkClickListener);
        mobiButton.setOnClickListener(networkClickListener);
        vinaButton.setOnClickListener(networkClickListener);
        gmobileButton.setOnClickListener(networkClickListener);
        vietnamMobileButton.setOnClickListener(networkClickListener);
        sfoneButton.setOnClickListener(networkClickListener);

        // Opening this screen always turns auto top-up off and persists the change, if it was on.
        if (ApplicationController.getInstance().getUserInfo().isAutoTopUp()) {
            // Turn off auto topup
            ApplicationController.getInstance().getUserInfo().setAutoTopUp(false);
            UserInfoStore.saveUserInfo(getActivity(), ApplicationController.getInstance().getUserInfo());
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hides the package list and shows all six network buttons again so that another network
        // can be chosen. The visibility of mainContent and networkChooser is not changed here.
        if (item.getItemId() == R.id.showNetwork) {
            packageList.setVisibility(View.GONE);
            viettelButton.setVisibility(View.VISIBLE);
            mobiButton.setVisibility(View.VISIBLE);
            vinaButton.setVisibility(View.VISIBLE);
            gmobileButton.setVisibility(View.VISIBLE);
            vietnamMobileButton.setVisibility(View.VISIBLE);
            sfoneButton.setVisibility(View.VISIBLE);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves only the package area visible and reveals targetView in a circle centred at half the
     * origin's right edge and at its bottom. The radius grows from startRadius to 1.5 times the
     * target's larger side: a 1080 by 1920 target ends at 2880.
     */
    void revealFrom(final View targetView, final View originView, float startRadius) {
        // Hide every network button except the tapped one
        if (originView == viettelButton) {
            mobiButton.setVisibility(View.GONE);
            vinaButton.setVisibility(View.GONE);
            gmobileButton.setVisibility(View.GONE);
            vietnamMobileButton.setVisibility(View.GONE);
            sfoneButton.setVisibility(View.GONE);
        } else if (originView == mobiButton) {
            viettelButton.setVisibility(View.GONE);
            vinaButton.setVisibility(View.GONE);
            gmobileButton.setVisibility(View.GONE);
            vietnamMobileButton.setVisibility(View.GONE);
            sfoneButton.setVisibility(View.GONE);
        } else if (originView == vinaButton) {
            viettelButton.setVisibility(View.GONE);
            mobiButton.setVisibility(View.GONE);
            gmobileButton.setVisibility(View.GONE);
            vietnamMobileButton.setVisibility(View.GONE);
            sfoneButton.setVisibility(View.GONE);
        } else if (originView == gmobileButton) {
            viettelButton.setVisibility(View.GONE);
            mobiButton.setVisibility(View.GONE);
            vinaButton.setVisibility(View.GONE);
            vietnamMobileButton.setVisibility(View.GONE);
            sfoneButton.setVisibility(View.GONE);
        } else if (originView == vietnamMobileButton) {
            viettelButton.setVisibility(View.GONE);
            mobiButton.setVisibility(View.GONE);
            vinaButton.setVisibility(View.GONE);
            gmobileButton.setVisibility(View.GONE);
            sfoneButton.setVisibility(View.GONE);
        } else if (originView == sfoneButton) {
            viettelButton.setVisibility(View.GONE);
            mobiButton.setVisibility(View.GONE);
            vinaButton.setVisibility(View.GONE);
            gmobileButton.setVisibility(View.GONE);
            vietnamMobileButton.setVisibility(View.GONE);
        }
        originView.setVisibility(View.GONE);
        networkChooser.setVisibility(View.GONE);

        targetView.setVisibility(View.VISIBLE);


        float finalMaxRadius = Math.max(targetView.getWidth(), targetView.getHeight()) * 1.5f;

        SupportAnimator revealAnimator = ViewAnimationUtils.createCircularReveal(targetView, originView.getRight() / 2, originView.getBottom(), startRadius, finalMaxRadius);
        revealAnimator.setDuration(500L);
        revealAnimator.setInterpolator(INTERPOLATOR);
        // Both end callbacks hide the origin and load the packages, so the list appears through
        // either listener interface. A cancelled reveal only hides the origin and does not load
        // the list.
        revealAnimator.addListener(new EmptyAnimationListener()
        {
            @Override
            public void onAnimationEnd() {
                originView.setVisibility(View.GONE);
                showPackages(originView);
            }

            @Override
            public void onAnimationCancel() {
                super.onAnimationCancel();
                originView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                originView.setVisibility(View.GONE);
                showPackages(originView);
            }

        }
        );

        revealAnimator.start();

    }

    /**
     * Empty implementations of both the codetail and the nineoldandroids listener interfaces. One
     * anonymous subclass can therefore be given to ArcAnimator or SupportAnimator and override
     * only the callbacks it needs.
     */
    private static class EmptyAnimationListener implements SupportAnimator.AnimatorListener, Animator.AnimatorListener {
        @Override
        public void onAnimationEnd() {
        }

        @Override
        public void onAnimationRepeat() {
        }

        @Override
        public void onAnimationCancel() {
        }

        @Override
        public void onAnimationStart() {
        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

    }

    /** Recalculates the cost of every history record with the newly selected package. */
    private class PackageLoadTask extends AsyncTask<String, Integer, String> {
        /**
         * Set to 1 after the first progress value, so the maximum is taken only from the total.
         */
        int hasStartedProgress = 0;
        protected void onPreExecute() {
        }

        /**
         * Picks the record source from the PIN setting. When a PIN is required, records come from
         * the call and SMS logs through CallSmsLogs; otherwise every stored record since 0 comes
         * from HistoryDao. Each record's cost is stored as its weight and written back through
         * HistoryDao.
         */
        protected String doInBackground(String... foo) {
                HistoryDao historyDao = new HistoryDao(getActivity());
                historyDao.open();
                // The costs follow the package just chosen for this SIM.
                if (isSim1) ApplicationController.getInstance().getUserInfo().setCurrentPackage(selectedPackage);
                else ApplicationController.getInstance().getUserInfo().setNextPackage(selectedPackage);

                List<AppUsageInfo> histories = null;

                if (ApplicationController.getInstance().getUserInfo().isPinRequired()) {
                   histories =  CallSmsLogs.getRecentCalls(getActivity(), 0, 0, 0L);
                    // addAll runs before the null check below, so getRecentCalls must return a
                    // modifiable, non-null list.
                    histories.addAll(CallSmsLogs.getSms(getActivity(), 0, 0, 0L));
                }else{
                    histories = historyDao.getRecordsSince(0L, 0L);
                }

                // Returning null still leads to onPostExecute, so the dialog closes and the screen
                // moves on.
                if (histories == null)
                    return null;

                publishProgress(histories.size());

                int cursor = 0;

                for (AppUsageInfo history : histories) {

                        cursor++;

                        // A record flagged 2 is priced with the next package, and any other record
                        // with the current package.
                        history.setWeight(AppUtils.calculateFee(history, history.getFlags() == 2 ? ApplicationController.getInstance().getUserInfo().getNextPackage() : ApplicationController.getInstance().getUserInfo().getCurrentPackage(), getActivity(), false));
                        if (ApplicationController.getInstance().getUserInfo().isPinRequired()) {

                            historyDao.updateCost(history, false);
                        }else{

                            // In the database path, the flag is cleared after pricing. A record
                            // flagged 2 therefore takes its cost from the next package once and is
                            // then stored as an ordinary record.
                            history.setFlags(0);
                            historyDao.updateCost(history, true);
                            // Update to database
                        }

                        publishProgress(cursor);

                }
                historyDao.setup();

            return null;
        }


        /**
         * Shows a done message, then waits 2000 ms on the UI thread before closing. If the
         * fragment has been detached by then, it returns early and leaves the dialog open.
         */
        protected void onPostExecute(final String json) {
            progressDialog.setContent("Xong!");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (getActivity() == null)
                                        return;
                                    progressDialog.dismiss();

                                    if (!isStartMainActivity) {
                                       getActivity().finish();
                                    } else {


                                        Intent intent = new Intent(getActivity(), MainActivity2.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }


                                }
                            }, 2000L);
        }


        /**
         * The first value sets the maximum to the record total and the later values move the bar.
         * This relies on the order in which doInBackground publishes them.
         */
        protected void onProgressUpdate(Integer... progress) {

            if (hasStartedProgress == 0) {
                hasStartedProgress = 1;
                progressDialog.setMaxProgress(progress[0].intValue());
            }
            progressDialog.setProgress(progress[0]);
        }
    }
    /**
     * Shared between the confirm callbacks and PackageLoadTask. It is null until a confirmation
     * shows the progress dialog.
     */
    MaterialDialog progressDialog =null;



}
