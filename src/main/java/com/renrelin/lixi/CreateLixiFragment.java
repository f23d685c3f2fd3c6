/*
 * Builds the form for creating a lixi: a sender name, an amount and a wish, plus a horizontal
 * strip of theme thumbnails. onCreateView reads the stored lixi config for the theme ids, the wish
 * suggestions and the lucky-number suggestions. It attaches the two suggestion adapters to the
 * auto-complete fields and fills in the name from the stored user. When the ripple on the send
 * button completes, getDisplayTitle runs: it checks the fields, calls ApiService.createLixi with
 * the id in selectedTheme and, on success, builds a share link and offers to share it or close the
 * activity. selectedTheme is shared state: a tap on a theme writes it, and every rebind of the
 * strip reads it to choose the highlight.
 */
package com.renrelin.lixi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.squareup.picasso.Picasso;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.UserInfoStore;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateLixiFragment extends BaseFragment {

    private RecyclerView themeList;

    EditText nameInput;
    RippleView sendButton;
    AutoCompleteTextView wishInput;
    AutoCompleteTextView amountInput;
    ThemeAdapter themeAdapter;
    /**
     * Theme ids from the config's "themes" array. This same list object is handed to ThemeAdapter,
     * so refilling it in onCreateView changes what the strip shows.
     */
    ArrayList<Integer> themes= new ArrayList<>();
    Random random = new Random();
    /**
     * Starts on a random id from 1 to 3, because nextInt(3) yields 0, 1 or 2. It is used until a
     * thumbnail is tapped. If the config's list lacks that id, no cell is highlighted, but the id
     * is still sent.
     */
    int selectedTheme = random.nextInt(3) + 1;

    /**
     * Turns each string of the config's "wish" array into a suggestion with an empty detail, so
     * its dropdown row shows the wish alone. If the key is missing or an element can't be read,
     * the exception is logged and the items read before it are kept, which may be none.
     */
    private SuggestAdapter createWishAdapter(Context context){
        JSONObject lixiConfig = UserInfoStore.loadLixiConfig(getActivity());
        JSONArray wishArray;
        ArrayList<SuggestItem> suggestItems = new ArrayList<>();
        try {
            wishArray = lixiConfig.getJSONArray("wish");
            for (int i = 0; i < wishArray.length(); i++) {
                SuggestItem suggestItem = new SuggestItem();
                suggestItem.setText(wishArray.getString(i));
                suggestItem.setDetail("");
                suggestItems.add(suggestItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SuggestAdapter suggestAdapter = new SuggestAdapter(context,R.layout.suggest_item,suggestItems);
        return suggestAdapter;
    }
    /**
     * Turns each key of the config's "lucky_number" object into a suggestion: the key is the text
     * and its value is the detail. Keys come in JSONObject.keys() order. A key whose value can't
     * be read is skipped on its own, while a missing object leaves the list empty.
     */
    private SuggestAdapter createLuckyAdapter(Context context){
        JSONObject lixiConfig = UserInfoStore.loadLixiConfig(getActivity());
        ArrayList<SuggestItem> suggestItems = new ArrayList<>();
        try {
            JSONObject luckyObject = lixiConfig.getJSONObject("lucky_number");
            Iterator<String> keys = luckyObject.keys();
            while (keys.hasNext()){
                String key = keys.next();
                try{
                    String value = luckyObject.getString(key);
                    SuggestItem suggestItem = new SuggestItem();
                    suggestItem.setText(key);
                    suggestItem.setDetail(value);
                    suggestItems.add(suggestItem);
                }catch (JSONException e){}

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        SuggestAdapter suggestAdapter = new SuggestAdapter(context,R.layout.suggest_item,suggestItems);
        return suggestAdapter;
    }

    /**
     * One suggestion row: text is matched and inserted into the field, while detail is only shown
     * in the dropdown.
     */
    class SuggestItem {
        String detail;
        String text;

        public String getDetail() {
            return detail;
        }

        public String getText() {
            return text;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setText(String text) {
            this.text = text;

        }

        /**
         * ArrayAdapter's filter compares typed text with toString and fills the field with it when
         * a row is picked, so only the text part is searched and inserted, never the detail.
         */
        public String toString(){
            return text;
        }
    }


    /**
     * Rows are inflated from layoutId and written into the view with id value; filtering is
     * inherited from ArrayAdapter.
     */
    public class SuggestAdapter extends ArrayAdapter<SuggestItem>{
        private ArrayList<SuggestItem> items;
        private int layoutId;
        public SuggestAdapter(Context context, int textViewResourceId, ArrayList<SuggestItem> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            ArrayList<SuggestItem> itemsAll;
            ArrayList<SuggestItem> suggestions;
            itemsAll = (ArrayList<SuggestItem>) items.clone();
            suggestions = new ArrayList<SuggestItem>();
            this.layoutId = textViewResourceId;
        }
        /**
         * Reuses convertView when given and inflates a new row otherwise. A non-empty detail gives
         * "text - detail", e.g. text "68" with detail "lucky" shows "68 - lucky". A null or empty
         * detail shows the text alone.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(layoutId, null);
            }
            SuggestItem item = getItem(position);
            if (item != null) {
                TextView customerNameLabel = (TextView) v.findViewById(R.id.value);
                if (customerNameLabel != null) {
                    if(item.getDetail() != null && item.getDetail().length() >0){
                        customerNameLabel.setText(item.getText()+" - "+item.getDetail());
                    }else{
                        customerNameLabel.setText(item.getText());
                    }
                }
            }
            return v;
        }
    }


    @Override
    public String getTitle() {
        return "Lì xì 2018";
    }

    /**
     * Holds the thumbnail image of one theme cell.
     */
    class ThemeViewHolder extends RecyclerView.ViewHolder{
        protected ImageView thumbnail;

        public ThemeViewHolder(View v){
            super(v);
            thumbnail = (ImageView)v.findViewById(R.id.img_content);
        }
    }

    /**
     * One cell per id in the list given at construction; getItemCount reads that list.
     */
    private class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder>{
        ArrayList<Integer> themes;
        public ThemeAdapter(Context context, ArrayList<Integer> themes){
            this.themes = themes;
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, final int position) {
            // Reads the fragment's list, the same object the constructor stored, so the count and
            // the bound ids come from one list.
            final int themeId= CreateLixiFragment.this.themes.get(position);
            // The thumbnail location is built from the theme id alone.
            String sThumbnailUrl = "https://giftapp.example/assets/images/lixi/" + themeId + "/thumbnail.png";
            Picasso.get().load(sThumbnailUrl).into(holder.thumbnail);
            // A tap stores the id and rebinds every cell, so the old highlight is cleared and the
            // new one drawn. For example, with themes [1, 2, 3] and selectedTheme 1, tapping the
            // second cell sets it to 2 and only that cell gets the blue border.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedTheme = themeId;
                    themeAdapter.notifyDataSetChanged();
                }
            });
            // Both branches set a background because a recycled holder may still carry the look of
            // the cell it showed before.
            if(selectedTheme == themeId){
                holder.thumbnail.setBackground(getResources().getDrawable(R.drawable.regtange_solid_blue_boder_3d));
            }else{
                holder.thumbnail.setBackground(getResources().getDrawable(R.drawable.regtange_solid_white_grey_5dp_corner_3dp));
            }

        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.lixi_theme_item, viewGroup, false);
            ThemeViewHolder vh = new ThemeViewHolder(v);
            return vh;
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }
    }


    /**
     * Checks name, amount and wish in that order. The first one that is blank after trimming gets
     * its own toast and nothing is sent, and so does an amount that is not a whole number in the
     * int range. Otherwise it shows a non-cancelable progress dialog, sends the create request
     * and, on success, offers to share the link.
     */
    private void getDisplayTitle() {
        if(nameInput.getText() == null || nameInput.getText().toString().trim().length() ==0){
            Toast.makeText(getActivity(), "Bạn quên nhập tên người gửi rồi !", Toast.LENGTH_SHORT).show();
            return;
        }
        if(amountInput.getText() == null || amountInput.getText().toString().trim().length() ==0){
            Toast.makeText(getActivity(), "Bạn quên nhập số tiền lì xì !", Toast.LENGTH_SHORT).show();
            return;
        }
        if(wishInput.getText() == null || wishInput.getText().toString().trim().length() ==0){
            Toast.makeText(getActivity(), "Bạn quên nhập câu chúc !", Toast.LENGTH_SHORT).show();
            return;
        }
        // Runs only after all three blank checks pass. For example, "50000" parses to 50000, while
        // "50.000" or "3000000000" throw and stop here.
        final int amount;
        try {
            amount = Integer.parseInt(amountInput.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "Số tiền lì xì không hợp lệ !", Toast.LENGTH_SHORT).show();
            return;
        }
        // setCancelable(false) keeps the progress dialog up until a callback below dismisses it.
        final SweetAlertDialog alert = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        alert.setTitleText("Đang gửi yêu cầu");
        alert.setContentText("Vui lòng chờ...");
        alert.show();
        alert.setCancelable(false);

        // Both strings start empty so they are defined if encoding throws; UTF-8 is a charset
        // every Java platform must support. URLEncoder turns spaces into "+" and non-ASCII letters
        // into percent escapes, e.g. "Chúc" becomes "Ch%C3%BAc".
        String name = "";
        String lixiContent = "";
            try {
                name = URLEncoder.encode(nameInput.getText().toString(),"UTF-8");
                lixiContent = URLEncoder.encode(wishInput.getText().toString(),"UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        // Sends the encoded name and wish, the parsed amount and whichever theme id selectedTheme
        // holds at this moment.
        ApiService.createLixi(getActivity(), Lixi.TYPE_PERSONAL, name, lixiContent, amount, selectedTheme,new JsonCallback() {
            @Override
            public void onClose() {
                // On close the progress dialog is hidden and the user is asked to check the
                // connection.
                alert.dismissWithAnimation();
                Toast.makeText(getActivity(), "Kiểm tra kết nối internet!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean handleResult(JSONObject result) {
                // Dismissing before any parsing means a reply that fails to parse below still
                // removes the non-cancelable dialog; such a reply is only logged.
                alert.dismissWithAnimation();
                try {
                    int status = result.getInt("status");
                    if(status == 1){
                        JSONObject data = result.getJSONObject("data");
                        int fromUserId = data.getInt("from_user");
                        String token = data.getString("token");
                        // The /lixi/<from_user>/<token> form is what OpenAndViewLixi parses back
                        // into fromUserId and token. For example, from_user 42 and token "abc"
                        // give a link ending in /lixi/42/abc.
                        final String shareUrl = "https://app.example/lixi/"+fromUserId+"/"+token;
                        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
                        dialogBuilder.title("Tạo lì xì thành công");
                        dialogBuilder.content("Bạn có thể chia sẻ lì xì này đến mọi người hoặc quay trở về màn hình danh sách lì xì của bạn.");
                        dialogBuilder.positiveText("Chia sẻ");
                        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Shares the link as the text extra through a chooser, then closes
                                // the hosting activity, as the other button does.
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/html");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                                startActivity(Intent.createChooser(sharingIntent, "Chia sẻ qua:"));
                                getActivity().finish();
                            }
                        });
                        dialogBuilder.negativeText("Danh sách lì xì");
                        dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {


                                getActivity().finish();
                            }
                        });
                        dialogBuilder.show();
                    }else{
                        // Any status other than 1 shows the server's "message" field as a toast.
                        Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.create_lixi, container, false);


        themeList = (RecyclerView)root.findViewById(R.id.rv_thumb_theme);

        nameInput = (EditText)root.findViewById(R.id.edt_name);
        amountInput = (AutoCompleteTextView)root.findViewById(R.id.edt_amout);
        wishInput = (AutoCompleteTextView)root.findViewById(R.id.edt_wish);

        JSONObject lixiConfig = UserInfoStore.loadLixiConfig(getActivity());
        JSONArray themeArray;
        // Cleared first so that creating the view again does not append the ids a second time. A
        // missing or malformed "themes" array leaves the list empty or partly filled.
        themes.clear();
        try {
            themeArray = lixiConfig.getJSONArray("themes");
            for(int i = 0; i < themeArray.length(); i++){
                themes.add(themeArray.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        SuggestAdapter wishAdapter = createWishAdapter(getActivity());

        wishInput.setAdapter(wishAdapter);


        SuggestAdapter luckyAdapter = createLuckyAdapter(getActivity());

        amountInput.setAdapter(luckyAdapter);

        // Showing the dropdown on focus lists the suggestions before anything is typed.
        wishInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    wishInput.showDropDown();
                }
            }
        });
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    amountInput.showDropDown();
                }
            }
        });

        // Fills in the name only when the stored user has a non-empty name.
        if(UserInfoStore.loadUser(getActivity()).getName() != null && UserInfoStore.loadUser(getActivity()).getName().length() > 0){
            nameInput.setText(UserInfoStore.loadUser(getActivity()).getName());
        }
        sendButton = (RippleView)root.findViewById(R.id.action);
        // The send action runs when the ripple finishes, not on the touch itself.
        sendButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                getDisplayTitle();
            }
        });

        themeList = (RecyclerView)root.findViewById(R.id.rv_thumb_theme);
        themeAdapter = new ThemeAdapter(getActivity(), themes);
        LinearLayoutManager themeListLayoutManager = new LinearLayoutManager(getActivity());
        themeListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        themeList.setHasFixedSize(true);

        // A horizontal, non-reversed layout; auto-measure lets the strip take its height from its
        // cells.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);

        themeList.setLayoutManager(layoutManager);
        themeList.setAdapter(themeAdapter);



        return root;
    }


}
