/*
 * Lists the user's card purchase requests in a swipe-to-refresh list. loadPage asks ApiService for
 * a page, parseRequests turns the JSON into CardRequest objects with their cards, and
 * CardRequestAdapter draws each row, choosing a one-card or multi-card layout by quantity. Rows
 * whose status is CardRequest.PAID_POSTPAID get a CardClickListener. That listener opens a popup
 * or a card list dialog and stores it in popup or dialog, so onActivityResult can pass contact
 * picks to it. The page field stays 1, so the first load and every refresh ask for page one.
 */
package com.renrelin.card;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.renrelin.BaseFragment;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardRequestHistoryFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {

  private SwipeRefreshLayout refreshLayout;
  private ListView listView;


  /**
   * Captured in onAttach. getView reads the processing label through it.
   */
  private Resources resources2;

  View rootView;
  /**
   * Groups thousands with the default locale's separator. For example, 50000 becomes "50,000" in
   * an English locale. Used for the amount column.
   */
  DecimalFormat amountFormat = new DecimalFormat("###,###");

  String title = "Thẻ cào của bạn";

  public CardRequestHistoryFragment() {
    new SimpleDateFormat("dd/MM/yyyy");
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
    public void onAttach(Context context) {
    super.onAttach(context);
    // Kept so getView can read strings once the fragment is attached.
    resources2 = context.getResources();
  }

  /**
   * Contact-pick results go to the popup or card list dialog opened last, then to the superclass.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // CardClickListener clears one of these fields whenever it sets the other, which keeps a
    // single pick from reaching both.
    if( popup != null)
      popup.onContactPicked(requestCode, resultCode, data);
    if(dialog != null)
      dialog.detailDialog.onContactPicked(requestCode, resultCode, data);

      // Runs after any forwarding, whatever the request code.
      super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the container adds the returned view itself.
    rootView = inflater.inflate(R.layout.topup_request_history, container, false);
    listView = (ListView) rootView.findViewById(R.id.listView);

    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

    // The adapter starts with an empty list, so rows appear only after the first loadPage reply.
    adapter = new CardRequestAdapter(getActivity());
    listView.setAdapter(adapter);
    // Left empty. Taps are handled by the CardClickListener that getView sets on the row view of
    // paid requests.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
      {
      }
    });
    refreshLayout.setOnRefreshListener(this);
    // Posted so the first load runs after the view is laid out. loadPage turns the spinner on
    // before the request.
    refreshLayout.post(new Runnable()
    {
      @Override
      public void run()
      {
        loadPage(page);
      }
    });
    return rootView;
  }

  /**
   * A failed session check sends the user to the login screen, finishes the activity and returns
   * an empty list. A missing or mistyped field throws JSONException: the requests parsed before it
   * are kept, and the failing one and the rest are dropped.
   */
  private List<CardRequest> parseRequests(JSONObject data)
  {
    List<CardRequest> requests = new ArrayList();
    try
    {
      if (!ApiService.checkSession(getActivity(), data))
      {
        Intent intent = new Intent(getActivity(), MainActivity2.class);
        intent.putExtra("fragment", LoginFragment.class.getName());
        startActivity(intent);
        getActivity().finish();
        return requests;
      }
      JSONArray topups = data.getJSONArray("data");
      for (int j = 0; j < topups.length(); j++)
      {
        CardRequest topup = new CardRequest();

        JSONObject requestObj = topups.getJSONObject(j);

        // The setter names differ from the JSON keys. price goes to count (shown as the amount in
        // đ), id goes to price, status goes to prepaid (compared with CardRequest's status
        // constants in getView), telco goes to name and value goes to amount.
        topup.setCarrier(requestObj.getString("message"));
        topup.setCount(requestObj.getInt("price"));
        topup.setPrice(requestObj.getInt("id"));
        topup.setTime(requestObj.getLong("create_date"));
        topup.ignoreTime(requestObj.getLong("time"));
        topup.setPrepaid(requestObj.getInt("status"));
        topup.setName(requestObj.getString("telco"));
        topup.setAmount(requestObj.getInt("value"));
        topup.setQuantity(requestObj.getInt("quantity"));

        // Starts as confirmed, so a request without list_card, or with an empty one, is drawn as
        // read.
        topup.setConfirmed(true);

        List<CardInfo2> cards = new ArrayList<>();

        // list_card is optional. Without it the request keeps an empty item list, and getView then
        // blanks the serial and code of a one-card row.
        if (requestObj.has("list_card"))
        {

          JSONArray cardItems = requestObj.getJSONArray("list_card");

          for (int i = 0; i < cardItems.length(); i++)
          {
            JSONObject json = cardItems.getJSONObject(i);

            CardInfo2 card = new CardInfo2();
            card.setProvider(json.getString("provider"));
            card.setCode(json.getString("card_code"));
            card.setSerial(json.getString("card_serial"));
            card.setExpiredDate(json.getLong("expired_date"));

            card.setRead(json.getInt("is_read"));
            card.setId(json.getInt("id"));
            card.setSchedulerId(json.getInt("scheduler_id"));

            // a single unread card marks the whole request as unconfirmed
            if (card.read == 0)
            {
              topup.setConfirmed(false);
            }
            cards.add(card);

          }
        }

        // Every parsed request gets a list, which is empty when list_card is absent.
        topup.setItems(cards);
        requests.add(topup);
      }
    }
    catch (JSONException e)
    {
      // Errors are only logged. The caller sees fewer requests, and an empty result brings up the
      // empty-list snackbar.
      e.printStackTrace();
    }
    return requests;
  }

  /**
   * Nothing here assigns it, so onRefresh and a dialog dismissal both reload the first page.
   */
  int page = 1;
  CardRequestAdapter adapter;

  /**
   * Set by CardClickListener for single-card rows and given contact picks in onActivityResult.
   */
  CardPopupMenu popup;

  /**
   * Set by CardClickListener for multi-card rows. Its detailDialog receives contact picks.
   */
  CardListDialog dialog;


  /**
   * The spinner is cleared in both handleResult and onClose.
   */
  final void loadPage(int page)
  {
    refreshLayout.setRefreshing(true);

    // The reply replaces the adapter's whole list rather than appending to it, so loading any page
    // shows only that page's rows.
    ApiService.getTopupRequestList(getActivity(), page, new JsonCallback()
    {
      @Override
      public boolean handleResult(JSONObject json)
      {
        refreshLayout.setRefreshing(false);

        // The reply can arrive after the fragment is detached. parseRequests needs getActivity()
        // and the snackbar needs rootView, so it stops here, after the spinner is already off.
        if(!isAdded())
        {
          return false;
        }

        List<CardRequest> cards = parseRequests(json);
        // An empty result leaves the previous rows on screen and only shows a snackbar. A failed
        // session check also reaches this branch, because parseRequests returns an empty list.
        if (cards.size() > 0)
        {
          adapter.setItems(cards);
          adapter.notifyDataSetChanged();
        }
        else
        {
          Snackbar.make(rootView, "Bạn không có thẻ cào nào đã mua",
                  Snackbar.LENGTH_LONG).show();
        }
        return false;
      }

      @Override
      public void onClose()
      {

        refreshLayout.setRefreshing(false);

        // A detached fragment skips the snackbar, but the spinner was already turned off above.
        if (!isAdded()) return;

        Snackbar.make(rootView, "Vui lòng kết nối Internet!", Snackbar.LENGTH_LONG)
                .show();
      }
    });
  }


  @Override
  public void onRefresh()
  {
    loadPage(page);
  }

  /**
   * Draws one CardRequest per row. The two view types keep a recycled one-card row, which has
   * serial and code views, from being reused for a multi-card request whose layout lacks them.
   */
  class CardRequestAdapter extends BaseAdapter
  {

    Context context;
    List<CardRequest> items = new ArrayList<>();

    public CardRequestAdapter(Context context)
    {
      this.context = context;
    }

    /**
     * Replaces the list outright. Callers call notifyDataSetChanged afterwards.
     */
    public void setItems(List<CardRequest> items)
    {
      this.items = items;
    }

    @Override
    public int getViewTypeCount()
    {
      return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
      // Must match the layout choice in getView. Quantity 1 gets the one-card layout, and any
      // other value, including 0, gets the multi-card layout.
      if (this.items.get(position).getQuantity() == 1) { return 0; }
      return 1;
    }

    @Override
    public int getCount()
    {
      return this.items.size();
    }

    @Override
    public CardRequest getItem(int position)
    {
      return this.items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      final CardRequest item = getItem(position);
      ViewHolder holder;
      // Inflates only when there is no recycled view. The view-type split ensures a recycled view
      // already has the right layout for this item.
      if (convertView == null)
      {
        LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        holder = new ViewHolder();

        if (item.getQuantity() == 1)
        {
          convertView = vi.inflate(R.layout.card_request_one_item, null);

          // These two views exist only in the one-card layout. Multi-card holders leave them null,
          // and the binding below touches them only when quantity is 1.
          holder.serialView = (TextView) convertView
                  .findViewById(R.id.serial);
          holder.codeView = (TextView) convertView
                  .findViewById(R.id.code);
        }
        else
        {
          convertView = vi.inflate(R.layout.card_request_multi_item, null);
        }

        holder.rootView = (LinearLayout) convertView.findViewById(R.id.root);
        holder.valueView = ((TextView) convertView.findViewById(R.id.value));
        holder.valueLabelView = ((TextView) convertView.findViewById(R.id.valuelabel));
        holder.amountView = ((TextView) convertView.findViewById(R.id.amount));
        holder.messageView = ((TextView) convertView.findViewById(R.id.message));
        holder.statusView = ((TextView) convertView.findViewById(R.id.status));
        holder.quantityView = ((TextView) convertView
                .findViewById(R.id.quantity));
        holder.timeView = ((TextView) convertView
                .findViewById(R.id.time));
        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder) convertView.getTag();
      }
      // A new formatter is made for every row and uses the device's default time zone.
      SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

      // The time is in seconds. The cast comes before the multiply, so the product is computed in
      // long; for example, 90 becomes 90000 ms.
      Date date = new Date( ((long)item.getTime())*1000);

      holder.timeView.setText("" + format.format(date));

      holder.valueView.setText("Mệnh giá: " + AppUtils.formatThousandsAsK(item.getAmount()));
      // getCount holds the JSON price field. For example, 100000 is shown as "100,000 đ" with an
      // English-style separator.
      holder.amountView.setText(CardRequestHistoryFragment.this.amountFormat
              .format(item.getCount()) + " đ");
      holder.messageView.setText(item.getCarrier());

      // Reset because a recycled view may come from a row that was clickable. Only the
      // PAID_POSTPAID branch turns it back on.
      holder.statusView.setClickable(false);
      // A one-card row shows the card's serial and code only when exactly one card was parsed. An
      // unread card gets accent text on white, and a read card gets grey text on a grey
      // background.
      if ((item.quantity == 1)
              && (item.getItems().size() == 1))
      {
        holder.serialView.setText("Serial: " + item.getItems().get(0).getSerial());
        holder.codeView.setText("Mã thẻ: " + item.getItems().get(0).getCode());

        if (!item.confirmed)
        {
          holder.codeView.setTextColor(this.context
                  .getResources().getColor(
                          R.color.colorAccent));
          holder.serialView.setTextColor(this.context
                  .getResources().getColor(
                          R.color.colorAccent));
          holder.rootView.setBackgroundDrawable
                  (getActivity()
                          .getResources().getDrawable(R.drawable.regtange_solid_white));
        }
        else
        {
          holder.codeView.setTextColor(this.context
                  .getResources().getColor(
                          R.color.material_grey_600));
          holder.serialView.setTextColor(this.context
                  .getResources().getColor(
                          R.color.material_grey_600));
          holder.rootView.setBackgroundDrawable
                  (getActivity()
                          .getResources().getDrawable(R.drawable.regtange_solid_grey_1));
        }

      }
      else if (item.quantity == 1)
      {
        // A one-card request without exactly one parsed card gets blank serial and code, so text
        // left by a recycled row does not remain.
        holder.serialView.setText("");
        holder.codeView.setText("");
        holder.rootView.setBackgroundDrawable
                (getActivity()
                        .getResources().getDrawable(item.confirmed ? R.drawable.regtange_solid_grey_1 : R.drawable.regtange_solid_white));
      }
      else
      {
        if (!item.confirmed)
        {
          // Multi-card rows show only the read state, as a white background when unconfirmed and a
          // grey one when confirmed.
          holder.rootView.setBackgroundDrawable
                  (getActivity()
                          .getResources().getDrawable(R.drawable.regtange_solid_white));
        } else {
          holder.rootView.setBackgroundDrawable
                  (getActivity()
                          .getResources().getDrawable(R.drawable.regtange_solid_grey_1));
        }
      }

      // The status label and its colour are chosen by comparing the request's status code with
      // CardRequest's constants.
      if (item.getPrepaid() == CardRequest.zeroCounter)
      {

        holder.statusView
                .setText("Đang chờ xử lý");
        holder.statusView
                .setTextColor(CardRequestHistoryFragment.this.getResources().getColor(R.color.colorPrimary));

      }
      else if (item.getPrepaid() == CardRequest.PAID_POSTPAID)
      {

        holder.statusView
                .setText(getString(R.string.view_card));
        // Only this status marks the label clickable, which matches the row click listener set
        // below.
        holder.statusView.setClickable(true);
        holder.statusView
                .setTextColor(CardRequestHistoryFragment.this.getResources().getColor(R.color.material_green_700));

      }
      else if (item.getPrepaid() == CardRequest.PAID_PREPAID)
      {
        holder.statusView.setText(resources2.getString(R.string.title_processing));
        holder.statusView.setTextColor(CardRequestHistoryFragment.this.getResources().getColor(R.color.material_green_700));
      }
      else if (item.getPrepaid() == CardRequest.DEFAULT_LIMIT)
      {
        holder.statusView
                .setText("Hệ thống hủy");
        holder.statusView.setTextColor(CardRequestHistoryFragment.this
                .getResources().getColor(R.color.red));
      }
      else if (item.getPrepaid() == CardRequest.MAX_RETRY)
      {
        holder.statusView
                .setText("Đã hủy");
        holder.statusView.setTextColor(CardRequestHistoryFragment.this
                .getResources().getColor(R.color.red));
      }

      holder.quantityView.setText("Số lượng: " + item.getQuantity());
      holder.valueLabelView.setText("Thẻ: "
              + CardRequest.getCarrierLabel(item.getName()));

      // Only PAID_POSTPAID rows open the card popup or list. Other rows clear the listener,
      // because a recycled view may still hold one from a paid row.
      if( item.getPrepaid() == CardRequest.PAID_POSTPAID)
      {
          // A new listener is made on each bind so that it captures this row's request.
          convertView.setOnClickListener(new CardClickListener(this, CardRequestHistoryFragment.this, item));
      }
      else
      {
          convertView.setOnClickListener(null);
      }

      return convertView;
    }

    /**
     * Caches view lookups and is stored as the row's tag. serialView and codeView stay null for
     * multi-card rows.
     */
    private class ViewHolder
    {

      public TextView serialView;
      public TextView codeView;
      public TextView valueView;
      public TextView statusView;
      public TextView amountView;
      public TextView timeView;
      public TextView messageView;
      public TextView quantityView;
      public TextView valueLabelView;
      public LinearLayout rootView;

    }
  }
}
