/*
 * Loads lixi entries from the server and shows them in a pinned-section list. It runs in one of
 * two modes, which setReceived must set before the view is created. Received mode lists only
 * received entries, and its round button opens a dialog for pasting a shared link. Created mode
 * lists one public entry and then any personal entries, each group under a text header, and adds a
 * guide footer. getDisplayTitle refills the shared items list, which the adapter holds by
 * reference, and then notifies the adapter. It runs on resume, on pull-to-refresh and from onDone.
 * Tapping, copying or sharing an entry builds the same link from its sender and token.
 */
package com.renrelin.lixi;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.andexert.library.RippleView;
import com.squareup.picasso.Picasso;
import com.renrelin.BaseFragment;
import com.renrelin.OnDoneCallback;
import com.renrelin.R;
import com.renrelin.SingleFragmentLixiActivity;
import com.renrelin.UserInfoStore;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.util.NumberFormatter;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LixiListFragment extends BaseFragment implements OnDoneCallback {
    LixiListAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private PinnedSectionListView listView;
    RippleView actionButton;
    ImageView addButton;
    EditText linkInput;
    /**
     * Holds a mix of String headers and Lixi entries. The adapter keeps this same instance, so
     * changes here reach the list once notifyDataSetChanged runs.
     */
    ArrayList<Object> items = new ArrayList();
    /**
     * Read in onCreateView to pick the button and footer, and again on every fetch and row bind.
     * Changing it after the view exists only changes the fetch and the row text, not the button or
     * the footer.
     */
    boolean received = true;
    View guideView;

    public LixiListFragment() {
    }

    /**
     * Shows the refresh spinner and then requests the list. Both callback paths below turn the
     * spinner off again.
     */
    private void getDisplayTitle() {
        this.swipeRefresh.setRefreshing(true);
        ApiService.getLixiList(getActivity(), new JsonCallback() {

            @Override
            public void onClose() {
                LixiListFragment.this.swipeRefresh.setRefreshing(false);
                Toast.makeText(LixiListFragment.this.getActivity(), "Vui lòng kiểm tra kết nối internet và thử lại", Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean handleResult(JSONObject json) {
                LixiListFragment.this.swipeRefresh.setRefreshing(false);
                // Clearing comes before any parsing. A status other than 1, or a parse error
                // before the first add, therefore leaves the list empty after the notify below.
                LixiListFragment.this.items.clear();
                // The raw response goes to checkSession before the status is read, whatever that
                // status is.
                ApiService.checkSession(LixiListFragment.this.getActivity(), json);

                try {
                    int e = json.getInt("status");
                    if (e == 1) {
                        JSONObject data = json.getJSONObject("data");
                        JSONObject config = data.getJSONObject("config");
                        // The config object is stored as a JSON string on every successful load,
                        // in both modes.
                        UserInfoStore.saveLixiConfig(LixiListFragment.this.getActivity(), config.toString());
                        if (LixiListFragment.this.received) {
                            JSONArray lixiReceivedArray = data.getJSONArray("lixi_received");
                            if (lixiReceivedArray.length() > 0) {
                                for (int lixi = 0; lixi < lixiReceivedArray.length(); ++lixi) {
                                    JSONObject amount = lixiReceivedArray.getJSONObject(lixi);
                                    Lixi lixi1 = new Lixi(amount);
                                    LixiListFragment.this.items.add(lixi1);
                                }
                            }
                        } else {
                            // A missing "public_lixi" throws, so nothing is added. The list order
                            // is [header, public, header, p1, p2] for two personal entries, which
                            // gives view types 0,1,0,1,1.
                            JSONObject publicLixiObject = data.getJSONObject("public_lixi");
                            Lixi publicLixi = new Lixi(publicLixiObject);
                            LixiListFragment.this.items.add("Lì xì cả làng");
                            LixiListFragment.this.items.add(publicLixi);
                            JSONArray personalLixiArray = data.getJSONArray("personal_lixi");
                            if (personalLixiArray.length() > 0) {
                                // The second header is added only when at least one personal entry
                                // exists, so an empty section never shows.
                                LixiListFragment.this.items.add("Lì xì VIP");

                                for (int lixi1 = 0; lixi1 < personalLixiArray.length(); ++lixi1) {
                                    JSONObject amount1 = personalLixiArray.getJSONObject(lixi1);
                                    Lixi lixi2 = new Lixi(amount1);
                                    LixiListFragment.this.items.add(lixi2);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(LixiListFragment.this.getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    // JSON errors are only logged. Whatever was added before the failure is still
                    // shown by the notify below.
                    e1.printStackTrace();
                }

                // This runs after every outcome of handleResult, including the error paths, so the
                // view always matches items.
                LixiListFragment.this.adapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_lixi, container, false);
        this.listView = (PinnedSectionListView) view.findViewById(R.id.listView);
        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LixiListFragment.this.getDisplayTitle();
            }
        });
        this.actionButton = (RippleView) view.findViewById(R.id.action);
        this.addButton = (ImageView) view.findViewById(R.id.fab_add);
        // Opens the create screen by naming CreateLixiFragment in the "fragment" extra read by
        // SingleFragmentLixiActivity.
        this.actionButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent i = new Intent(LixiListFragment.this.getActivity(), SingleFragmentLixiActivity.class);
                i.putExtra("fragment", CreateLixiFragment.class.getName());
                LixiListFragment.this.startActivity(i);
            }
        });
        // Mode is read once here, which is why setReceived has to be called before the fragment's
        // view is built.
        if(received) {
            addButton.setBackgroundResource(R.drawable.circle_blue);
            actionButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    // The dialog has no title, a transparent background, no dimming and full
                    // width. It cannot be cancelled, so only the close view or the open action
                    // dismisses it.
                    final  Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    WindowManager.LayoutParams lWindowParams = dialog.getWindow().getAttributes();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    lWindowParams.dimAmount = 0f; // no dim behind popup
                    dialog.setContentView(R.layout.manual_input_link_lixi_dialog);
                    dialog.getWindow().setAttributes(lWindowParams);
                    dialog.setCancelable(false);
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    final TextView tvGuideTranferContent = (TextView) dialog.findViewById(R.id.txt_guide);
                    final TextView tvLogin = (TextView) dialog.findViewById(R.id.tv_login);

                    dialog.findViewById(R.id.vClose).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // The field is reassigned each time the dialog opens, so the open handler
                    // below reads the input of the current dialog.
                    linkInput = (EditText) dialog.findViewById(R.id.edt_phone_number);
                    tvGuideTranferContent.setText("Nhập đường dẫn LÌ XÌ mà bạn được chia sẻ vào đây sau đó chọn MỞ LÌ XÌ");
                    tvLogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog is dismissed first, so empty or invalid input still
                            // closes it.
                            dialog.dismiss();
                            // Blank or whitespace-only input returns without a message.
                            if(linkInput.getText()==null || linkInput.getText().toString().trim().length()<=0 ) return;
                            String strLink = linkInput.getText().toString();
                            // matches() needs the whole string to be the lixi link prefix followed
                            // by two non-empty segments. Because (.+) also matches '/',
                            // "…/lixi/a/b/c" is accepted and "…/lixi/a" is not. The check uses the
                            // untrimmed text, so a leading space fails.
                            Pattern pattern = Pattern.compile("https://app\\.example/lixi/(.+)/(.+)");
                            if(pattern.matcher(strLink).matches()) {
                                Intent intent = new Intent(getActivity(), OpenAndViewLixi.class);
                                // Passes the same "link" extra that a tap on a list row builds.
                                intent.putExtra("link", strLink);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getActivity(), "Đường dẫn không hợp lệ.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            addButton.setBackgroundResource(R.drawable.circle_red);
            guideView = inflater.inflate(R.layout.lixi_guide, null, false);
            // The guide sits below the entries as a footer that cannot be selected, so tapping it
            // produces no item click.
            listView.addFooterView(guideView, null, false);
        }
        this.adapter = new LixiListAdapter(this.getActivity());
        // Hands over the fragment's own list instance rather than a copy built here, so later
        // refills need only a notify.
        this.adapter.setItems(this.items);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are Strings and are ignored. Only Lixi rows open the viewer.
                if (LixiListFragment.this.adapter.getItem(position) instanceof Lixi) {
                    Lixi item = (Lixi)LixiListFragment.this.adapter.getItem(position);
                    Intent i = new Intent(LixiListFragment.this.getActivity(), OpenAndViewLixi.class);
                    // Builds the link as prefix/fromUser/token, the same shape the dialog's
                    // pattern accepts.
                    i.putExtra("link", "https://app.example/lixi/" + item.getFromUser() +'/' + item.getToken());
                    LixiListFragment.this.startActivity(i);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refetched on every resume, including when the user comes back from the
        // viewer or the create screen.
        getDisplayTitle();
    }

    /**
     * LixiTabsFragment calls this when its own tab is picked again; the list is reloaded.
     */
    @Override
    public void onDone() {
        getDisplayTitle();
    }

    /**
     * Returns this so the pager setup can create and configure a page in one expression.
     */
    public LixiListFragment setReceived(boolean received) {
        this.received = received;
        return this;
    }

    @Override
    public String getTitle() {
        return "Lì xì của bạn";
    }

    /**
     * Row types are a String header (type 0, pinned) or a Lixi entry (type 1). Each type has its
     * own layout and cached holder.
     */
    private class LixiListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        private Context context;
        ArrayList<Object> items = new ArrayList();
        /**
         * The font is loaded once per adapter from assets. This needs the fragment to be attached
         * when the adapter is constructed.
         */
        Typeface typeface = Typeface.createFromAsset(LixiListFragment.this.getActivity().getAssets(), "Pacifico-Regular.ttf");

        public LixiListAdapter(Context context) {
            this.context = context;
        }

        public void setItems(ArrayList<Object> items) {
            // Stores the caller's list reference, so the fragment's clear and add calls are what
            // the adapter counts and returns.
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Reads the fragment's list, which is the same instance the adapter holds after
            // setItems.
            return LixiListFragment.this.items.get(position) instanceof String?0:1;
        }

        // Section headers (view type 0) stay pinned at the top of the list
        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 0;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids change whenever the list is refilled.
            return (long)position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (this.getItem(position) instanceof Lixi) {
                LixiListFragment.LixiListAdapter.ItemHolder itemHolder;
                // A holder is inflated and cached only for a new view. ListView reuses views only
                // within one view type, so the tag cast matches the branch.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.lixi_list_item, null);
                    itemHolder = new ItemHolder();
                    itemHolder.amountView = (TextView)convertView.findViewById(R.id.amount);
                    itemHolder.iconView = (ImageView)convertView.findViewById(R.id.img_icon);
                    itemHolder.nameView =(TextView)convertView.findViewById(R.id.txt_name);
                    itemHolder.contentView =(TextView)convertView.findViewById(R.id.txt_content);
                    itemHolder.copyButton = convertView.findViewById(R.id.img_copy);
                    itemHolder.shareButton = convertView.findViewById(R.id.img_share);
                    itemHolder.shareLayout = convertView.findViewById(R.id.v_share);
                    itemHolder.nameView.setTypeface(typeface);
                    itemHolder.contentView.setTypeface(typeface);
                    itemHolder.amountView.setTypeface(typeface);
                    convertView.setTag(itemHolder);
                } else {
                    itemHolder = (LixiListFragment.LixiListAdapter.ItemHolder)convertView.getTag();
                }
                final Lixi lixi = (Lixi)this.getItem(position);
                if(lixi!=null) {
                    // Positive amounts show in green. In received mode a "+" is added, so 50000
                    // shows as "+", then the formatted number, then "đ". Zero or negative amounts
                    // are still written but hidden, which keeps the row layout.
                    if(lixi.amount > 0) {
                        if(received) {
                            itemHolder.amountView.setText("+" + NumberFormatter.formatInt(lixi.amount) + "đ");
                        } else {
                            itemHolder.amountView.setText(NumberFormatter.formatInt(lixi.amount) + "đ");
                        }

                        itemHolder.amountView.setTextColor(getResources().getColor(R.color.material_green_700));
                        itemHolder.amountView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        itemHolder.amountView.setTextColor(getResources().getColor(R.color.red));
                        itemHolder.amountView.setText(NumberFormatter.formatInt(lixi.amount));
                        itemHolder.amountView.setVisibility(View.INVISIBLE);
                    }
                    // Listeners are set again on every bind because holders are reused. Each
                    // listener captures this row's lixi, not the one the view showed before.
                    itemHolder.copyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Copies the same prefix/fromUser/token link that a row tap opens.
                            String link = "https://app.example/lixi/" + lixi.getFromUser() +'/' + lixi.getToken();
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("copy_text", link);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getActivity(), "Nội dung đã được copy", Toast.LENGTH_SHORT).show();
                        }
                    });
                    itemHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String link = "https://app.example/lixi/" + lixi.getFromUser() +'/' + lixi.getToken();

                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            // Shares the link as EXTRA_TEXT through the system chooser.
                            sharingIntent.setType("text/html");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);
                            startActivity(Intent.createChooser(sharingIntent, "Chia sẻ qua:"));
                        }
                    });
                    // The copy and share row is only shown for entries in created mode.
                    if(received) {
                        itemHolder.shareLayout.setVisibility(View.GONE);
                    }
                    else {
                        itemHolder.shareLayout.setVisibility(View.VISIBLE);
                    }
                }
                // The thumbnail URL comes from the theme, but it is loaded only when the avatar
                // string is non-empty. Otherwise the default wallet icon is shown.
                String iconUrl = "https://app.example/assets/images/lixi/" + lixi.getTheme() +"/thumbnail.png";
                if(lixi.avatar.length()>0) {
                    Picasso.get().load(iconUrl).into(itemHolder.iconView);
                } else {
                    itemHolder.iconView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wallet_history));
                }
                itemHolder.nameView.setText(lixi.displayName);
                itemHolder.contentView.setText(lixi.getContent());
            } else {
                LixiListFragment.LixiListAdapter.SectionHolder sectionHolder;
                // The header text is the String stored in items, such as "Lì xì VIP".
                String date = (String)this.getItem(position);
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.deposit_transaction_section, null);
                    sectionHolder = new SectionHolder();
                    sectionHolder.dateView = (TextView)convertView.findViewById(R.id.txt_date);
                    sectionHolder.dateView.setTypeface(typeface);
                    convertView.setTag(sectionHolder);
                } else {
                    sectionHolder = (LixiListFragment.LixiListAdapter.SectionHolder)convertView.getTag();
                }

                sectionHolder.dateView.setText(date);
            }

            return convertView;
        }

        private class SectionHolder {
            public TextView dateView;

            private SectionHolder() {
            }
        }

        private class ItemHolder {
            public ImageView iconView;
            public TextView amountView;
            public TextView nameView;
            public TextView contentView;
            public View copyButton;
            public View shareButton;
            public View shareLayout;


            private ItemHolder() {
            }
        }
    }
}
