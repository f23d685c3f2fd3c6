/*
 * An auto-complete field that offers its suggestions as soon as it gains focus, even with no text
 * typed, and writes the picked account's number into the field when a suggestion is chosen.
 */
package com.renrelin.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.renrelin.cardlist.CardAccount;

@SuppressLint("AppCompatCustomView")
public class ContactCompleteTextView extends AutoCompleteTextView {
    
 public ContactCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContactCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactCompleteTextView(Context context) {
        super(context);
    }
   
    @Override
    public boolean enoughToFilter() {
      // Returning true lets filtering run at any text length, zero characters included, so an
      // empty field still gets the full list.
      return true;
    }
    /**
     * The adapter's items must be CardAccount objects, or the cast below throws ClassCastException
     * when one is picked.
     */
    @Override       
    protected CharSequence convertSelectionToString(Object selectedItem) {           
        // selectedItem adalah akun yg telah dipilih di auto complete
        CardAccount map = (CardAccount) selectedItem;

       // display the number of the selected account
       return map.getNumber( ) ;

    }
    protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(hasFocus, direction,  previouslyFocusedRect);
   // Filtering needs an adapter to filter, so the focus-time refresh is skipped until one is set.
   if (hasFocus && getAdapter() != null) {
        performFiltering(getText(), 0);
    }
}


}
