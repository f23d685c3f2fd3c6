/*
 * Shows a list of QrPayload records as editable payment rows and writes quantity and note edits
 * back into those records. The quantity buttons in ProductHolder change the record at the holder's
 * current adapter position and then call ItemListener.onItemChanged. A swipe (attachSwipe) or a
 * confirmed delete removes the record from the list, notifies the RecyclerView and calls
 * onItemRemoved. The row layout depends on the count: a single record uses the single-item layout,
 * and two or more use the list layout.
 */
package com.brarador.qr.list;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.brarador.qr.DrawableIds;
import com.brarador.qr.IdRes;
import com.brarador.qr.LayoutIds;
import com.brarador.qr.QrPayload;
import com.brarador.qr.StringResourceIds;
import com.brarador.qr.activity.PaymentQRDoubleActivity;
import com.brarador.qr.dialog.NoticeDialog;
import com.brarador.qr.text.AmountFormatter;
import com.brarador.qr.text.PatternTextWatcher;
import com.brarador.qr.text.QuantityTextWatcher;

import java.util.List;

public class PaymentItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the same list object the constructor received, so removals and edits here also change
     * the caller's list.
     */
    List<QrPayload> records;
    final Context context;
    private ItemListener listener;

    public PaymentItemAdapter(Context context, List<QrPayload> records, ItemListener
            listener) {
        this.context = context;
        this.records = records;
        this.listener = listener;
    }

    /**
     * Has no bounds check, so position must be a valid index.
     */
    private QrPayload getRecord(int position) {
        return records.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
        View rootView;
        RecyclerView.ViewHolder holder;
        switch (layout) {
            case 1:
                rootView = LayoutInflater.from(context).inflate(LayoutIds
                        .adapter_item_qr_payment_single, parent,false);
                holder = new ProductHolder(rootView);
                break;
            default:
                rootView = LayoutInflater.from(context).inflate(LayoutIds.adapter_item_qr_payment, parent,
                        false);
                holder = new ProductHolder(rootView);
                
                break;
        }
        return holder;
    }

    /**
     * Dragging is off: the drag flags are 0 and onMove refuses every move, so only swipes act. The
     * cast requires the RecyclerView's item animator to be a SimpleItemAnimator, as the default
     * one is. Turning off change animations makes rebinds redraw rows without a crossfade.
     */
    public void attachSwipe(RecyclerView recyclerView) {
        // 12: swipe to the left or to the right
        ItemTouchHelper.SimpleCallback swipeHandler = new ItemTouchHelper.SimpleCallback(0,
                12) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int direction) {
                super.onSelectedChanged(viewHolder, direction);


            }

            // Removes the swiped row only while more than one record remains, so the last record
            // cannot be swiped away. isItemViewSwipeEnabled() below reports the same condition.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (PaymentItemAdapter.this.getItemCount() > 1)
                    removeItem(adapterPosition);
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return PaymentItemAdapter.this.getItemCount()>1;
            }
        };
        new ItemTouchHelper(swipeHandler).attachToRecyclerView(recyclerView);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * The list shrinks before notifyItemRemoved(position) and the listener run, so both see the
     * new size.
     */
    protected void removeItem(int position) {
        records.remove(position);
        notifyItemRemoved(position);
        listener.onItemRemoved();
    }

    /**
     * The record at position was already added to the shared list; this only tells the list.
     */
    public void onItemAdded(int position) {
        notifyItemInserted(position);
    }

    /**
     * The view type depends only on the total count, not on the position: 1 when exactly one
     * record is shown and 2 otherwise.
     */
    public int getItemViewType(int position) {
        if (getItemCount() == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Watchers are detached while text is set in code, so binding neither writes back into the
        // record nor counts as a user edit. The quantity field shows at least 1 (a stored 0 shows
        // "01"), but the buttons follow the raw value: with 0 stored, subtract is disabled and add
        // is enabled.
        if (holder instanceof ProductHolder) {
            ProductHolder ph = (ProductHolder) holder;
            QrPayload record = getRecord(position);
            String merchantName = record.getMerchantName();
            ph.nameView.setText(merchantName);
            ph.codeView.setText(record.getTerminalId());
            // The price is the formatted amount, a space and the currency code. The separator mode
            // comes from the shared formatter set by the scanner screen.
            ph.priceView.setText(AmountFormatter.getInstance().formatAmount(record.getAmount()) +
                    " " + record.getCurrency());
            ph.quantityEdit.removeTextChangedListener(ph.quantityWatcher);
            ph.quantityEdit.setText(ph.formatQuantity(Math.max(record.getQuantity(), 1)));
            ph.quantityEdit.addTextChangedListener(ph.quantityWatcher);
            ph.subButton.setEnabled(record.getQuantity() > 1);
            ph.addButton.setEnabled(record.getQuantity() < 999);
            ph.noteEdit.removeTextChangedListener(ph.noteWatcher);
            ph.noteEdit.setText(record.getNote());
            ph.noteEdit.addTextChangedListener(ph.noteWatcher);
            // Visibility is reset first because rows are recycled. A verified record then hides
            // its note and shows the down icon, but only in layouts that have the collapse button.
            ph.noteEdit.setVisibility(View.VISIBLE);

            if (ph.collapseButton != null) {
                if (record.isVerified()) {
                    ph.noteEdit.setVisibility(View.GONE);
                    ph.collapseButton.setImageResource(DrawableIds.down_default);
                } else {
                    ph.collapseButton.setImageResource(DrawableIds.up_default);
                }
            }
        } else if (holder instanceof HeaderHolder) {
            HeaderHolder hh = (HeaderHolder) holder;
            QrPayload record = getRecord(position);
            hh.titleView.setText(record.getPurpose());
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        protected HeaderHolder() {
            super(null);
        }
    }

    /**
     * Finds its views once and attaches its listeners. Every action resolves its record through
     * getRecord, so it follows the row the holder currently shows.
     */
    public class ProductHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView codeView;
        TextView priceView;
        ImageView subButton;
        ImageView addButton;
        QuantityTextWatcher quantityWatcher;
        EditText quantityEdit;
        ImageView collapseButton;
        EditText noteEdit;
        PatternTextWatcher noteWatcher;

        public ProductHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(IdRes.product_name);
            codeView = (TextView) v.findViewById(IdRes.product_code);
            priceView = (TextView) v.findViewById(IdRes.product_price);
            subButton = (ImageView) v.findViewById(IdRes.sub);
            addButton = (ImageView) v.findViewById(IdRes.add);
            quantityEdit = (EditText) v.findViewById(IdRes.quantity);
            noteEdit = (EditText) v.findViewById(IdRes.note);
            collapseButton = (ImageView) v.findViewById(IdRes.collapse);
            quantityWatcher = new QuantityTextWatcher(this);
            quantityEdit.addTextChangedListener(quantityWatcher);
            // On each change, the whole current note text is copied into the record at this
            // holder's adapter position.
            noteWatcher = new PatternTextWatcher(noteEdit, 100, -1) {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    super.onTextChanged(s, start, before, count);
                    getRecord().setNote(noteEdit.getText().toString());
                }
            };
            noteWatcher.setDismissOnNewline(true);
            noteEdit.addTextChangedListener(noteWatcher);

            // The delete and collapse views are optional; layouts without them simply get no
            // listener.
            View deleteButton = v.findViewById(IdRes.delete);
            if (deleteButton != null) {
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete();
                    }
                });
            }

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    increaseQuantity();
                }
            });
            subButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    decreaseQuantity();
                }
            });
            View view = v.findViewById(IdRes.collapse);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleCollapse();
                    }
                });
            }
        }

        /**
         * Looks the record up by the current adapter position rather than a stored index, so a
         * recycled holder edits the record it now shows.
         */
        public QrPayload getRecord() {
            return records.get(getAdapterPosition());
        }

        /**
         * Needs the context to be a PaymentQRDoubleActivity. The position is captured when the
         * dialog opens. Like a swipe, confirming calls onItemRemoved.
         */
        void confirmDelete() {
            final int position = getAdapterPosition();
            final PaymentQRDoubleActivity activity = (PaymentQRDoubleActivity) context;
            NoticeDialog dialog = activity.createDialog();
            dialog.reset();
            dialog.setMessageRes(StringResourceIds.decide_remove_qr_item);
            dialog.setLeftButtonText(activity.getString(StringResourceIds.cancel));
            dialog.setRightButton(activity.getString(StringResourceIds.delete_template), new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            records.remove(position);
                            PaymentItemAdapter.this.notifyItemRemoved(position);
                            listener.onItemRemoved();
                            dialog.dismiss();
                        }
                    }
            );

        }

        /**
         * Flipping the flag and calling notifyDataSetChanged() rebinds rows, which shows or hides the note
         * accordingly.
         */
        public void toggleCollapse() {
            int position = getAdapterPosition();
            QrPayload record = getRecord();
            record.setVerified(!record.isVerified());
            PaymentItemAdapter.this.notifyDataSetChanged();
        }

        /**
         * Quantity is stored through setQuantity and capped at 999. For example, 998 becomes 999,
         * disables the add button and shows "999". Any value above 1 re-enables the subtract
         * button.
         */
        public void increaseQuantity() {
            int position = getAdapterPosition();

            QrPayload record = getRecord();
            int value = record.getQuantity();
            value++;
            if (value >= 999) {
                addButton.setEnabled(false);
                value = 999;
            }
            if (value > 1 && !subButton.isEnabled()) {
                subButton.setEnabled(true);
            }
            record.setQuantity(value);
            quantityEdit.removeTextChangedListener(quantityWatcher);
            quantityEdit.setText(formatQuantity(value));
            quantityEdit.addTextChangedListener(quantityWatcher);
            notifyChanged();
        }

        /**
         * The floor is 1. For example, going from 2 to 1 disables subtract and shows "01", and a
         * stored 0 or less also becomes 1. Any result below 999 enables the add button again.
         */
        void decreaseQuantity() {
            QrPayload record = getRecord();
            int value = record.getQuantity();
            value--;
            if (value <= 1) {
                subButton.setEnabled(false);
                value = 1;
            }
            if (value < 999) {
                addButton.setEnabled(true);
            }
            record.setQuantity(value);
            quantityEdit.removeTextChangedListener(quantityWatcher);
            quantityEdit.setText(formatQuantity(value));
            quantityEdit.addTextChangedListener(quantityWatcher);
            notifyChanged();
        }

        /**
         * Forwards to ItemListener.onItemChanged after a button changes a quantity.
         */
        public void notifyChanged() {
            listener.onItemChanged();
        }

        /**
         * Pads single digits to two characters: 5 gives "05", while 12 gives "12" and 999 gives
         * "999".
         */
        String formatQuantity(int value) {
            if (value < 10) {
                return "0" + value;
            }
            return value + "";
        }
    }

    /**
     * The owner receives onItemChanged after a quantity button changes a record, and onItemRemoved
     * after a swipe or confirmed delete, once the list has already shrunk.
     */
    public interface ItemListener {
        public void onItemChanged();
        public void onItemRemoved();
    }
}
