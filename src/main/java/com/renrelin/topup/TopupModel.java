/*
 * Carries a top-up option's title, amount, coins, description and bonus between screens as a
 * Parcelable, such as the TOPUP argument that DiscountListFragment reads for the voucher amount.
 */
package com.renrelin.topup;

import android.os.Parcel;
import android.os.Parcelable;

public class TopupModel implements Parcelable {

    private String title;
    /**
     * Numeric fields default to 0 for instances built with the empty constructor.
     */
    private int amount=0;
    private int coins=0;
    private String description;
    private int bonus=0;

    public TopupModel() {
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getBonus() {
        return bonus;
    }

    public int getCoins() {
        return coins;
    }

    public String getTitle() {
      return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(title);
        dest.writeInt(amount);
        dest.writeInt(coins);
        dest.writeString(description);
        dest.writeInt(bonus);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Needed by getParcelable to rebuild instances; it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<TopupModel> CREATOR = new Creator<TopupModel>() {
        public TopupModel createFromParcel(Parcel in) {
            return new TopupModel(in);
        }
        public TopupModel[] newArray(int size) {
            return new TopupModel[size];
        }
    };
    protected TopupModel(Parcel in) {

        title = in.readString();
        amount = in.readInt();
        coins = in.readInt();
        description = in.readString();
        bonus=in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public int getAmount() {
        return amount;
    }

}
