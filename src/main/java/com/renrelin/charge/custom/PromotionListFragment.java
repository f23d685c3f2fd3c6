/*
 * Lists carrier promotion packages for SIM slot 1 or 2, chosen by the "sim" argument. It first
 * shows the list cached in UserInfoStore for that slot. It then fetches fresh packages from
 * ApiService for the network on start and on each swipe-to-refresh. The network comes from the
 * arguments or, when absent, from the user's carrier for the slot. A non-empty result replaces the
 * shared packages field, which the adapter reads directly, and is cached again. Tapping a row asks
 * for confirmation, then adds the enabled promotion to the user's list for that slot and finishes
 * the host activity with RESULT_OK.
 */
package com.renrelin.charge.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ns.developer.tagview.entity.Tag;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.UserInfoStore;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.utils.EventNames;

import java.util.List;

import org.json.JSONObject;

public class PromotionListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    PromotionAdapter adapter;
    private ListView listView;
    /**
     * Shared by the fetch callback and the adapter; it must be non-null before the list asks for
     * its count, so it is loaded in onCreateView before setAdapter.
     */
    List<Promotion> packages;

    /**
     * 2 selects the second SIM's storage and carrier; any other value uses the first SIM.
     */
    int simSlot;
    private void fetchPromotions() {
        // The spinner is turned off again in handleResult or in onClose.
        refreshLayout.setRefreshing(true);
        ApiService.getPromotion(getActivity(), network, new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject result) {
                // The reply can arrive after the fragment has been detached, when getActivity()
                // returns null.
                if (!isAdded()) return false;
                List<Promotion> lst = Promotion.parseJson(result);
                // An empty reply leaves the cached list on screen and the cache untouched.
                if (lst.size() > 0) {
                    packages = lst;
                    // The adapter reads packages directly, so replacing the field and notifying is
                    // enough to redraw.
                    adapter.notifyDataSetChanged();

                    if (simSlot == 2)
                        UserInfoStore.setUserPromotions2(getActivity().getApplicationContext(), packages);
                    else
                        UserInfoStore.saveUserPromotions(getActivity().getApplicationContext(), packages);
                }
                refreshLayout.setRefreshing(false);
                return false;
            }

            @Override
            public void onClose() {
                if (!isAdded()) return;
                // The toast shows only when neither the cache nor the fetch supplied any package.
                if( packages.size() == 0) {
                    Toast.makeText(getActivity(), "Vui lòng kết nối Internet để tải các Gói khuyến mại", Toast.LENGTH_LONG).show();
                }
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * The empty default is overwritten from the arguments in onCreateView; only a null from there
     * triggers the carrier fallback, while an empty string is sent as it is.
     */
    String network= "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_package_promotion, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        adapter = new PromotionAdapter(getActivity());

        View headerView = inflater.inflate(R.layout.list_package_promotion_header, null, false);

        // Bundle.getInt returns 0 when "sim" is absent, which selects the first SIM.
        simSlot = getArguments().getInt("sim");
        network = getArguments().getString("network");

        if( simSlot == 2)
            packages = UserInfoStore.loadPromotions2ForSim(getActivity());
        else
            packages = UserInfoStore.loadUserPromotions(getActivity());

        // On older Android versions a header must be added before setAdapter.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        if( network== null) {
            if (simSlot == 2) {
                network = ApplicationController.getInstance().getUserInfo().getCarrierCodeSim2();
            }
            else
                network = ApplicationController.getInstance().getUserInfo().getCarrierCode();
        }

        refreshLayout.setOnRefreshListener(this);
        // Posting defers the first fetch until the layout has been attached, so
        // setRefreshing(true) shows the indicator.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                fetchPromotions();
            }
        });
        return view;
    }

    @Override
    public void onRefresh() {
        fetchPromotions();
    }

    @Override
    public String getTitle() {
        return "Các gói khuyến mại";
    }

    private class PromotionAdapter extends BaseAdapter {

        private Context context;

        public PromotionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public Promotion getItem(int position) {
            return packages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through PromotionViewHolder, so findViewById runs only when a new row
         * view is inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PromotionViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.predefined_package_promotion_item, null);
                holder = new PromotionViewHolder();
                holder.tagsView = (TextView) convertView.findViewById(R.id.tags);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.periodView = (TextView) convertView.findViewById(R.id.period);
                convertView.setTag(holder);
            } else {
                holder = (PromotionViewHolder) convertView.getTag();
            }

            final Promotion promotion = getItem(position);
            List<Tag> summaryItems = promotion.getSummaryItems();
            String tags = "";
            // Every summary item except the last is joined with newlines into the tags text, and
            // the last goes to the period line. For example, items a, b, c give "a\nb\n" and "c".
            // An empty summary list makes get(-1) throw.
            for (int i = 0; i < summaryItems.size() - 1; i++)
                tags += summaryItems.get(i).getText() + "\n";

            holder.tagsView.setText(tags);
            holder.nameView.setText(promotion.getName());
            holder.periodView.setText(summaryItems.get(summaryItems.size() - 1).getText());

            // The listener is set on every bind, so a recycled row opens the dialog for the
            // promotion now shown in it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MaterialDialog.Builder dlg = new MaterialDialog.Builder(getActivity());
                    dlg.content("Bạn có muốn thêm Khuyến mại " + promotion.getName() + " vào danh sách Khuyến mại đang sử dụng?");
                    dlg.negativeText("Không");
                    dlg.positiveText("Có");
                    dlg.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onAny(MaterialDialog dialog) {
                            super.onAny(dialog);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            super.onNeutral(dialog);
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Marked enabled before it is added, so the stored copy is saved as
                            // active.
                            promotion.setEnabled(true);
                            if (simSlot == 2) {
                                ApplicationController.getInstance().getUserInfo().getPromotions2().add(promotion);
                                UserInfoStore.savePromotions2(getActivity());
                                ApplicationController.getInstance().logEvent(EventNames.CATEGORY_PROMOTION, EventNames.ACTION_ADD_PROMOTION, ApplicationController.getInstance().getUserInfo().getCarrierCodeSim2() + "_" + promotion.getName());
                            }
                            else {
                                ApplicationController.getInstance().getUserInfo().getPromotions().add(promotion);
                                UserInfoStore.savePromotions(getActivity());
                                ApplicationController.getInstance().logEvent(EventNames.CATEGORY_PROMOTION, EventNames.ACTION_ADD_PROMOTION, ApplicationController.getInstance().getUserInfo().getCarrierCode() + "_" + promotion.getName());
                            }

                            Intent intent = new Intent();
                            // getParent() is non-null only when this activity is embedded in
                            // another; the result is then set on the parent so the original caller
                            // receives it.
                            if (getActivity().getParent() == null) {
                                getActivity().setResult(Activity.RESULT_OK, intent);
                            } else {
                                getActivity().getParent().setResult(Activity.RESULT_OK, intent);
                            }
                            // Finishing returns RESULT_OK to the screen that opened this list.
                            getActivity().finish();
                        }
                    });
                    dlg.show();
                }
            });
            return convertView;
        }

        private class PromotionViewHolder {
            public TextView tagsView;
            public TextView nameView;
            public TextView periodView;
        }
    }

}
