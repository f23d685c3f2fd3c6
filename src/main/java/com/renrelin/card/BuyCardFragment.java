/*
 * Builds a screen for buying prepaid cards. It fetches provider groups from the server, shows the
 * providers of one group and the denominations of one provider in two three-column grids, and
 * keeps the buyer's choice in one TopupInfo request. The radio buttons pick a group through
 * showCategory, a carrier tap picks a provider, a price tap picks a denomination, and the quantity
 * controls change the count. Each of these ends in getDisplayTitle, which recomputes the total
 * from the current list. The providers and denominations lists are shared by reference with the
 * two adapters, so they are cleared and refilled in place and then followed by a notify. The
 * action button hands the request to PaymentConfirmFragment.
 */
package com.renrelin.card;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.andexert.library.RippleView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyCardFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView carrierList;
    RecyclerView priceList;
    PriceAdapter priceAdapter;
    CarrierAdapter carrierAdapter;
    RadioGroup cardTypeGroup;
    RadioButton topupRadio, gameRadio, dataRadio;
    TextView quantityText, totalText;
    TextView descriptionText;
    Button addButton, minusButton;
    /**
     * Provider groups in the order the server sent them; indexes 0, 1 and 2 back the first, second
     * and third radio buttons, and loadProviders appends to this list.
     */
    ArrayList<ProviderGroup> groups = new ArrayList<>();
    DecimalFormat formatter;
    /**
     * The single order being assembled; click handlers write to it directly, and its name,
     * description, amount and accountNumber hold the provider code, the provider name, the face
     * value and the chosen denomination's description.
     */
    TopupInfo request;

    /**
     * Same list object the PriceAdapter reads, as providers is for the CarrierAdapter; assigning a
     * new list instead of clearing and refilling this one would leave the grid bound to the old
     * one.
     */
    ArrayList<CardProvider.CardDenomination> denominations;
    ArrayList<CardProvider> providers;
    View rootView;

    EditText numberInput;
    ScrollView scrollView;
    RelativeLayout cardStoreLayout, topupLayout;
    CardView cardRoot;
    RippleView actionRipple;
    private SwipeRefreshLayout refreshLayout;

    public BuyCardFragment() {
        new SimpleDateFormat("HH:zmm dd/MM");
        // Grouping pattern: 144000 is rendered as 144,000 where the locale's grouping separator is
        // a comma.
        formatter = new DecimalFormat("###,###");
        request = new TopupInfo();
        denominations = new ArrayList<>();
        providers = new ArrayList<>();
    }

    @Override
    public String getTitle() {
        return "Mua thẻ cào";
    }

    /**
     * Guarded, so a tap does nothing when the server sent fewer than three groups.
     */
    private void selectThirdTab() {
        if (groups.size() > 2) {
            showCategory(2);
        }
    }

    private void selectSecondTab() {
        if (groups.size() > 1) {
            showCategory(1);
        }
    }

    /**
     * Unguarded: showCategory(0) throws on an empty groups list, which is why the first two tabs
     * start disabled until showCategory has run once.
     */
    private void selectFirstTab() {
        showCategory(0);
    }

    /**
     * Shows the refresh spinner and asks the server for provider groups; both callback paths stop
     * the spinner.
     */
    private void loadProviders() {
        refreshLayout.setRefreshing(true);
        ApiService.getProviderList(getActivity(), new JsonCallback() {
            @Override
            public void onClose() {
                // Skips UI work if the fragment was detached while the request was in flight,
                // since the activity and views may no longer be usable.
                if (isAdded() && getActivity() != null) {
                    refreshLayout.setRefreshing(false);
                    Snackbar.make(rootView, "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public boolean handleResult(JSONObject resultObj) {
                if (isAdded() && getActivity() != null) {
                    refreshLayout.setRefreshing(false);
                    try {
                        // A failed session check ends the host activity instead of showing data.
                        if (!ApiService.checkSession(getActivity(), resultObj)) {
                            getActivity().finish();
                            return false;
                        }
                        int errorCode = resultObj.getInt("status");
                        String message = resultObj.getString("message");
                        // Status 1 is the success case; any other status shows the server's
                        // message in a dialog.
                        if (errorCode == 1) {
                            JSONArray jsonArray = resultObj.getJSONArray("data");
                            ProviderGroup group;
                            // Appends to groups without clearing it first.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                group = new ProviderGroup(jsonArray.getJSONObject(i));
                                groups.add(group);
                            }
                            // The third tab is shown only when a third group exists.
                            if (groups.size() > 2) {
                                dataRadio.setVisibility(View.VISIBLE);
                            } else {
                                dataRadio.setVisibility(View.GONE);
                            }

                            // Selects the first group, which also enables the tabs and fills both
                            // grids.
                            showCategory(0);
                        } else {
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                            builder.title("Thông báo");
                            builder.content(message);
                            builder.negativeText("Đóng");
                            builder.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Lỗi! Vui lòng thử lại sau", Toast.LENGTH_LONG).show();
                    }

                }
                return false;
            }
        });
    }

    /**
     * The unit price is the price of the denomination whose face value equals the request's
     * amount, 0 if none matches, with a later match winning. The total is quantity times that
     * price. For example, quantity 3 and a 50000 card priced 48000 give 144000, which is shown
     * with " VND" and stored through setCount.
     */
    void getDisplayTitle() {
        quantityText.setText("" + request.getQuantity());
        int price = 0;
        for (CardProvider.CardDenomination price1 : denominations) {
            if (price1.getName() == request.getAmount()) {
                price = price1.getPrice();
            }
        }
        totalText.setText(formatter.format(request.getQuantity() * price) + " VND");
        request.setCount(price * request.getQuantity());
        // The chosen denomination's description is kept in accountNumber and rendered as HTML; a
        // null or empty value hides the view.
        if (request.getAccountNumber() != null && request.getAccountNumber().length() > 0) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(Html.fromHtml(request.getAccountNumber()));
        } else {
            descriptionText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for this fragment's onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_topup_help, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.buy_card_v2, container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_carrier);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // Posted so the load starts after onCreateView has returned and every view field the
        // callback touches, such as dataRadio, has been assigned.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadProviders();
            }
        });
        AppUtils.attachHideKeyboardOnTouch(rootView, getActivity());
        carrierList = (RecyclerView) rootView.findViewById(R.id.rv_carrier);
        priceList = (RecyclerView) rootView.findViewById(R.id.rv_price);
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_root);
        descriptionText = (TextView) rootView.findViewById(R.id.txt_des);
        // Both grids use three columns; auto-measure lets them size to their content inside the
        // ScrollView.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        mLayoutManager.setAutoMeasureEnabled(true);
        priceList.setLayoutManager(mLayoutManager);
        RecyclerView.LayoutManager mLayoutManager1 = new GridLayoutManager(getActivity(), 3);
        mLayoutManager1.setAutoMeasureEnabled(true);
        carrierList.setLayoutManager(mLayoutManager1);
        // Adapters receive the fragment's own lists by reference.
        carrierAdapter = new CarrierAdapter(getActivity(), providers);
        priceAdapter = new PriceAdapter(getActivity(), denominations);
        carrierList.setAdapter(carrierAdapter);
        priceList.setAdapter(priceAdapter);
        cardTypeGroup = (RadioGroup) rootView.findViewById(R.id.rg_card_type);
        topupRadio = (RadioButton) cardTypeGroup.findViewById(R.id.topup_card);
        gameRadio = (RadioButton) cardTypeGroup.findViewById(R.id.game_card);
        dataRadio = (RadioButton) cardTypeGroup.findViewById(R.id.data_card);

        // Tabs stay disabled until showCategory runs after a successful load, because the first
        // tab's handler does not check that groups is non-empty.
        gameRadio.setEnabled(false);
        topupRadio.setEnabled(false);
        // Starting state: card-purchase type, one card, first tab checked.
        request.setRequestType(TopupInfo.CARD_PURCHASE);
        request.setQuantity(1);
        topupRadio.setChecked(true);
        topupRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFirstTab();
            }
        });

        gameRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSecondTab();
            }
        });

        dataRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectThirdTab();
            }
        });
        cardRoot = (CardView) rootView.findViewById(R.id.cv_root);
        totalText = (TextView) rootView.findViewById(R.id.txt_total);
        topupLayout = (RelativeLayout) rootView.findViewById(R.id.rl_topup);
        cardStoreLayout = (RelativeLayout) rootView.findViewById(R.id.rl_card_store);
        quantityText = (TextView) rootView.findViewById(R.id.txt_quatity);
        addButton = (Button) rootView.findViewById(R.id.btn_add);
        minusButton = (Button) rootView.findViewById(R.id.btn_minus);
        // Tapping the quantity opens a dialog to type it directly; this path requires only a value
        // above zero and sets no upper limit.
        quantityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title("NHẬP SỐ LƯỢNG");
                builder.customView(R.layout.dialog_input_number, true);
                builder.positiveText("Xong");
                builder.cancelable(true);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Accepts only non-empty input that parses to more than zero; otherwise
                        // the quantity is left unchanged.
                        if (numberInput.getText().toString().length() > 0 && Integer.parseInt(numberInput.getText().toString()) > 0) {
                            request.setQuantity(Integer.parseInt(numberInput.getText().toString()));
                            quantityText.setText(numberInput.getText().toString());
                            getDisplayTitle();
                        }

                    }
                });
                final MaterialDialog dialog = builder.build();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                // Reassigned each time the dialog opens, so both handlers read the field of the
                // dialog currently shown.
                numberInput = (EditText) dialog.getCustomView().findViewById(R.id.edt_number);
                numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The keyboard's Done key applies the same check as the positive button
                        // and dismisses the dialog itself; returning false leaves the default
                        // editor-action handling in place.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (numberInput.getText().toString().length() > 0 && Integer.parseInt(numberInput.getText().toString()) > 0) {
                                request.setQuantity(Integer.parseInt(numberInput.getText().toString()));
                                quantityText.setText(numberInput.getText().toString());
                                getDisplayTitle();
                                dialog.dismiss();
                            }
                        }
                        return false;
                    }
                });
                dialog.show();
            }
        });

        // Both layouts open another screen in SingleFragmentActivity, which receives the
        // fragment's class name under the "fragment" extra.
        topupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", TopupRequestFragment.class.getName());
                startActivity(intent);
            }
        });
        cardStoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", CardRequestHistoryFragment.class.getName());
                startActivity(intent);
            }
        });
        cardRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds one while the quantity is below 100, so this tap can reach 100.
                if (request.getQuantity() < 100) {
                    request.setQuantity(request.getQuantity() + 1);
                    getDisplayTitle();
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds one while the quantity is below 99, so this button stops at 99.
                if (request.getQuantity() < 99) {
                    request.setQuantity(request.getQuantity() + 1);
                    getDisplayTitle();
                }
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Never takes the quantity below 1.
                if (request.getQuantity() > 1) {
                    request.setQuantity(request.getQuantity() - 1);
                    getDisplayTitle();
                }
            }
        });
        actionRipple = (RippleView) rootView.findViewById(R.id.action);
        actionRipple.setRippleDuration(200);
        // Runs after the 200 ms ripple finishes; the request travels as an intent extra, so
        // TopupInfo has to be Serializable or Parcelable for this call to compile.
        actionRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("request", request);
                intent.putExtra("fragment", PaymentConfirmFragment.class.getName());
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Only the chat item has its own action; every item then also goes to the superclass,
        // whose result is returned.
        switch (item.getItemId()) {
            case R.id.chat:
                AppUtils.openChat(getActivity());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Switches to the group at index: it fills providers with that group's list, selects the first
     * provider and settles a denomination. It needs a group at that index with at least one
     * provider, and that provider needs at least one denomination; otherwise an index exception is
     * thrown.
     */
    void showCategory(int index) {
        // The first two tabs become usable only once data is present.
        gameRadio.setEnabled(true);
        topupRadio.setEnabled(true);
        providers.clear();
        providers.addAll(groups.get(index).getProviders());
        request.name = providers.get(0).getCode();
        request.description = providers.get(0).getName();
        carrierAdapter.notifyDataSetChanged();
        boolean needDefault = true;
        // This loop variable hides the denominations field only inside the loop; the clear below
        // acts on the shared field.
        for (CardProvider.CardDenomination denominations : providers.get(0).getDenominations()) {
            if (denominations.getName() == request.getAmount()) {
                needDefault = false;
            }
        }
        // Fall back to the fourth denomination, or the last one when there are fewer.
        if (needDefault) {
            // With six denominations the entry at index 3 is chosen, and with two, index 1. A face
            // value the first provider also offers is kept, so switching tabs keeps the choice
            // when possible.
            if (providers.get(0).getDenominations().size() >= 4) {
                request.setAmount(providers.get(0).getDenominations().get(3).getName());
                request.setAccountNumber(providers.get(0).getDenominations().get(3).getDescription());
            } else {
                request.setAmount(providers.get(0).getDenominations().get(providers.get(0).getDenominations().size() - 1).getName());
                request.setAccountNumber(providers.get(0).getDenominations().get(providers.get(0).getDenominations().size() - 1).getDescription());
            }
        }
        // Refilled after the amount is settled, so the grid's highlight matches the request when
        // it rebinds.
        denominations.clear();
        denominations.addAll(providers.get(0).getDenominations());
        priceAdapter.notifyDataSetChanged();
        getDisplayTitle();
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Parses one group; on a JSON error, the providers read before the failure are kept and the
     * rest are dropped.
     */
    public class ProviderGroup {
        ArrayList<CardProvider> providers;

        ProviderGroup(JSONObject data) {
            try {
                providers = new ArrayList<>();
                String name = data.getString("name");
                JSONArray jsonArray = data.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    providers.add(new CardProvider(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public ArrayList<CardProvider> getProviders() {
            return providers;
        }
    }

    /**
     * Parses one provider. A missing key stops parsing, leaving later fields null and the
     * denomination list empty or partial.
     */
    public class CardProvider {
        String name, code;
        ArrayList<CardDenomination> denominations;
        String imageUrl;

        CardProvider(JSONObject data) {
            try {
                denominations = new ArrayList<>();
                name = data.getString("name");
                code = data.getString("code");
                imageUrl = data.getString("img");
                JSONArray jsonArray = data.getJSONArray("value");
                for (int i = 0; i < jsonArray.length(); i++) {
                    CardDenomination denomination = new CardDenomination();
                    // name holds an integer face value and price what is charged for it;
                    // description is read through AppUtils.getJsonString.
                    denomination.name = jsonArray.getJSONObject(i).getInt("name");
                    denomination.price = jsonArray.getJSONObject(i).getInt("price");
                    denomination.description = AppUtils.getJsonString(jsonArray.getJSONObject(i), "description");
                    denominations.add(denomination);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getCode() {
            return code;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getName() {
            return name;
        }

        public ArrayList<CardDenomination> getDenominations() {
            return denominations;
        }

        /**
         * name is the face value compared with the request's amount throughout this file; it is
         * not a label.
         */
        public class CardDenomination {
            int name;
            int price;
            String description;

            public String getDescription() {
                return description;
            }

            public int getName() {
                return name;
            }

            public int getPrice() {
                return price;
            }
        }
    }

    /**
     * Shows denominations as tiles and highlights the one whose face value equals the request's
     * amount.
     */
    private class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.PriceViewHolder> {
        ArrayList<CardProvider.CardDenomination> denominations;

        public PriceAdapter(Context context, ArrayList<CardProvider.CardDenomination> denominations) {
            this.denominations = denominations;
        }

        @Override
        public void onBindViewHolder(final PriceViewHolder holder, int location) {
            final CardProvider.CardDenomination denomination = denominations.get(location);
            // Integer division by 1000: 50000 shows as 50K, and 1500 as 1K.
            holder.nameText.setText(formatter.format(denomination.getName() / 1000) + "K");
            holder.priceText.setText("Giá: " + formatter.format(denomination.getPrice()) + "đ");
            if (request.getAmount() == denomination.getName()) {
                holder.itemRoot.setBackground(getResources().getDrawable(R.drawable.regtange_solid_blue_boder));
            } else {
                holder.itemRoot.setBackground(getResources().getDrawable(R.drawable.regtange_solid_white_grey_5dp_corner));
            }
            holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both writes go to the same request object, since getFragment returns the
                    // enclosing fragment.
                    request.amount = denomination.getName();
                    getFragment().request.accountNumber = denomination.description;
                    // Rebinds every tile so the highlight moves, then recomputes the total.
                    notifyDataSetChanged();
                    getDisplayTitle();
                    // Posted so the scroll to the bottom runs after the updated layout.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            });
        }

        @Override
        public PriceViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View context = LayoutInflater.from(parent.getContext()).inflate(R.layout.buy_card_price_item, parent, false);
            return new PriceViewHolder(context);
        }

        @Override
        public int getItemCount() {
            return denominations.size();
        }

        public class PriceViewHolder extends RecyclerView.ViewHolder {
            protected TextView nameText;
            protected TextView priceText;
            private RelativeLayout itemRoot;

            public PriceViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.txt_name);
                priceText = (TextView) itemView.findViewById(R.id.txt_price);
                itemRoot = (RelativeLayout) itemView.findViewById(R.id.ll_root);
            }
        }

        final BuyCardFragment getFragment() {
            return BuyCardFragment.this;
        }
    }

    /**
     * Shows providers as tiles with a logo; the tile whose code equals the request's name is
     * checked.
     */
    private class CarrierAdapter extends RecyclerView.Adapter<CarrierAdapter.CarrierViewHolder> {
        ArrayList<CardProvider> providers;

        public CarrierAdapter(Context context, ArrayList<CardProvider> providers) {
            this.providers = providers;
        }

        @Override
        public void onBindViewHolder(final CarrierViewHolder holder, int location) {
            final CardProvider provider = providers.get(location);
            // The name text stands in until Picasso loads the logo, and shows again if loading
            // fails.
            holder.placeholder.setText(provider.getName());
            Picasso.get().load(provider.getImageUrl()).into(holder.logo, new Callback() {
                @Override
                public void onSuccess() {
                    holder.placeholder.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    holder.placeholder.setVisibility(View.VISIBLE);
                }
            });

            // The request's name field holds a provider code, set by a tap here or by
            // showCategory.
            if (request.getName() != null && (provider.getCode().equals(request.getName()))) {
                holder.checkBox.setChecked(true);
                holder.root.setBackground(getResources().getDrawable(R.drawable.regtange_solid_white_blue_5dp_corner));
            } else {
                holder.checkBox.setChecked(false);
                holder.root.setBackground(getResources().getDrawable(R.drawable.regtange_solid_white_grey_5dp_corner));
            }
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeats showCategory's selection for a single provider; the denominations
                    // cleared below is the fragment's shared list, since this adapter has no field
                    // of that name.
                    request.name = provider.getCode();
                    request.description = provider.getName();
                    notifyDataSetChanged();
                    denominations.clear();
                    denominations.addAll(provider.denominations);
                    boolean needDefault = true;

                    for (CardProvider.CardDenomination denominations : provider.getDenominations()) {
                        if (denominations.getName() == request.getAmount()) {
                            needDefault = false;
                        }
                    }
                    // Keeps the current face value if this provider offers it; otherwise takes
                    // index 3, or the last entry when there are fewer than four. A provider with
                    // no denominations throws here.
                    if (needDefault) {
                        if (provider.getDenominations().size() >= 4) {
                            request.setAmount(provider.getDenominations().get(3).getName());
                            request.setAccountNumber(provider.getDenominations().get(3).getDescription());
                        } else {
                            request.setAmount(provider.getDenominations().get(provider.getDenominations().size() - 1).getName());
                            request.setAccountNumber(provider.getDenominations().get(provider.getDenominations().size() - 1).getDescription());
                        }
                    }
                    // Notified after the amount is settled, so the price grid highlights the new
                    // choice.
                    priceAdapter.notifyDataSetChanged();
                    getDisplayTitle();
                }
            });
        }

        @Override
        public CarrierViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View context = LayoutInflater.from(parent.getContext()).inflate(R.layout.buy_card_provider_item, parent, false);
            return new CarrierViewHolder(context);
        }

        @Override
        public int getItemCount() {
            return providers.size();
        }

        public class CarrierViewHolder extends RecyclerView.ViewHolder {
            private ImageView logo;
            private RadioButton checkBox;
            private LinearLayout root;
            private TextView placeholder;

            public CarrierViewHolder(View itemView) {
                super(itemView);

                logo = (ImageView) itemView.findViewById(R.id.img_carrier);
                checkBox = (RadioButton) itemView.findViewById(R.id.cb_carrier);
                root = (LinearLayout) itemView.findViewById(R.id.ll_root);
                placeholder = (TextView) itemView.findViewById(R.id.txt_place_holder);

            }
        }
    }
}
