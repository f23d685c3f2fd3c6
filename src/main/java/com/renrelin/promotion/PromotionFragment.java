/*
 * Shows the promotions tab. onCreateView wires the views, stores the three card containers and the
 * section root in fields, and then calls loadPromotions. loadPromotions fetches promotions through
 * ApiService.getStartupBanner, turns each JSON item into a Promotion and hands the list to
 * bindPromotions, which fills up to three cards. Tapping a card plays a circular reveal that shows
 * that promotion's full content. The section's shortcut buttons open the balance-check dialog,
 * card purchase or transactions, and they go through login first when there is no session token.
 */
package com.renrelin.promotion;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.MainActivity2;
import com.renrelin.OnDoneCallback;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.BuyCardFragment;
import com.renrelin.card.LoginFragment;
import com.renrelin.card.TransactionFragment;
import com.renrelin.data.ActivationCommand;
import com.renrelin.utils.AppUtils;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionFragment extends BaseFragment implements OnDoneCallback {
	/**
	 * region is the section root that is passed to bindPromotions as sectionContent. The three
	 * promotion views are the card containers, and the reveal listener compares the tapped view
	 * against them to pick whose content to show.
	 */
	View region;
	View promotion1View;
	View promotion2View;
	View promotion3View;

	/**
	 * Finds the four carrier views under dialog.getCustomView() and gives each a balance-check command for
	 * AppUtils.openSmsOrDialer. Prepaid and viettel dial a USSD code, and vina and mobi send an
	 * SMS.
	 */
	private void getDisplayTitle() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
		builder.title("Kiểm tra tiền điện thoại (miễn phí)");
		builder.iconRes(R.mipmap.ic_help);
		builder.customView(R.layout.balance_check_guide, true);
		builder.positiveText("ĐÓNG");
		// Listeners are attached after build(), because getCustomView() returns the layout that
		// the built dialog inflated. show() is called only once every carrier row is wired.
		MaterialDialog dialog = builder.build();
		View prepaidView = dialog.getCustomView().findViewById(R.id.prepaid);
		View viettelView = dialog.getCustomView().findViewById(R.id.viettel);
		View vinaView = dialog.getCustomView().findViewById(R.id.vina);
		View mobiView = dialog.getCustomView().findViewById(R.id.mobi);

		prepaidView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivationCommand command  = new ActivationCommand();
				command.setType(ActivationCommand.TYPE_CALL);
				command.setKey("*101#");
				AppUtils.openSmsOrDialer(command, getActivity());
			}
		});

		viettelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivationCommand command  = new ActivationCommand();
				command.setType(ActivationCommand.TYPE_CALL);
				command.setKey("*199#");
				AppUtils.openSmsOrDialer(command, getActivity());
			}
		});

		vinaView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivationCommand command  = new ActivationCommand();
				command.setType(ActivationCommand.TYPE_SMS);
				command.setSyntax("CUOC");
				command.setPrefix("9889");
				AppUtils.openSmsOrDialer(command, getActivity());
			}
		});
		mobiView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivationCommand command  = new ActivationCommand();
				command.setType(ActivationCommand.TYPE_SMS);
				command.setSyntax("TC");
				command.setPrefix("9233");
				AppUtils.openSmsOrDialer(command, getActivity());
			}
		});
		dialog.show();
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.tab_khuyen_mai_full);
	}

	View queryButton;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_promotion, container, false);
		view.findViewById(R.id.view);

		// Opens PromotionQueryFragment inside SingleFragmentActivity, which is told which fragment
		// to host by the class name in the "fragment" extra.
		this.queryButton = view.findViewById(R.id.promotion_query);
		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
				intent.putExtra("fragment", PromotionQueryFragment.class.getName());
				startActivity(intent);
			}
		});

		TextView messageText = (TextView) view.findViewById(R.id.message_promotion_text);
		// The rating-prompted flag is consumed here. It is reset right after the message is made
		// visible, so only the first view creation after the flag is set shows the message.
		if (ApplicationController.getInstance().isRatingPrompted()) {
			messageText.setVisibility(View.VISIBLE);
			ApplicationController.getInstance().setRatingPrompted(false);
		}

		this.promotion1View = view.findViewById(R.id.pro1);
		promotion2View = view.findViewById(R.id.pro2);
		promotion3View = view.findViewById(R.id.pro3);
		region = view.findViewById(R.id.promotion_region);
		view.findViewById(R.id.native_adv);

		// Called only after the card fields and region are assigned, because the API callback
		// binds into them.
		loadPromotions();
		return view;
	}

	private void loadPromotions() {
		ApiService.getStartupBanner(getActivity(), new JsonCallback() {
			@Override
			public void onClose() {

			}

			@Override
			public boolean handleResult(JSONObject object) {
				// The response can arrive after the fragment is detached. In that case
				// getActivity() would be null and no views should be touched, so the result is
				// ignored.
				if (isAdded() && getActivity() != null) {
					try {
						// A missing "promotions", "content", "end_time", "start_time" or "network"
						// key throws a JSONException, which is caught below. Then nothing is
						// bound, even though reminders for items read earlier have already been
						// kept.
						JSONArray promotions = object.getJSONArray("promotions");
						ArrayList<Promotion> list = new ArrayList<Promotion>();
						for (int i = 0; i < promotions.length(); i++) {
							JSONObject item = promotions.getJSONObject(i);
							Promotion promotion = new Promotion();
							promotion.setContent(item.getString("content"));
							if (item.has("short_content")) {
								promotion.setTitle(item.getString("short_content"));
							}
							if (item.has("image")) {
								promotion.setNote(item.getString("image"));
							}
							// Start and end times are seconds since the epoch, which is why they
							// are compared with currentTimeMillis()/1000 rather than with
							// milliseconds.
							promotion.setEndTime(item.getLong("end_time"));
							promotion.setStartTime(item.getLong("start_time"));
							promotion.setCarrier(item.getString("network"));
							list.add(promotion);
							// The user's carrier's promotion that has not ended gets its reminder.
							if (promotion.getEndTime() > System.currentTimeMillis() / 1000
									&& item.getString("network").equals(ApplicationController.getInstance().getUserInfo().getCarrier())) {
								new PromotionNotifier(getActivity()).keep(item.getString("network"), promotion);
							}
						}
						// The list keeps the server's order, so the first three items become cards
						// 1 to 3.
						bindPromotions(region, list);
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				return false;
			}
		});
	}

	/**
	 * A carrier icon resource, where getCarrierIcon() is not -1, takes priority over the image URL
	 * stored in the note, which is loaded with Picasso. The date range goes into the view named by
	 * titleId. The title goes into the view named by timeId, and its colour marks the status.
	 */
	private void bindPromotionItem(SimpleDateFormat format, View container, int imageId, int titleId, int timeId, Promotion promotion) {
		ImageView promotionImage = (ImageView) container.findViewById(imageId);
		TextView promotionText = (TextView) container.findViewById(titleId);
		TextView promotionTimeText = (TextView) container.findViewById(timeId);
		if (promotion.getCarrierIcon() != -1) {
			promotionImage.setImageResource(promotion.getCarrierIcon());
		} else if (promotion.getNote() != null) {
			Picasso.get().load(promotion.getNote()).into(promotionImage);
		}
		promotionText.setText(promotion.getDateRange(format));

		// Example with start 100 and end 200: now 250 gives grey (ended), and now 150 gives accent
		// (running). Now 50, or now exactly 100 or 200, falls through to gplus_color_3, because
		// both running checks are strict.
		long now = System.currentTimeMillis() / 1000;
		if (now > promotion.getEndTime()) {
			promotionTimeText.setTextColor(getResources().getColor(R.color.material_grey_600));
		} else if (now > promotion.getStartTime() && now < promotion.getEndTime()) {
			promotionTimeText.setTextColor(getResources().getColor(R.color.accent));
		} else {
			promotionTimeText.setTextColor(getResources().getColor(R.color.gplus_color_3));
		}

		promotionTimeText.setText(promotion.getTitle());
	}

	/**
	 * Binds up to three promotions, and items past the third are ignored. Cards without a
	 * promotion keep their layout defaults and show no text when tapped.
	 */
	private void bindPromotions(View sectionContent, final List<Promotion> promotions) {
		// One "dd/MM" formatter is shared by all three cards. It shows only day and month.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM");
		if (promotions.size() > 0) {
			bindPromotionItem(format, promotion1View, R.id.promotion1, R.id.promotion1_text,
					R.id.promotion1_shorttext, promotions.get(0));
		}
		if (promotions.size() > 1) {
			bindPromotionItem(format, promotion2View, R.id.promotion2, R.id.promotion2_text,
					R.id.promotion2_shorttext, promotions.get(1));
		}
		if (promotions.size() > 2) {
			bindPromotionItem(format, promotion3View, R.id.promotion3, R.id.promotion3_text,
					R.id.promotion3_shorttext, promotions.get(2));
		}

		ImageView arrowButton = (ImageView) sectionContent.findViewById(R.id.img_arrow_right);
		arrowButton.setVisibility(View.GONE);

		final View promotionList = sectionContent.findViewById(R.id.promotion_list);
		final View revealView = sectionContent.findViewById(R.id.promotion_reveal);
		// The reveal panel is raised to the front when a card is tapped. Tapping the panel raises
		// the list back over it, which closes the detail.
		revealView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promotionList.bringToFront();
			}
		});

		// The reveal panel must be exactly as tall as the list, and the list's height is known
		// only after layout. The listener therefore removes itself on its first call and copies
		// the height once. API 16 renamed the removal method, hence the branch.
		ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= 16) {
					promotionList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					promotionList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				ViewGroup.LayoutParams layoutParams = revealView.getLayoutParams();
				layoutParams.height = promotionList.getHeight();
				revealView.setLayoutParams(layoutParams);
				revealView.requestLayout();
			}
		};

		promotionList.getViewTreeObserver().addOnGlobalLayoutListener(listener);

		final TextView fullText = (TextView) revealView.findViewById(R.id.promotion_full_text);

		View.OnClickListener listener1 = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The reveal starts at the tapped card's centre, taken from its edges in the
				// parent's coordinates. The end radius is 1.5 times the larger list dimension, so
				// a 600x400 list gives 900. This covers the panel from any card.
				int cx = (v.getLeft() + v.getRight()) / 2;
				int cy = (v.getTop() + v.getBottom()) / 2;
				float radius = Math.max(promotionList.getWidth(), promotionList.getHeight()) * 1.5f;
				SupportAnimator animator =
						ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0, radius);
				animator.setInterpolator(
						new AccelerateDecelerateInterpolator());
				animator.setDuration(1500);
				animator.addListener(new SupportAnimator.AnimatorListener(){
					@Override
					public void onAnimationCancel() {

					}

					@Override
					public void onAnimationStart() {
						// The content is chosen when the animation starts, by matching the tapped
						// view against the three card fields.
						revealView.bringToFront();
						String content = "";
						if (v.equals(promotion1View) && promotions.size() > 0) {
							content = promotions.get(0).getContent();
						} else if (v.equals(promotion2View) && promotions.size() > 1) {
							content = promotions.get(1).getContent();
						} else if (v.equals(promotion3View) && promotions.size() > 2) {
							content = promotions.get(2).getContent();
						}
						fullText.setText(content);
					}

					@Override
					public void onAnimationEnd() {

					}

					@Override
					public void onAnimationRepeat() {

					}
				});
				animator.start();
			}
		};

		promotion1View.setOnClickListener(listener1);
		promotion2View.setOnClickListener(listener1);
		promotion3View.setOnClickListener(listener1);

		View checkBalanceView = sectionContent.findViewById(R.id.check_balance);
		View topupView = sectionContent.findViewById(R.id.topup);
		View walletView = sectionContent.findViewById(R.id.wallet);

		checkBalanceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDisplayTitle();
			}
		});
		topupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a session token, LoginFragment is hosted in MainActivity2 with
				// "next_fragment" naming BuyCardFragment to open after login. With a token,
				// BuyCardFragment opens directly.
				if (ApplicationController.getInstance().getAccount().getSessionToken() == null) {
					Intent intent = new Intent(getActivity(), MainActivity2.class);
					intent.putExtra("fragment", LoginFragment.class.getName());
					intent.putExtra("next_fragment", BuyCardFragment.class.getName());
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
					intent.putExtra("fragment", BuyCardFragment.class.getName());
					startActivity(intent);
				}
			}
		});
		walletView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same login-first routing as top-up, but the destination is TransactionFragment.
				if (ApplicationController.getInstance().getAccount().getSessionToken() == null) {
					Intent intent = new Intent(getActivity(), MainActivity2.class);
					intent.putExtra("fragment", LoginFragment.class.getName());
					intent.putExtra("next_fragment", TransactionFragment.class.getName());
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
					intent.putExtra("fragment", TransactionFragment.class.getName());
					startActivity(intent);
				}
			}
		});
	}
  
  @Override
  public void onDone() {
  }
}
