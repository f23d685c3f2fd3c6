/*
 * Formats a card number for display by removing every character except digits and plus signs, then
 * inserting dashes. Numbers beginning with "01" use the positions 5 and 9, and all others use 4
 * and 8.
 */
package com.renrelin.card;

public class CardNumberFormatter {
    static int[] dashPositionsDefault = {4, 8};
    static int[] dashPositionsPrefix01 = {5, 9};

    public static String formatCardNumber(String cardNumber) {
        if (cardNumber == null || cardNumber.equals("")) {
            return "";
        }

        int[] dashPositions;
        // The prefix is checked on the raw input, before non-digits are removed.
        if (cardNumber.startsWith("01")) {
            dashPositions = dashPositionsPrefix01;
        } else {
            dashPositions = dashPositionsDefault;
        }
        cardNumber = cardNumber.replaceAll("[^\\d+]", "");
        StringBuilder strBuilder = new StringBuilder(cardNumber);
        // Each insert lengthens the builder, so the second position counts the first dash. For
        // example, "123456789" becomes "1234-56789" and then "1234-567-89". A dash is added only
        // when its position lies inside the string.
        for (int i = 0; i < dashPositions.length; i++) {
            if (dashPositions[i] < strBuilder.length()) {
                strBuilder.insert(dashPositions[i], '-');
            }
        }
        return strBuilder.toString();
    }
}
