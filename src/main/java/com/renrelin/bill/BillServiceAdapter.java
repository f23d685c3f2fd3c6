/*
 * Shows each bill service as a card with its icon loaded by Picasso, its name and its description.
 * Tapping a card opens SingleFragmentActivity hosting BillPaymentFragment, with the service passed
 * as the "bill" extra. This only happens when the service has at least one sub-service; otherwise
 * the tap does nothing.
 */
package com.renrelin.bill;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;

import java.util.ArrayList;

public class BillServiceAdapter extends RecyclerView.Adapter<BillServiceAdapter.BillServiceHolder>{
    private ArrayList<BillService> services;
    private Context context;

    public BillServiceAdapter(ArrayList<BillService> services, Context context) {
        this.services = new ArrayList<>();
        this.services = services;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(BillServiceHolder holder, int position) {
        final BillService service = services.get(position);
        Picasso.get().load(service.getIcon()).into(holder.iconImage);
        holder.nameText.setText(service.getName());
        holder.descriptionText.setText(service.getDescription());
        holder.cardRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A service without sub-services has nothing to pay for, so the tap is ignored
                // instead of opening an empty payment screen.
                if (service.getSubServices() != null && service.getSubServices().size() > 0) {
                    Intent intent = new Intent(context, SingleFragmentActivity.class);
                    intent.putExtra("fragment", BillPaymentFragment.class.getName());
                    intent.putExtra("bill", service);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public BillServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bill_service_item_layout, parent, false);
        return new BillServiceHolder(v);
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    /**
     * Holds the card's views found once per holder, so binding only sets text, the image and the
     * click listener.
     */
    public static class BillServiceHolder extends RecyclerView.ViewHolder {
        protected TextView nameText, descriptionText;
        protected ImageView iconImage;
        protected CardView cardRoot;
        public BillServiceHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            descriptionText = (TextView) itemView.findViewById(R.id.txt_des);
            iconImage = (ImageView) itemView.findViewById(R.id.img_icon);
            cardRoot = (CardView) itemView.findViewById(R.id.cv_root);
        }
    }
}
