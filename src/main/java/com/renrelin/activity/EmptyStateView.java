/*
 * An abstract fragment base that lays a status view over a RecyclerView for loading, message and
 * retry states. setupEmptyView must run first: it inflates the view into the list's parent at full
 * size, keeps the retry listener and starts in the loading state. The other methods only switch
 * which of the progress bar, text and retry button is visible. getDisplayTitle hides the whole
 * overlay so the list shows through.
 */
package com.renrelin.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.toankh.roundview.RoundTextView;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.utils.AppUtils;

public abstract class EmptyStateView extends BaseFragment {

    public interface RetryListener {
        public void onRetry();
    }

    private RetryListener listener;

    /**
     * Shows the text without a retry button.
     */
    protected void showMessage(String message) {
        emptyView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        messageText.setText(message);
    }

    /**
     * Works like showMessage but also shows the retry button.
     */
    protected void showRetryMessage(String message) {
        emptyView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        messageText.setText(message);
    }

    protected void getDisplayTitle() {
        emptyView.setVisibility(View.GONE);
    }

    protected void showLoading() {
        emptyView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    protected void showUndefinedError() {
        // Falls back to the retry state with the app's generic error text.
        showRetryMessage(this.getAppResources().getString(R.string.msg_e_601_not_define));
    }

    private View emptyView;
    private ProgressBar progressBar;
    private TextView messageText;
    private RoundTextView retryButton;

    /**
     * listView must already have a parent ViewGroup. The status view is added to it as a sibling
     * that matches the parent's size.
     */
    protected void setupEmptyView(LayoutInflater myInflater, RecyclerView listView, RetryListener listener) {
        this.listener = listener;
        emptyView = myInflater.inflate(R.layout.view_empty, null);
        progressBar = (ProgressBar) emptyView.findViewById(R.id.empty_progress);
        messageText = (TextView) emptyView.findViewById(R.id.empty_text);
        retryButton = (RoundTextView) emptyView.findViewById(R.id.empty_retry_button);

        ViewGroup parent = (ViewGroup) listView.getParent();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(emptyView, params);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing without a listener. With one, the loading state is shown
                // before onRetry, so the retry starts from a spinner.
                if (EmptyStateView.this.listener != null) {
                    EmptyStateView.this.showLoading();
                    EmptyStateView.this.listener.onRetry();
                }
            }
        });

        AppUtils.tintProgressBar(this.getApplicationController(), progressBar);
        // The view stays in the loading state until a subclass calls another state method.
        showLoading();
    }
}
