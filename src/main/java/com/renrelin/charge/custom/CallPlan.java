/*
 * Describes one call-pricing rule. The type code decides which fields matter: minutes, the from/to
 * range, or discount. A direction of 1 gives the in-network ("nội") wording and any other value
 * the off-network ("ngoại") wording. getDescription turns these into a Vietnamese sentence, and
 * copyOf clones a rule field by field.
 */
package com.renrelin.charge.custom;

public class CallPlan extends ChargeBase {
    // 50 phút nội mạng, 350 phút ngoại mạng
    // miễn phí nội mạng từ phút thứ 3-601
    // giảm 5% mạng nội
    // 1phút = 500đ
    public static int TYPE_FIXED_MINUTES = 1;
    public static int TYPE_FREE_RANGE = 2;
    public static int TYPE_PERCENT_DISCOUNT = 3;
    public static int TYPE_AMOUNT_DISCOUNT = 4;

    private int type;
    private int minutes; // for TYPE_FIXED_MINUTES
    /**
     * from and to bound the free minute range and are used only by TYPE_FREE_RANGE.
     */
    private int from;
    private int to;
    /**
     * Read as a percentage for TYPE_PERCENT_DISCOUNT and as a per-minute price in đồng for
     * TYPE_AMOUNT_DISCOUNT.
     */
    private int discount;
    private int price;
    private int direction;

    public int getPrice() {
        return price;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getDiscount() {
        return discount;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getFrom() {
        return from;
    }

    public int getType() {
        return type;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * For example, TYPE_FREE_RANGE with direction 1, from 3 and to 601 gives "Miễn phí gọi nội
     * mạng từ phút 3 đến phút 601".
     */
    public String getDescription() {
        String dirStr = "";
        if (direction == 1)
            dirStr = "nội";
        else
            dirStr = "ngoại";

        if (type == TYPE_FIXED_MINUTES) {
            return minutes + " phút gọi " + dirStr + " mạng miễn phí";
        } else if (type == TYPE_FREE_RANGE) {
            return "Miễn phí gọi " + dirStr + " mạng từ phút " + from + " đến phút " + to;
        } else if (type == TYPE_PERCENT_DISCOUNT) {
            return "Giảm " + discount + "% cuộc gọi " + dirStr + " mạng";
        } else if (type == TYPE_AMOUNT_DISCOUNT) {
            // For example, discount 500 with direction 2 gives "Giảm còn 500đ/phút gọi ngoại
            // mạng".
            return "Giảm còn " + discount + "đ/phút gọi " + dirStr + " mạng";
        } else
            return "Call";
    }


    public void setTo(int to) {
        this.to = to;
    }

    public int getTo() {
        return to;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns null for null input; otherwise copies all seven fields into a new instance.
     */
    public static CallPlan copyOf(CallPlan obj){
        if(obj==null)
            return null;
        CallPlan ret = new CallPlan();
        ret.type = obj.type;
        ret.minutes = obj.minutes;
        ret.discount = obj.discount;
        ret.price = obj.price;
        ret.from = obj.from;
        ret.to = obj.to;
        ret.direction = obj.direction;
        return ret;
    }

}
