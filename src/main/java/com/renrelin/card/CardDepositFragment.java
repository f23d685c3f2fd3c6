/*
 * Hosts a web deposit page next to a card-details panel. onCreateView builds the deposit address
 * from the amount and bank_code arguments and loads it with the account's access token in an
 * apptoken header. DepositWebViewClient hides the spinner when the page finishes, shows the retry
 * view on error and reacts to the success and cancel addresses. A slider toggles a panel with the
 * stored holder, card number and validity; with no card number it opens showEditCardDialog, which
 * saves edits to the account and UserInfoStore. The three animation helpers resize views frame by
 * frame from their measured size.
 */
package com.renrelin.card;

import com.afollestad.materialdialogs.MaterialDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.UserInfoStore;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.utils.AppUtils;

import java.util.HashMap;

public class CardDepositFragment extends BaseFragment {
    /**
     * Read by handleBack and goBack, so it must be assigned in onCreateView before either runs.
     */
    protected WebView webView;
    /**
     * onCreateView rebuilds this field with the query parameters. The retry button reloads the same
     * field, so it repeats the same query. The system property renrelin.api.base (the API base
     * setting) points it elsewhere.
     */
    private String url = System.getProperty("renrelin.api.base", "https://sunwallet.example/api/") + "transaction/deposit";
    protected ProgressBar progressBar;
    protected View networkErrorView;
    protected ImageView retryButton;
    /**
     * Default title; a title argument replaces it in onCreateView.
     */
    protected String title = "Nạp tiền vào tài khoản";
    View cardInfoView;
    TextView nameView;
    TextView numberView;
    TextView sinceView;
    View sliderView;
    ImageView arrowView;
    /**
     * Assigned in onCreateView before the page load starts, which the web client's callbacks
     * depend on.
     */
    protected TextView loadingView = null;
    View guideView;
    View guideBottomView;

    private void collapseCardInfo() {
        collapseHorizontal(cardInfoView);
        arrowView.setImageResource(R.mipmap.ic_event_arrow_left);
    }

    private void expandCardInfo() {
        // A null and an empty card number are treated alike: the edit dialog opens and the panel
        // stays hidden.
        if (ApplicationController.getInstance().getAccount().getCardNumber() == null || ApplicationController.getInstance().getAccount().getCardNumber().equals("")) {
            showEditCardDialog();
            return;
        }
        expandHorizontal(cardInfoView);
        arrowView.setImageResource(R.mipmap.ic_event_arrow);
    }

    private void updateCardInfo() {
        // Re-reads the account on each call, so the labels reflect edits saved by
        // showEditCardDialog; a null value prints as the text null.
        nameView.setText("Chủ tài khoản: " + ApplicationController.getInstance().getAccount().getAccountHolderName());
        numberView.setText("Số thẻ: " + ApplicationController.getInstance().getAccount().getCardNumber());
        sinceView.setText("Hiệu lực thẻ: " + ApplicationController.getInstance().getAccount().getCardMonth() + "/" + ApplicationController.getInstance().getAccount().getCardYear());
    }

