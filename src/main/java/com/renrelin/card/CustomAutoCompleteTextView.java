/*
 * An auto-complete field that offers its suggestions as soon as it gains focus, even when empty,
 * and writes the "name" entry of the picked suggestion into the field when one is chosen.
 */
package com.renrelin.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

@SuppressLint("AppCompatCustomView")
public class CustomAutoCompleteTextView extends AutoCompleteTextView {
 public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }
   
    @Override
    public boolean enoughToFilter() {
      // Returning true allows filtering at any text length, including zero characters, so focusing
      // an empty field still lists everything.
      return true;
    }
    /**
     * The adapter's items must be HashMap<String, String> objects, or the cast below throws
     * ClassCastException when one is picked.
     */
    @Override       
    protected CharSequence convertSelectionToString(Object selectedItem) {           
        // selectedItem adalah map yg telah dipilih di auto complete terdahulu
        HashMap<String, String> map = (HashMap<String, String>) selectedItem;

       // display the name of the selected item
       return map.get("name") ;

    }
    protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(hasFocus, direction,  previouslyFocusedRect);
   // Filtering the current text on focus shows the list without typing; this is skipped while no
   // adapter is set, since there is nothing to filter.
   if (hasFocus && getAdapter() != null) {
        performFiltering(getText(), 0);
    }
}


}
