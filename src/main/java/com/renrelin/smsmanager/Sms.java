package com.renrelin.smsmanager;

/**
 * One SMS handed to an SmsListener: the other party's number, the text and whether it was
 * received or sent.
 */
public class Sms {

    /** Direction of an SMS. */
    public enum Type {
        RECEIVED,
        SENT
    }

    private final String address;
    private final String msg;
    private final Type type;

    public Sms(String address, String msg, Type type) {
        this.address = address;
        this.msg = msg;
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public String getMsg() {
        return msg;
    }

    public Type getType() {
        return type;
    }
}
