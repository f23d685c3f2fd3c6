/*
 * Keeps an ordered list of phone numbers with no duplicates. The list can be summarised, turned
 * into tag items for display, edited by position, or copied.
 */
package com.renrelin.charge.custom;

import com.ns.developer.tagview.entity.Tag;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberList extends ChargeBase {
    List<String> phoneNumbers = new ArrayList<>();

    /**
     * Duplicates are detected with String.equals; a repeated number is not added and the method
     * returns false.
     */
    public boolean addNumber(String number) {
        if (phoneNumbers.contains(number) == false) {
            phoneNumbers.add(number);
            return true;
        }
        return false;
    }

    public String getSummary() {
        // Needs at least one number, since get(0) on an empty list throws
        // IndexOutOfBoundsException.
        return "Tới SĐT " + phoneNumbers.get(0) + ",...";
    }

    public ArrayList<Tag> toItems(){
        ArrayList<Tag> items = new ArrayList<>();
        int id = 0;
        // Tag ids run 0, 1, 2… in list order, so a tag's id equals the index that removeNumber
        // expects.
        for( String number: phoneNumbers)
            items.add(new Tag(id++, number));
        return items;
    }

    public boolean containsNumber(String number){
        return phoneNumbers.contains(number);
    }

    public String removeNumber(int index){
        // Removes by position, and later numbers shift down one place.
        return phoneNumbers.remove(index);
    }

    public List<String> getPhoneNumbers() {
        // Returns the live backing list, so callers can change it directly.
        return phoneNumbers;
    }

    public static PhoneNumberList copyOf(PhoneNumberList obj){
        if(obj==null)
            return null;
        PhoneNumberList ret = new PhoneNumberList();
        // Goes through addNumber, so a repeated number in the source appears once in the copy.
        for( String number: obj.phoneNumbers)
            ret.addNumber(new String(number));
        return ret;
    }
}