    @Override
    public boolean handleBack() {
        // True only while the web view has history to step back through; goBack then steps it back
        // one page.
        return webView != null && webView.canGoBack();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    protected void goBack() {
        webView.goBack();
    }

    /**
     * Called once in onCreateView; overriding it replaces the deposit client.
     */
    public WebViewClient createWebViewClient() {
        return new DepositWebViewClient();
    }

    private class DepositWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Both views are assigned in onCreateView before loadUrl, so these callbacks find them
            // set.
            progressBar.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressBar.setVisibility(View.GONE);
            // Shows the retry view, whose button reloads url with the same header.
            networkErrorView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false here and at the end lets the web view load every address itself; the
            // checks below only add app actions.
            if (url == null) return false;
            // The deposit page ends on a success or cancel address; react to them in the app
            if (url.startsWith("http://sunwallet-mobile.example/api/transaction/deposit-success")) {
                // Success is a prefix match, so any query after it still counts, and it opens
                // TransactionFragment in a new SingleFragmentActivity.
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                    intent.putExtra("fragment", TransactionFragment.class.getName());
                    startActivity(intent);
                }
            } else if (url.equals("http://sunwallet-mobile.example/api/transaction/deposit-cancel")) {
                if (getActivity() != null)
                    getActivity().finish();
            }
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_wallet_smartlink_help, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_smartlink, container, false);
        if (getArguments() != null) {
            // The title argument replaces the default only when present.
            title = getArguments().getString("title", title);
        }
        cardInfoView = rootView.findViewById(R.id.card_info);
        guideBottomView = rootView.findViewById(R.id.guide_bottom);
        // Dismissing hides the bar and records that both in memory and in UserInfoStore, so later
        // views skip it.
        guideBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideBottomView.setVisibility(View.GONE);
                ApplicationController.getInstance().getUserInfo().setGuideBottomDismissed(true);
                UserInfoStore.setCloseLabankey(getActivity(), true);
            }
        });
        // Hidden first and, unless dismissed earlier, revealed one second later; expandVertical
        // measures against the parent's width, which the parent only has after layout.
        guideBottomView.setVisibility(View.GONE);
        if (!ApplicationController.getInstance().getUserInfo().isGuideBottomDismissed()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideBottomView.setVisibility(View.VISIBLE);
                    expandVertical(guideBottomView);
                }
            }, 1000);
        }
        nameView = (TextView) cardInfoView.findViewById(R.id.name);
        numberView = (TextView) cardInfoView.findViewById(R.id.number);
        sinceView = (TextView) cardInfoView.findViewById(R.id.since);
        View nameLine = cardInfoView.findViewById(R.id.name_line);
        View cardLine = cardInfoView.findViewById(R.id.card_line);
        // Tapping a line copies the holder name or the card number to the clipboard and echoes the
        // copied text in a toast.
        nameLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String copy = ApplicationController.getInstance().getAccount().getAccountHolderName();
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("simple text", copy));
                Toast.makeText(getActivity(), "Đã copy vào ClipBoard! " + copy, Toast.LENGTH_SHORT).show();
            }
        });
        cardLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String copy = ApplicationController.getInstance().getAccount().getCardNumber();
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("simple text", copy));
                Toast.makeText(getActivity(), "Đã copy vào ClipBoard! " + copy, Toast.LENGTH_SHORT).show();

            }
        });
        guideView = rootView.findViewById(R.id.guide);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditCardDialog();
            }
        });
        // Labels are filled before the first animation measures the panel, so the measured width
        // includes the text.
        updateCardInfo();
        // Only an empty string takes this branch, where the guide slides out and back after five
        // seconds. Any other value, null included, shows the card panel instead.
        if ("".equals((ApplicationController.getInstance().getAccount().getCardNumber()))) {
            expandHorizontal(guideView);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    collapseHorizontal(guideView);
                }
            }, 5000);
        } else {
            guideView.setVisibility(View.GONE);
            expandHorizontal(cardInfoView);
        }
        sliderView = rootView.findViewById(R.id.slider);
        arrowView = (ImageView) rootView.findViewById(R.id.arrow);
        // collapseHorizontal ends by setting GONE, so the next tap sees a hidden panel and expands
        // it.
        sliderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardInfoView.getVisibility() == View.VISIBLE)
                    collapseCardInfo();
                else
                    expandCardInfo();
            }
        });
        webView = (WebView) rootView.findViewById(R.id.webview);
        loadingView = (TextView) rootView.findViewById(R.id.loading_msg);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // Must come before the spinner is shown below, because this call is what assigns
        // progressBar.
        setupNetworkError(rootView);
        Bundle data = getArguments();
        int amount = data.getInt("amount");
        String bank = data.getString("bank_code");
        // Example: amount 50000 and bank_code ABC give
        // transaction/deposit?amount=50000&bank=ABC&v=2 after the base; a missing bank_code
        // produces bank=null.
        url = System.getProperty("renrelin.api.base", "https://sunwallet.example/api/") + "transaction/deposit" + "?amount=" + amount + "&bank=" + bank + "&v=2";
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> headers = new HashMap<>();
        // The token travels as a request header on this load, not in the query string.
        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
        webView.loadUrl(url, headers);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Two items open help pages in an external viewer, one opens the card dialog and one opens
        // chat; every item, handled or not, still goes to the superclass.
        switch (item.getItemId()) {
            case R.id.smartlink:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://sunwallet.example/tin-tuc/huong-dan-su-dung-sunwallet/huong-dan-thanh-toan-online-bang-the-ATM.html"));
                startActivity(intent);
                break;
            case R.id.save_bank_info:
                showEditCardDialog();
                break;
            case R.id.pay123:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://sunwallet.example/tin-tuc/huong-dan-su-dung-sunwallet/huong-dan-thanh-toan-online-bang-the-VISA-MASTER.html"));
                startActivity(intent);
                break;
            case R.id.chat:
                AppUtils.openChat((Context) getActivity());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the dialog, fills its four fields from the account and then shows it; the fields are
     * looked up after build because the custom view exists only then.
     */
    public void showEditCardDialog() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
        dialogBuilder.title(R.string.input_card_info);
        dialogBuilder.customView(R.layout.card_info, true);
        dialogBuilder.positiveText("LƯU");
        dialogBuilder.negativeText("BỎ QUA");
        dialogBuilder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                EditText nameInput, cardNumberInput, monthInput, yearInput;
                TextInputLayout nameInputLayout, numberInputLayout, monthInputLayout, yearInputLayout;

                nameInput = (EditText) dialog.getCustomView().findViewById(R.id.name);
                nameInputLayout = (TextInputLayout) dialog.getCustomView().findViewById(R.id.name_input);

                cardNumberInput = (EditText) dialog.getCustomView().findViewById(R.id.card_number);
                numberInputLayout = (TextInputLayout) dialog.getCustomView().findViewById(R.id.number_input);

                monthInput = (EditText) dialog.getCustomView().findViewById(R.id.month);
                monthInputLayout = (TextInputLayout) dialog.getCustomView().findViewById(R.id.month_input);

                yearInput = (EditText) dialog.getCustomView().findViewById(R.id.year);
                yearInputLayout = (TextInputLayout) dialog.getCustomView().findViewById(R.id.year_input);
                ApplicationController.getInstance().getAccount().setAccountHolderName(nameInput.getText().toString());
                ApplicationController.getInstance().getAccount().setCardNumber(cardNumberInput.getText().toString());
                ApplicationController.getInstance().getAccount().setCardMonth(monthInput.getText().toString());
                ApplicationController.getInstance().getAccount().setCardYear(yearInput.getText().toString());
                UserInfoStore.saveBankCard(getActivity(), ApplicationController.getInstance().getAccount());
                updateCardInfo();
                guideView.setVisibility(View.GONE);
                expandHorizontal(cardInfoView);
            }
        });
        MaterialDialog dialog = dialogBuilder.build();
        EditText nameInput, cardNumberInput, monthInput, yearInput;
        nameInput = (EditText) dialog.getCustomView().findViewById(R.id.name);

        cardNumberInput = (EditText) dialog.getCustomView().findViewById(R.id.card_number);

        monthInput = (EditText) dialog.getCustomView().findViewById(R.id.month);

        yearInput = (EditText) dialog.getCustomView().findViewById(R.id.year);

        nameInput.setText(ApplicationController.getInstance().getAccount().getAccountHolderName());
        cardNumberInput.setText(ApplicationController.getInstance().getAccount().getCardNumber());
        monthInput.setText(ApplicationController.getInstance().getAccount().getCardMonth());
        yearInput.setText(ApplicationController.getInstance().getAccount().getCardYear());
        dialog.show();
    }

    public void collapseHorizontal(final View v) {
        // An unspecified measure gives the view's natural width, and pinning the layout width to
        // it makes the shrink start from full size.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int width = v.getMeasuredWidth();
        v.getLayoutParams().width = width;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden rather than left at zero width; its layout
                // width keeps the previous frame's value until expandHorizontal resets it.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Linear shrink: a width of 300 at time 0.4 gives 300 - 120 = 180.
                    v.getLayoutParams().width = width - (int) (width * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The duration in milliseconds equals the width in dp: 300 px at density 2.0 lasts 150 ms.
        int duration = (int) (width / v.getContext().getResources().getDisplayMetrics().density);
        animation.setDuration(duration);
        v.startAnimation(animation);
    }

    public void expandHorizontal(final View v) {
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int width = v.getMeasuredWidth();
        // The view becomes visible at one pixel wide and grows from there.
        v.getLayoutParams().width = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Grows linearly toward the measured width, so 240 at time 0.25 gives 60; the last
                // frame switches to WRAP_CONTENT so later content changes can resize the view.
                v.getLayoutParams().width = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (width * interpolatedTime);
                v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        int duration = (int) (width / v.getContext().getResources().getDisplayMetrics().density);
        animation.setDuration(duration);
        v.startAnimation(animation);
    }
    public void expandVertical(final View v) {
        // Measured at the parent's exact width with an unspecified height, so wrapped text yields
        // its true height; the parent must already have a width.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int height = v.getMeasuredHeight();
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Same scheme as expandHorizontal along the height, ending at WRAP_CONTENT.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (height * interpolatedTime);
                v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The duration follows the height in dp, as in the horizontal helpers.
        int duration = (int) (height / v.getContext().getResources().getDisplayMetrics().density);
        animation.setDuration(duration);
        v.startAnimation(animation);
    }

    public void setupNetworkError(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.pgWaitingCenter);
        networkErrorView = rootView.findViewById(R.id.layoutNetworkErrorCenter);
        // The error view and its button are both optional in the layout; without them no retry
        // handler is set.
        if (networkErrorView != null) {
            retryButton = (ImageView) networkErrorView.findViewById(R.id.btnLoad);
            if (retryButton != null) {
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry shows the spinner, hides the error view and reloads the stored url
                        // with the token read again from the account.
                        progressBar.setVisibility(View.VISIBLE);
                        networkErrorView.setVisibility(View.GONE);
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("apptoken", ApplicationController.getInstance().getAccount().getAccessToken());
                        webView.loadUrl(url, headers);
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
