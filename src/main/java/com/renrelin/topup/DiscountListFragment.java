/*
 * Fetches vouchers from ApiService for the amount in the TOPUP argument and lists them in a
 * RecyclerView through DiscountAdapter. A blocking progress dialog covers the request. The JSON
 * reply either fills the list, opens the login screen when status is 0 with code LOGIN_FAIL, or
 * shows the server message. The selection listener comes from the target fragment in onAttach and
 * has to be set before loadDiscounts builds the adapter, because the adapter keeps the reference
 * it was given.
 */
package com.renrelin.topup;

import com.afollestad.materialdialogs.MaterialDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.LoginFragment;
import com.renrelin.utils.DividerItemDecoration2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads vouchers for the top-up amount and lists them. A chosen voucher goes to the target
 * fragment (the confirm screen that opened the list) if it implements DiscountSelectListener.
 */
public class DiscountListFragment extends BaseFragment {

    private List<Discount.DiscountItem> discounts=new ArrayList<>();

    private DiscountSelectListener listener;
    private TopupModel topupModel;


    /**
     * Opens LoginFragment in SingleFragmentActivity for a result with request code 1.
     */
    private void openLoginFragment() {
        Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
        intent.putExtra("fragment", LoginFragment.class.getName());
        startActivityForResult(intent, 1);
    }

    public DiscountListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener stays null when the target does not implement the interface. The adapter then
        // ignores taps on apply.
        if (getTargetFragment() instanceof DiscountSelectListener) {
            listener = (DiscountSelectListener) getTargetFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // loadDiscounts reads topupModel.getAmount(), so this argument must be present before
            // onCreateView runs; without it topupModel stays null.
            topupModel=getArguments().getParcelable("TOPUP");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_discount_list, container, false);
        // Loading starts only when the layout root is itself the RecyclerView; any other root is
        // returned empty.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();

            RecyclerView recyclerView = (RecyclerView) view;

            loadDiscounts(recyclerView);
        }
            return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface DiscountSelectListener {
        void onDiscountSelected(Discount.DiscountItem item);
    }

    public void loadDiscounts(final RecyclerView recyclerView){

        MaterialDialog.Builder dialogBuilder=new MaterialDialog.Builder(getActivity());
        dialogBuilder.title("Đang kiểm thực hiện");
        dialogBuilder.content("Vui lòng chờ...");
        dialogBuilder.progress(true,0);
        // Not cancelable, so the user waits until onClose or handleResult dismisses it.
        dialogBuilder.cancelable(false);
        final MaterialDialog dialog=dialogBuilder.show();

        ApiService.getVoucherList(getActivity(), topupModel.getAmount(), "TOPUP",new JsonCallback() {
            @Override
            public void onClose() {
                dialog.dismiss();
                // The reply can arrive after the fragment is detached, and then no toast or view
                // update is attempted.
                if(isAdded()&&getActivity()!=null){
                    Toast.makeText(getActivity(), "Lỗi kết nối Internet, vui lòng thử lại", Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public boolean handleResult(JSONObject result) {
                dialog.dismiss();

                if(isAdded()&&getActivity()!=null){

                    try{

                        // code and message are read before status is checked, so a reply missing
                        // either key throws, and the catch shows the generic error toast even when
                        // status is 1.
                        int status=result.getInt("status");
                        String code=result.getString("code");
                        String mes=result.getString("message");

                        if(status==1){

                            JSONArray list=result.getJSONArray("data");

                            // The layout manager and adapter are set only here, so the list stays
                            // empty until a successful reply.
                            discounts=parseDiscounts(list);

                          recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                          recyclerView.addItemDecoration(new DividerItemDecoration2(getActivity(), 1, 16));
                          recyclerView.setAdapter(new DiscountAdapter(discounts, listener));

                        }else if(status==0&&code.equals("LOGIN_FAIL")){

                            openLoginFragment();

                        }else{
                            Toast.makeText(getActivity(),mes, Toast.LENGTH_LONG).show();
                        }

                    }catch (Exception e){
                        Toast.makeText(getActivity(),"Lỗi khi lấy dữ liệu.", Toast.LENGTH_LONG).show();
                    }
                }
                return false;
            }
        });

    }

    /**
     * Stops at the first element that is not an object or lacks a key, and returns the items read
     * before it: if the second of three entries lacks short_desc, only the first comes back. An
     * empty array gives an empty list.
     */
    private List<Discount.DiscountItem> parseDiscounts(JSONArray d) {

        List<Discount.DiscountItem> list=new ArrayList<>();

        try {
            for (int i = 0; i < d.length(); i++) {

               Discount.DiscountItem discountItem=new Discount.DiscountItem();

                JSONObject m=d.getJSONObject(i);

                discountItem.setDescription(m.getString("description"));
                discountItem.setVoucherCode(m.getString("voucher_code"));
                discountItem.setShortDesc(m.getString("short_desc"));

                list.add(discountItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public String getTitle() {
        return "KHUYẾN MẠI";
    }
}
