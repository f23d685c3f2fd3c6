/*
 * Holds one charge entry and renders it as a one-line Vietnamese label: a type-specific prefix,
 * then the card name for card purchases or "cho" plus the target otherwise, then the amount.
 */
package com.renrelin.menu;

import com.renrelin.card.TopupInfo;
import com.renrelin.utils.AppUtils;

public class ChargeItem  {
    String type;
    String target;

    String cardName;
    int amount;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("");

        if (TopupInfo.TOPUP_SLOW.equals(type)) {
            builder.append("Nạp chậm ");
        } else if (TopupInfo.TOPUP_POSTPAID_SLOW.equals(type)) {
            builder.append("TT cước trả sau ");
        } else if (TopupInfo.CARD_PURCHASE.equals(type)) {
            builder.append("Mua thẻ ");
        } else if (TopupInfo.TOPUP_FAST.equals(type)) {
            builder.append("Nạp nhanh ");
        } else if (TopupInfo.TOPUP_PROMO.equals(type)) {
            builder.append("Nạp vào khuyến mại  ");
        }

        // An unrecognised or null type adds no prefix and still takes the "cho" plus target
        // branch.
        if (TopupInfo.CARD_PURCHASE.equals(type)) {
            builder.append(cardName);
        } else {
            builder.append("cho ");
            builder.append(target);
        }

        builder.append(" ").append(AppUtils.formatThousandsAsK(amount));


        return builder.toString();
    }
}
