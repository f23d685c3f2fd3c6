/*
 * Shows one mobile package's prices for SIM 1 or SIM 2, lets the user edit and save them, and
 * lists that SIM's promotions below. onCreateView reads the arguments, wires the header controls
 * and starts PackageLoadTask, which picks the package from stored user info or PackageDao and
 * hands it to setPackage on the UI thread. Saving writes the edited package into the shared
 * ApplicationController user info and UserInfoStore. It then either opens MainActivity2 or, after
 * a confirm dialog, runs PackageSyncTask to recompute the cost of every logged record. simIndex
 * selects which SIM is read and written, and activities started here report back through
 * onActivityResult with request code 1 or 2.
 */
package com.renrelin;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ns.developer.tagview.entity.Tag;
import com.renrelin.charge.custom.PackageCustomFragment;
import com.renrelin.charge.custom.Promotion;
import com.renrelin.charge.custom.PromotionListFragment;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.HistoryDao;
import com.renrelin.data.PackageDao;
import com.renrelin.data.PackageInfo2;
import com.renrelin.notify.GcmManager;
import com.renrelin.utils.AppUtils;
import com.renrelin.utils.CallSmsLogs;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class PackageDetailFragment extends BaseFragment implements
		DatePickerDialog.OnDateSetListener {
	/**
	 * Starts at 0 and is set to 1 or 2 only by the SIM menu items; the save paths and
	 * getDisplayTitle treat every value other than 2 as SIM 1.
	 */
	int simIndex = 0;
	/**
	 * Row id passed to PackageDao.findById when no stored package applies; it comes from the
	 * arguments and is replaced by the SIM's stored id after a SIM menu switch or a request-code-1
	 * result.
	 */
	int packageId = 0;
	/**
	 * Read from "isPackageCustom"; when true, PackageLoadTask turns the SIM 1 package into an id-0
	 * custom copy and setPackage enters edit mode at once.
	 */
	boolean isCustom = false;
	TextView nameView = null;
	TextView introView = null;
	EditText intraCallCostField = null;
	EditText extraCallCostField = null;
	EditText intraSmsCostField = null;
	EditText extraSmsCostField = null;
	EditText roamingSmsCostField = null;
	RippleView actionButton = null;
	View actionBorder = null;
	TextView prenameView = null;
	TextView costTitleView = null;
	DecimalFormat priceFormat = new DecimalFormat("###,###");
	/**
	 * Used for all five price fields: no grouping and no fraction digits, so 1250.6 is shown as
	 * "1251" under DecimalFormat's default half-even rounding.
	 */
	DecimalFormat priceFormat2 = new DecimalFormat("######");
	/**
	 * Package currently shown, assigned only in setPackage; the save, search and arrow handlers do
	 * nothing with it while it is null, and saving edits this object in place before storing it.
	 */
	PackageInfo2 packageInfo = null;
	View layoutView;
	ImageView arrowImage;
	/**
	 * False shows the package code in introView, true shows its network text; the arrow icon
	 * follows the same flag.
	 */
	boolean arrowExpanded = false;
	/**
	 * Mirrors whether the five price fields are enabled; every place that sets it calls setEnabled
	 * on all five right after.
	 */
	boolean editable = false;

	/**
	 * From "isStartMainActivity"; when true, saving stores the package and opens MainActivity2
	 * even if no price changed, skipping the confirm dialog and the sync.
	 */
	boolean startMainActivity = false;

	/**
	 * Compared on save with the SIM's stored network before that is overwritten; if either is null
	 * or they differ, GcmManager is unregistered. In custom loading it also becomes the package
	 * code.
	 */
	String network;
	/**
	 * Cleared when the edit button is tapped and set when any parsed field differs from the
	 * package, so only edits made in this session count.
	 */
	private boolean changed = false;
	View headerView = null;

	/**
	 * Shared by the sync triggers and PackageSyncTask; it must be shown before the task is
	 * executed, because onProgressUpdate and onPostExecute write into it.
	 */
	MaterialDialog progressDialog = null;

	private void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	// leaves edit mode and shows the prices of the selected SIM's package again
	private void getDisplayTitle() {
		saveButton.setVisibility(View.GONE);
		editable = false;
		intraCallCostField.setEnabled(editable);
		extraCallCostField.setEnabled(editable);
		extraSmsCostField.setEnabled(editable);
		intraSmsCostField.setEnabled(editable);
		roamingSmsCostField.setEnabled(editable);
		editButton.setVisibility(View.VISIBLE);
		editRipple.setVisibility(View.VISIBLE);

		// Takes the SIM's package from the shared user info, not from the packageInfo field; when
		// the user info holds none for that SIM, the fields keep their current text.
		PackageInfo2 packageInfo;
		if (simIndex == 2) {
			packageInfo = ApplicationController.getInstance().getUserInfo()
					.getSim2Package();
		} else {
			packageInfo = ApplicationController.getInstance().getUserInfo()
					.getSim1Package();
		}
		if (packageInfo != null) {
			// Field mapping used here, in setPackage and in the save handler alike: intra SMS
			// shows rate, extra SMS bonus, roaming SMS validity, intra call price, extra call
			// discount.
			intraSmsCostField.setText(priceFormat2.format(packageInfo.getRate()));
			extraSmsCostField.setText(priceFormat2.format(packageInfo.getBonus()));
			roamingSmsCostField.setText(priceFormat2.format(packageInfo.getValidity()));
			intraCallCostField.setText(priceFormat2.format(packageInfo.getPrice()));
			extraCallCostField.setText(priceFormat2.format(packageInfo.getDiscount()));
		}
	}

	public PackageDetailFragment() {
	}

	RippleView editRipple;
	ImageView editButton;

	private void startEditing() {
		editable = true;
		editRipple.setVisibility(View.GONE);
		saveButton.setVisibility(View.VISIBLE);
		// The save button scales and fades in from zero over 700 ms while the edit ripple is
		// hidden, so only one of the two buttons is visible at a time.
		ObjectAnimator scaleXRipple = ObjectAnimator.ofFloat(saveButton,
				"scaleX", new float[] { 0f, 1f });
		ObjectAnimator scaleYRipple = ObjectAnimator.ofFloat(saveButton,
				"scaleY", new float[] { 0f, 1f });
		ObjectAnimator alphaRipple = ObjectAnimator.ofFloat(saveButton,
				"alpha", new float[] { 0f, 1f });
		AnimatorSet factory = new AnimatorSet();
		factory.playTogether(new ObjectAnimator[] { scaleXRipple, scaleYRipple, alphaRipple });
		factory.setDuration(700);
		factory.start();
		// Fields are enabled after the animation starts; the edit icon is hidden last, and
		// getDisplayTitle or the save handlers restore it.
		intraCallCostField.setEnabled(editable);
		extraCallCostField.setEnabled(editable);
		extraSmsCostField.setEnabled(editable);
		intraSmsCostField.setEnabled(editable);
		roamingSmsCostField.setEnabled(editable);
		editButton.setVisibility(View.GONE);
	}

	@Override
	public String getTitle() {
		return getString(R.string.package_detail);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 1 returns from the edit ripple's SingleFragmentActivity. The SIM's stored package
		// id is reloaded; on a single-SIM device SIM 1's id is used even when simIndex is 2.
		if (requestCode == 1) {
			if (ApplicationController.getInstance().getUserInfo().isDualSim() && simIndex == 2) {
				packageId = ApplicationController.getInstance().getUserInfo().getSim2PackageId();
			} else {
				packageId = ApplicationController.getInstance().getUserInfo().getSim1PackageId();
			}
			new PackageLoadTask().execute("");
		} else if (requestCode == 2) {
			// Code 2 returns from PackageCustomFragment or PromotionListFragment. The adapter is
			// redrawn because those screens may have changed the shared promotion list; on
			// RESULT_OK a Snackbar points to the sync icon.
			if ( promotionAdapter != null) {
				promotionAdapter.notifyDataSetChanged();
				if (resultCode == Activity.RESULT_OK) {
					Snackbar.make(layoutView,
							"Bạn có thể bấm vào biểu tượng góc phải trên cùng màn hình để ĐỒNG BỘ lại cước!",
							Snackbar.LENGTH_LONG).show();
				}
			}
		}
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Dual-SIM devices get the menu variant with SIM choices; onOptionsItemSelected handles
		// the sim1, sim2 and action_sync ids.
		if (ApplicationController.getInstance().getUserInfo().isDualSim()) {
			getActivity().getMenuInflater().inflate(
					R.menu.menu_package_detail_dual_sim, menu);
		} else {
			getActivity().getMenuInflater().inflate(R.menu.menu_package_detail,
					menu);
		}
	}

	ImageView addPromotionButton;
	PromotionAdapter promotionAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent because it is added below as the ListView's header view.
		headerView = inflater.inflate(R.layout.package_detail_header, null,
				false);
		layoutView = headerView.findViewById(R.id.layout);
		nameView = (TextView) headerView.findViewById(R.id.name);
		prenameView = (TextView) headerView.findViewById(R.id.name);
		introView = (TextView) headerView.findViewById(R.id.intro);
		intraCallCostField = (EditText) headerView.findViewById(R.id.intra_call_cost);
		extraCallCostField = (EditText) headerView.findViewById(R.id.extra_call_cost);
		intraSmsCostField = (EditText) headerView.findViewById(R.id.intra_sms_cost);
		extraSmsCostField = (EditText) headerView.findViewById(R.id.extra_sms_cost);
		roamingSmsCostField = (EditText) headerView.findViewById(R.id.roaming_sms_cost);
		costTitleView = (TextView) headerView.findViewById(R.id.cost_title);
		actionButton = (RippleView) headerView.findViewById(R.id.action);
		actionBorder = headerView.findViewById(R.id.action_border);
		arrowImage = (ImageView) headerView.findViewById(R.id.arrow);
		View arrowLine = headerView.findViewById(R.id.arrow_line);

		editButton = (ImageView) headerView.findViewById(R.id.edit_package);

		// Entering edit mode resets changed so the save handler compares against the package as it
		// is now, then shows a Snackbar with a close action.
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changed = false;
				startEditing();
				final Snackbar snackbar = Snackbar
						.make(layoutView,
								"Sau khi thay đổi giá cước hãy bấm nút hình tròn màu xanh để lưu lại!",
								Snackbar.LENGTH_LONG);
				snackbar.setAction("ĐÓNG", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						snackbar.dismiss();
					}
				});
				snackbar.show();

			}
		});
		// Toggles introView between code and network text, for example collapsed showing the code,
		// then a tap sets the up arrow and shows the network; trailing spaces are kept in both.
		arrowLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (arrowExpanded) {
					arrowImage.setImageResource(R.mipmap.ic_arrow_down);
					if (packageInfo != null) {
						introView.setText(packageInfo.getCode() + "      ");
					}
				} else {
					arrowImage.setImageResource(R.mipmap.ic_arrow_up);
					if (packageInfo != null) {
						introView.setText(packageInfo.getNetwork() + "      ");
					}
				}
				arrowExpanded = !arrowExpanded;
			}
		});
		// Replaces the earlier assignment from R.id.name; setPackage, which runs only after the
		// load task finishes, writes its heading into this view.
		prenameView = (TextView) headerView.findViewById(R.id.prename);
		// Arguments read here: packageId, network, and the optional isPackageCustom and
		// isStartMainActivity flags, both defaulting to false.
		// Router's "package" links carry the id as text.
		packageId = getArguments().getString("packageId") != null
				? Integer.parseInt(getArguments().getString("packageId")) : getArguments().getInt("packageId");
		// Network argument, used in custom loading and in the network-change check on save.
		network = getArguments().getString("network");
		isCustom = getArguments().getBoolean("isPackageCustom", false);
		if (getArguments() != null) {
			startMainActivity = getArguments().getBoolean("isStartMainActivity", false);
		}
		// The edit ripple opens SingleFragmentActivity with no extras under request code 1, and
		// onActivityResult then reloads the package.
		editRipple = (RippleView) headerView.findViewById(R.id.ripple_view);
		editRipple
				.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
					@Override
					public void onComplete(RippleView rippleView) {
						Intent intent = new Intent(getActivity(),
								SingleFragmentActivity.class);
						startActivityForResult(intent, 1);
					}
				});

		editRipple.setRippleDuration(200);

		// The edit ripple scales in from zero over 700 ms each time the view is created.
		ObjectAnimator scaleXRipple2 = ObjectAnimator.ofFloat(editRipple,
				"scaleX", new float[] { 0f, 1f });
		ObjectAnimator scaleYRipple2 = ObjectAnimator.ofFloat(editRipple,
				"scaleY", new float[] { 0f, 1f });
		AnimatorSet factory2 = new AnimatorSet();
		factory2.playTogether(new ObjectAnimator[] { scaleXRipple2,
						scaleYRipple2 });
		factory2.setDuration(700);
		factory2.start();
		saveButton = (RippleView) headerView.findViewById(R.id.ripple_view_save);
		// Save handler: reads the five fields into packageInfo, then either just leaves edit mode,
		// stores and opens MainActivity2, or asks for confirmation before storing and syncing.
		saveButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rippleView) {
				if (packageInfo == null) // not selected package yet
					return;

				// Each field is parsed on its own; a field that is empty or not a number leaves
				// its d value at 0 and its package value untouched, and only the first field logs
				// the exception.
				float d1 = 0, d2 = 0, d3 = 0, d4 = 0, d5 = 0;
				try {
					d1 = Float.valueOf(intraCallCostField.getText().toString().trim());
					// Exact float comparison; the setter runs only when the value differs, and
					// that marks the package changed.
					if (d1 != packageInfo.getPrice()) {
						changed = true;
						packageInfo.setPrice(d1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					d2 = Float.valueOf(extraCallCostField.getText().toString().trim());
					if (d2 != packageInfo.getDiscount()) {
						changed = true;
						packageInfo.setDiscount(d2);
					}
				} catch (Exception ex) {
				}
				try {
					d3 = Float.valueOf(intraSmsCostField.getText().toString().trim());
					if (d3 != packageInfo.getRate()) {
						changed = true;
						packageInfo.setRate(d3);
					}
				} catch (Exception ex) {
				}
				try {
					d4 = Float.valueOf(extraSmsCostField.getText().toString().trim());
					if (d4 != packageInfo.getBonus()) {
						changed = true;
						packageInfo.setBonus(d4);
					}
				} catch (Exception ex) {
				}
				try {
					d5 = Float.valueOf(roamingSmsCostField.getText().toString().trim());
					if (d5 != packageInfo.getValidity()) {
						changed = true;
						packageInfo.setValidity(d5);
					}
				} catch (Exception ex) {
				}

				// When all five read as 0, whether typed or unparseable, it returns before
				// anything is stored and stays in edit mode, though setters above may already have
				// changed packageInfo in memory.
				if (d1 == 0 && d2 == 0 && d3 == 0 && d4 == 0 && d5 == 0) {
					showToast("Bạn chưa nhập giá cước!");
					return;
				}

				// Nothing changed and not in the MainActivity2 flow: edit mode ends locally with
				// no dialog and no storage.
				if (!changed && !startMainActivity) {
					saveButton.setVisibility(View.GONE);
					editable = false;
					intraCallCostField.setEnabled(editable);
					extraCallCostField.setEnabled(editable);
					extraSmsCostField.setEnabled(editable);
					intraSmsCostField.setEnabled(editable);
					roamingSmsCostField.setEnabled(editable);
					editButton.setVisibility(View.VISIBLE);
					editRipple.setVisibility(View.VISIBLE);
				} else {
					// A changed package with a nonzero id gets " (chỉnh sửa)" appended to its
					// detail; the condition reads SIM 1's stored flag whichever SIM is selected.
					if (changed) {
						if (packageInfo.getId() != 0 && !ApplicationController.getInstance().getUserInfo().isSim1PackageStored()) {
							packageInfo.setDetail(packageInfo.getDetail() + " (chỉnh sửa)");
						}
					}
					// MainActivity2 flow: stores the package for the selected SIM, starts
					// MainActivity2 and finishes the host activity; no sync runs here.
					if (startMainActivity) {
						if (simIndex == 2) {
							ApplicationController.getInstance().setTutorialShown(true);
							// Compared before setSim2Network overwrites the stored network, so the
							// check sees the old value.
							if (network == null || ApplicationController.getInstance().getUserInfo().getSim2Network() == null || !network.equals(ApplicationController.getInstance().getUserInfo().getSim2Network())) {
								GcmManager.getInstance(getActivity()).unregister();
							}
							// The user info's network is set from the package name, and its
							// package name from the package detail.
							ApplicationController.getInstance().getUserInfo().setSim2Network(packageInfo.getName());
							ApplicationController.getInstance().getUserInfo().setSim2PackageName(packageInfo.getDetail());
							ApplicationController.getInstance().getUserInfo().setSim2PackageId(packageInfo.getId());
							ApplicationController.getInstance().getUserInfo().setSim2PackageStored(true);
							ApplicationController.getInstance().getUserInfo().setSim2Package(packageInfo);
							ApplicationController.getInstance().getUserInfo().setSim2PackageType(packageInfo.getType());
							// Persists the user info; saveNetworkInfo2 stores the package itself,
							// which PackageLoadTask reads back with loadNetworkInfo2 once the SIM
							// 2 stored flag is set.
							UserInfoStore.saveUserInfo(getActivity(), ApplicationController.getInstance().getUserInfo());
							UserInfoStore.saveNetworkInfo2(getActivity(),
									packageInfo);
						} else {
							// save as user new package
							ApplicationController.getInstance().setTutorialShown(true);
							if (network == null || ApplicationController.getInstance().getUserInfo().getSim1Network() == null || !network.equals(ApplicationController.getInstance().getUserInfo().getSim1Network())) {	// network changed
								GcmManager.getInstance(getActivity()).unregister();
							}
							ApplicationController.getInstance().getUserInfo().setSim1Network(packageInfo.getName());
							ApplicationController.getInstance().getUserInfo().setSim1PackageName(packageInfo.getDetail());
							ApplicationController.getInstance().getUserInfo().setSim1PackageId(packageInfo.getId());
							ApplicationController.getInstance().getUserInfo().setSim1PackageStored(true);
							ApplicationController.getInstance().getUserInfo().setSim1Package(packageInfo);
							ApplicationController.getInstance().getUserInfo().setSim1PackageType(packageInfo.getType());
							// SIM 1 counterpart: saveNetworkInfo pairs with loadNetworkInfo in
							// PackageLoadTask.
							UserInfoStore.saveUserInfo(getActivity(), ApplicationController.getInstance().getUserInfo());
							UserInfoStore.saveNetworkInfo(getActivity(),
									packageInfo);
						}
						Intent intent = new Intent(getActivity(), MainActivity2.class);
						startActivity(intent);
						getActivity().finish();

						return;
					}

					// A changed package outside the MainActivity2 flow needs confirmation; the
					// dialog is made non-cancelable below, so one of its two buttons must be
					// chosen.
					MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
					builder.title("Thông báo");
					builder.content("Bạn có chắc đang sử dụng gói " + packageInfo.getDetail() + "? " +
							"Bấm ĐỒNG BỘ để tính toán lại cước theo gói cước mới. Bấm BỎ QUA nếu không muốn lưu lại thay đổi");
					builder.positiveText("ĐỒNG BỘ");
					builder.negativeText("BỎ QUA");
					builder.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onNegative(MaterialDialog dialog) {
									dialog.dismiss();
									// Skipping leaves edit mode and refills the fields from the
									// stored package; the in-memory edits to packageInfo are not
									// persisted.
									getDisplayTitle();
								}

								@Override
								public void onPositive(MaterialDialog dialog) {
									dialog.dismiss();

									// Confirming stores the package for the selected SIM the same
									// way as the MainActivity2 flow, with an empty array also
									// saved first.
									if (simIndex == 2) {
										UserInfoStore.saveIntArray(getActivity(), new Integer[]{});
										ApplicationController.getInstance().setTutorialShown(true);
										if (network == null || ApplicationController.getInstance().getUserInfo().getSim2Network() == null || !network.equals(ApplicationController.getInstance().getUserInfo().getSim2Network())) {
											GcmManager.getInstance(getActivity()).unregister();
										}
										ApplicationController.getInstance().getUserInfo().setSim2Network(packageInfo.getName());
										ApplicationController.getInstance().getUserInfo().setSim2PackageName(packageInfo.getDetail());
										ApplicationController.getInstance().getUserInfo().setSim2PackageId(packageInfo.getId());
										ApplicationController.getInstance().getUserInfo().setSim2PackageStored(true);
										ApplicationController.getInstance().getUserInfo().setSim2Package(packageInfo);
										ApplicationController.getInstance().getUserInfo().setSim2PackageType(packageInfo.getType());
										UserInfoStore.saveUserInfo(getActivity(), ApplicationController.getInstance().getUserInfo());
										UserInfoStore.saveNetworkInfo2(getActivity(), packageInfo);
									} else {
										UserInfoStore.saveIntArray(getActivity(), new Integer[]{});
										ApplicationController.getInstance().setTutorialShown(true);
										if (network == null || ApplicationController.getInstance().getUserInfo().getSim1Network() == null || !network.equals(ApplicationController.getInstance().getUserInfo().getSim1Network())) {
											GcmManager.getInstance(getActivity()).unregister();
										}
										ApplicationController.getInstance().getUserInfo().setSim1Network(packageInfo.getName());
										ApplicationController.getInstance().getUserInfo().setSim1PackageName(packageInfo.getDetail());
										ApplicationController.getInstance().getUserInfo().setSim1PackageId(packageInfo.getId());
										ApplicationController.getInstance().getUserInfo().setSim1PackageStored(true);
										ApplicationController.getInstance().getUserInfo().setSim1Package(packageInfo);
										ApplicationController.getInstance().getUserInfo().setSim1PackageType(packageInfo.getType());
										UserInfoStore.saveUserInfo(getActivity(), ApplicationController.getInstance().getUserInfo());
										UserInfoStore.saveNetworkInfo(getActivity(), packageInfo);
									}

									// After storing, edit mode ends with the same steps as
									// getDisplayTitle, except that fields are not refilled.
									saveButton.setVisibility(View.GONE);
									editable = false;
									intraCallCostField.setEnabled(editable);
									extraCallCostField.setEnabled(editable);
									extraSmsCostField.setEnabled(editable);
									intraSmsCostField.setEnabled(editable);
									roamingSmsCostField.setEnabled(editable);
									editButton.setVisibility(View.VISIBLE);
									editRipple.setVisibility(View.VISIBLE);
									// Call monitoring is switched on and the progress dialog is
									// shown before PackageSyncTask starts, since the task writes
									// its progress into progressDialog.
									ApplicationController.getInstance().setCallMonitoring(true);
									MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
									builder.title("Cập nhật giá cước");
									builder.content("Vui lòng đợi trong giây lát");
									builder.progress(false, 0, true);
									progressDialog = builder.show();

									new PackageSyncTask().execute("");
								}
							}
					);
					builder.cancelable(false);
					builder.show();
				}
			}
		});
		saveButton.setRippleDuration(200);

		// The header's info box slides up over 700 ms.
		View animatedView = headerView.findViewById(R.id.info_box_content);
		Animation slide = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_up);
		slide.setDuration(700);
		animatedView.startAnimation(slide);

		// Loading starts before the list is built; its result is applied only in onPostExecute, on
		// the UI thread, once the views above are wired.
		new PackageLoadTask().execute("");

		View view = inflater.inflate(R.layout.fragment_package_detail,
				container, false);
		ListView listview = (ListView) view.findViewById(R.id.listview);
		// Header and footer are added before setAdapter.
		listview.addHeaderView(headerView);
		View footerView = inflater.inflate(R.layout.package_promotion_footer,
				null, false);
		listview.addFooterView(footerView);
		// The adapter starts with SIM 1's promotions whatever simIndex is; the SIM menu items swap
		// in the other list.
		promotionAdapter = new PromotionAdapter(getActivity());
		listview.setAdapter(promotionAdapter);

		final EditText nameInput = (EditText) footerView.findViewById(R.id.name);
		final TextInputLayout layout = (TextInputLayout) footerView
				.findViewById(R.id.layout);
		addPromotionButton = (ImageView) footerView
				.findViewById(R.id.add_promotion);
		// An empty trimmed name shows an error on the TextInputLayout and stops; otherwise the
		// name goes to PackageCustomFragment under request code 2 and the input is cleared.
		addPromotionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameInput.getText().toString().trim();
				if (name.equals("")) {
					layout.setErrorEnabled(true);
					layout.setError("Bạn chưa nhập tên Khuyến mại");
					return;
				} else {
					layout.setErrorEnabled(false);
				}
				nameInput.setText("");
				nameInput.clearFocus();

				Intent intent = new Intent(getActivity(),
						SingleFragmentActivity.class);
				intent.putExtra("fragment",
						PackageCustomFragment.class.getName());
				intent.putExtra("name", name);
				startActivityForResult(intent, 2);
			}
		});
		ImageView searchButton = (ImageView) footerView
				.findViewById(R.id.search);
		// Needs a loaded package; passes its name as "network" and the current simIndex to
		// PromotionListFragment under request code 2.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (packageInfo == null)
					return;

				nameInput.clearFocus();
				Intent intent = new Intent(getActivity(),
						SingleFragmentActivity.class);
				intent.putExtra("fragment",
						PromotionListFragment.class.getName());
				intent.putExtra("network", packageInfo.getName());
				intent.putExtra("sim", simIndex);
				startActivityForResult(intent, 2);
			}
		});

		// Touches on the list root hide the soft keyboard.
		AppUtils.attachHideKeyboardOnTouch(view, getActivity());

		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

	}
	/**
	 * Save ripple, shown only in edit mode; its listener is set in onCreateView.
	 */
	RippleView saveButton;

	private class PackageLoadTask extends
			AsyncTask<String, Void, PackageInfo2> {
		@Override
		protected PackageInfo2 doInBackground(String... params) {
			PackageInfo2 packageInfo;
			// Custom mode works on SIM 1 only: the stored SIM 1 package if one exists, otherwise
			// the PackageDao row turned into a custom copy.
			if (isCustom) {
				if (ApplicationController.getInstance().getUserInfo().isSim1PackageStored()) {
					packageInfo = UserInfoStore
							.loadNetworkInfo(getActivity());
					if (ApplicationController.getInstance().getUserInfo().getSim1Package() == null) {
						ApplicationController.getInstance().getUserInfo().setSim1Package(packageInfo);
					}
				} else {
					PackageDao dao = new PackageDao(getActivity());
					dao.open();
					packageInfo = dao.findById(packageId);
					dao.close();
					// The shared SIM 1 package is seeded only when empty, and with the DAO object
					// before it is altered below, so the two share one instance.
					if (ApplicationController.getInstance().getUserInfo().getSim1Package() == null)
						ApplicationController.getInstance().getUserInfo().setSim1Package(packageInfo);

					// Id 0 makes setPackage treat the copy as the user's own package and keep
					// editing available; the code takes the network argument.
					if (packageInfo != null) {
						packageInfo.setCode(network);
						packageInfo.setId(0);
						packageInfo.setDetail("TÙY CHỈNH");
						packageInfo
								.setDescription("Gói cước do bạn tùy chỉnh. Bạn có thể sửa giá cước và thêm các chương trình khuyến mại tùy ý");
						packageInfo
								.setNetwork("Gói cước do bạn tùy chỉnh. Bạn có thể sửa giá cước và thêm các chương trình khuyến mại tùy ý");
					}
				}
			} else {
				// Source order: stored SIM 1 package for simIndex 0 or 1, stored SIM 2 package for
				// simIndex 2, otherwise the DAO row for packageId, which may be null.
				if ((ApplicationController.getInstance().getUserInfo().isSim1PackageStored()) && (simIndex == 1 || simIndex == 0)) {
					packageInfo = UserInfoStore
							.loadNetworkInfo(getActivity());
				} else if (ApplicationController.getInstance().getUserInfo().isSim2PackageStored() &&
						simIndex == 2) {
					packageInfo = UserInfoStore
							.loadNetworkInfo2(getActivity());
				} else {

					PackageDao dao = new PackageDao(getActivity());
					dao.open();
					packageInfo = dao.findById(packageId);
					dao.close();
				}
				// Seeds the shared package only when that SIM has none yet; with simIndex 0
				// nothing is seeded.
				if (ApplicationController.getInstance().getUserInfo().getSim1Package() == null && simIndex == 1)
					ApplicationController.getInstance().getUserInfo().setSim1Package(packageInfo);
				else if (ApplicationController.getInstance().getUserInfo().getSim2Package() == null && simIndex == 2)
					ApplicationController.getInstance().getUserInfo().setSim2Package(packageInfo);
			}
			return packageInfo;
		}

		@Override
		protected void onPostExecute(PackageInfo2 packageInfo) {
			// Skipped when the fragment is no longer attached, since setPackage touches views and
			// may open dialogs.
			if (getActivity() != null)
				setPackage(packageInfo);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}

	/**
	 * Works directly on a user info promotion list: checkbox changes and deletions mutate that
	 * list in place and then call UserInfoStore.savePromotions.
	 */
	private class PromotionAdapter extends BaseAdapter {
		private List<Promotion> promotions = ApplicationController
				.getInstance().getUserInfo().getSim1Promotions();
		private Context context;

		public void setPromotions(List<Promotion> promotions) {
			this.promotions = promotions;
		}

		public PromotionAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return this.promotions.size();
		}

		@Override
		public Promotion getItem(int position) {
			return promotions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			public CheckBox enableCheckBox;
			public TextView tagsView;
			public TextView nameView;
			public TextView periodView;
			public View periodChangeView;
			public ImageView deleteButton;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled; the ViewHolder kept in the tag avoids repeated findViewById
			// calls.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.package_promotion_item, null);
				holder = new ViewHolder();
				holder.enableCheckBox = (CheckBox) convertView
						.findViewById(R.id.enable);
				holder.tagsView = (TextView) convertView.findViewById(R.id.tags);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.periodView = (TextView) convertView
						.findViewById(R.id.period);
				holder.periodChangeView = convertView
						.findViewById(R.id.period_change);
				holder.deleteButton = (ImageView) convertView
						.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Promotion promotion = getItem(position);
			List<Tag> items = promotion.getSummaryItems();
			String text = "";
			// Joins every summary tag except the last, each followed by a newline; the last goes
			// to the period view, for example tags A, B, C give "A\nB\n" and period "C".
			for (int i = 0; i < items.size() - 1; i++) {
				text += items.get(i).getText() + "\n";
			}
			holder.tagsView.setText(text);
			holder.nameView.setText(promotion.getName());
			// The listener is removed before setChecked so that binding a recycled row does not
			// fire the previous row's listener and save a wrong promotion.
			holder.enableCheckBox.setOnCheckedChangeListener(null);
			holder.enableCheckBox.setChecked(promotion.isEnabled());
			if (items.size() >= 1) {
				holder.periodView
						.setText(items.get(items.size() - 1).getText());
			}

			holder.enableCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							promotion.setEnabled(isChecked);
							UserInfoStore.savePromotions(getActivity());
							notifyDataSetChanged();
						}
					});
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
					builder.content("Bạn có chắc muốn xóa KM " + promotion.getName() + " ?");
					builder.positiveText("Có");
					builder.negativeText("Không");
					builder.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onNegative(MaterialDialog dialog) {
							super.onNegative(dialog);
							dialog.dismiss();
						}

						@Override
						public void onPositive(MaterialDialog dialog) {
							super.onPositive(dialog);
							// Removes by the position captured when the row was bound, then
							// redraws and persists the list.
							promotions.remove(position);
							notifyDataSetChanged();
							UserInfoStore.savePromotions(getActivity());
							dialog.dismiss();
						}
					});
					builder.show();
				}
			});
			holder.periodChangeView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Promotion.instance hands the selected promotion to
							// PackageCustomFragment; the periodChange extra is sent only from this
							// view, not from a row tap.
							Promotion.instance = promotion;
							Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
							intent.putExtra("fragment", PackageCustomFragment.class.getName());
							intent.putExtra("name", Promotion.instance.getName());
							intent.putExtra("isEdit", 1);
							intent.putExtra("periodChange", 1);
							startActivityForResult(intent, 2);
						}
					});
			convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Promotion.instance = promotion;
							Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
							intent.putExtra("fragment", PackageCustomFragment.class.getName());
							intent.putExtra("name", Promotion.instance.getName());
							intent.putExtra("isEdit", 1);
							startActivityForResult(intent, 2);
						}
					});

			return convertView;
		}
	}

	/**
	 * Recomputes and stores the cost of every logged record with the SIM's current package,
	 * reporting progress into progressDialog.
	 */
	private class PackageSyncTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			HistoryDao historyDao = new HistoryDao(getActivity());
			historyDao.open();
			List<AppUsageInfo> data;
			// Dual-SIM devices take outgoing calls from CallSmsLogs; single-SIM devices take every
			// record from HistoryDao. A null list returns at once, and onPostExecute still runs.
			if (ApplicationController.getInstance().getUserInfo().isDualSim()) {
				data = CallSmsLogs.getOutgoingCalls(getActivity(), 0, 0, 0);
			} else {
				data = historyDao.getRecordsSince(0, 0);
			}
			if (data == null)
				return null;
			// The first update carries the total, taken as the maximum; later updates carry the
			// running count, so three records give 3, then 1, 2, 3.
			publishProgress(data.size());
			PackageInfo2 packageInfo2;
			int progress = 0;
			for (AppUsageInfo record : data) {
				progress++;
				// Records flagged 2 are priced with SIM 2's package, all others with SIM 1's.
				if (record.getFlags() == 2) { // for sim 2
					packageInfo2 = ApplicationController.getInstance()
							.getUserInfo().getSim2Package();
				} else {
					packageInfo2 = ApplicationController.getInstance()
							.getUserInfo().getSim1Package();
				}
				float weight = AppUtils.calculateFee(record, packageInfo2, getActivity(), false);
				record.setWeight(weight);
				if (ApplicationController.getInstance().getUserInfo().isDualSim()) {
					historyDao.updateCost(record, false);
				} else {
					// On single-SIM devices the flag is reset to 0 before the cost is written with
					// the true option.
					record.setFlags(0);
					historyDao.updateCost(record, true);
				}
				publishProgress(progress);
			}
			historyDao.close();
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			// Shows the finished text, then dismisses the dialog after two seconds only if the
			// fragment is still added to an activity.
			progressDialog.setContent("Xong!");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isAdded() || getActivity() == null)
						return;
					progressDialog.dismiss();
				}
			}, 2000);
		}

		/**
		 * Makes only the first progress value become the dialog's maximum.
		 */
		boolean progressShown = false;

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (!progressShown) {
				progressShown = true;
				progressDialog.setMaxProgress(values[0]);
			}
			progressDialog.setProgress(values[0]);
		}
	}

	/**
	 * Fills the header from the loaded package, decides whether it is the SIM's own package, and
	 * shows or hides the edit and switch controls to match.
	 */
	private void setPackage(PackageInfo2 packageInfo) {
		this.packageInfo = packageInfo;

		if (packageInfo != null) {
			intraSmsCostField.setText(priceFormat2.format(packageInfo.getRate()));
			extraSmsCostField.setText(priceFormat2.format(packageInfo.getBonus()));
			roamingSmsCostField.setText(priceFormat2.format(packageInfo.getValidity()));
			intraCallCostField.setText(priceFormat2.format(packageInfo.getPrice()));
			extraCallCostField.setText(priceFormat2.format(packageInfo.getDiscount()));
			nameView.setText(packageInfo.getDetail());

			introView.setText(packageInfo.getCode() + "      ");

			// Only active packages get the switch action, whose listener opens the switch warning;
			// the own-package branch below hides it again.
			if (packageInfo.isActive()) {
				actionBorder.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setOnRippleCompleteListener(new PackageSwitchListener(this, packageInfo));
			}
			// A nonzero id other than the SIM's own package means the user is only viewing this
			// package, so editing is hidden. An inactive one shows a notice that switching must go
			// through customer care.
			if (packageInfo.getId() != 0
					&& packageInfo.getId() != (simIndex == 2 ? ApplicationController.getInstance().getUserInfo().getSim2PackageId()
					: ApplicationController.getInstance().getUserInfo().getSim1PackageId())) {
				prenameView.setText("Gói cước");
				editRipple.setVisibility(View.GONE);
				if (!packageInfo.isActive()) {	// manually
					final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
					builder.title("Oops!");
					builder.content("Gói cước này không hỗ trợ chuyển đổi bằng tin nhắn. Bạn hãy gọi số Chăm sóc khách hàng để biết thêm chi tiết cách chuyển đổi");
					builder.positiveText("ĐÓNG");
					builder.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onAny(MaterialDialog dialog) {
							super.onAny(dialog);
						}

						@Override
						public void onPositive(MaterialDialog dialog) {
							super.onPositive(dialog);
							dialog.dismiss();
						}
					});
					builder.show();
				}
			} else {
				// Own-package heading: names the SIM on dual-SIM devices, treating any simIndex
				// other than 2 as SIM 1.
				if (ApplicationController.getInstance().getUserInfo().isDualSim()) {
					if (simIndex == 2) {	// sim 2
						prenameView.setText("SIM 2 của bạn đang dùng Gói cước");
					} else {
						prenameView.setText("SIM 1 của bạn đang dùng Gói cước");
					}
				} else {
					prenameView.setText("Bạn đang dùng Gói cước");
				}
				actionBorder.setVisibility(View.GONE);
				actionButton.setVisibility(View.GONE);
			}
			costTitleView.setText("Giá cước Gói " + packageInfo.getDetail());
			// Custom packages open straight into edit mode.
			if (isCustom) {
				startEditing();
			}
		} else {
			// A null package, for example a missing DAO row, leaves the fields as they are and
			// shows the not-chosen message.
			introView.setText("Bạn chưa chọn Gói cước!");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		Calendar startCal = Calendar.getInstance();

		switch (id) {
			case R.id.sim1:
				// getDisplayTitle runs before simIndex changes, so it refills the fields from the
				// previous SIM; the load task started below then overwrites them.
				getDisplayTitle();
				simIndex = 1;
				packageId = ApplicationController.getInstance().userInfo
						.getSim1PackageId();
				promotionAdapter.setPromotions(ApplicationController
						.getInstance().getUserInfo().getSim1Promotions());
				promotionAdapter.notifyDataSetChanged();
				new PackageLoadTask().execute("");
				break;
			case R.id.sim2:
				getDisplayTitle();
				simIndex = 2;
				packageId = ApplicationController.getInstance().userInfo
						.getSim2PackageId();
				promotionAdapter.setPromotions(ApplicationController
						.getInstance().getUserInfo().getSim2Promotions());
				promotionAdapter.notifyDataSetChanged();
				new PackageLoadTask().execute("");
				break;

			// Same sync start as the confirm dialog: monitoring on, progress dialog shown, then
			// PackageSyncTask.
			case R.id.action_sync:
				ApplicationController.getInstance().setCallMonitoring(true);
				MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
				builder.title("Cập nhật giá cước");
				builder.content("Vui lòng đợi trong giây lát");
				builder.progress(false, 0, true);
				progressDialog = builder.show();

				new PackageSyncTask().execute("");
				break;
		}

		return false;
	}
}
