package com.renrelin.card;

/**
 * The order a top-up or card-purchase screen fills in (BuyCardFragment) and hands on to
 * PaymentConfirmFragment, which reads it as the CardRequest it is. The order types
 * (CARD_PURCHASE, TOPUP_SLOW, TOPUP_FAST, TOPUP_PROMO, TOPUP_POSTPAID_SLOW) are CardRequest's.
 */
public class TopupInfo extends CardRequest {
}
