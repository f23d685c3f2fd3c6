package com.renrelin.utils;

import com.renrelin.card.CardRequest;

/** Display names of the carrier and card-provider codes used by the topup orders. */
public final class CarrierNames {

    private CarrierNames() {
    }

    /** "VTT" gives "Viettel", "VMS" "Mobi" and so on; an unknown code is returned as it is. */
    public static String getCarrierDisplayName(String code) {
        if (code == null) {
            return "";
        }
        return CardRequest.getCarrierLabel(code);
    }
}
