/*
 * Holds the instructions for one recorded video: the ID card position, pin, ordered steps,
 * turn-head direction and video session id. It is Parcelable, so it can travel in an Intent or
 * Bundle between Android components. writeToParcel writes the five fields in one fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.dalvovo.ekycvideouploading.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p><b>Description:</b></p> define data for video information
 */
public class VideoRecordInfo implements Parcelable {
    private String idCardPosition;
    private String pin;
    /**
     * The array is kept by reference in the constructor, setter and getter, so later changes a
     * caller makes to it show up here.
     */
    private String[] steps;
    private String turnHeadDirection;
    private String videoSessionId;

    public VideoRecordInfo() {}

    public VideoRecordInfo(String idCardPosition, String pin, String[] steps, String turnHeadDirection, String videoSessionId) {
        this.idCardPosition     = idCardPosition;
        this.pin                = pin;
        this.steps              = steps;
        this.turnHeadDirection  = turnHeadDirection;
        this.videoSessionId     = videoSessionId;
    }

    public String getIdCardPosition() {
        return idCardPosition;
    }

    public String getPin() {
        return pin;
    }

    public String[] getSteps() {
        return steps;
    }

    public String getTurnHeadDirection() {
        return turnHeadDirection;
    }

    public String getVideoSessionId() {
        return videoSessionId;
    }

    public void setIdCardPosition(String idCardPosition) {
        this.idCardPosition = idCardPosition;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setSteps(String[] steps) {
        this.steps = steps;
    }

    public void setTurnHeadDirection(String turnHeadDirection) {
        this.turnHeadDirection = turnHeadDirection;
    }

    public void setVideoSessionId(String videoSessionId) {
        this.videoSessionId = videoSessionId;
    }

    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly. Writing or reading in a different
        // order shifts values into the wrong fields.
        dest.writeString(idCardPosition);
        dest.writeString(pin);
        dest.writeStringArray(steps);
        dest.writeString(turnHeadDirection);
        dest.writeString(videoSessionId);
    }

    public VideoRecordInfo(Parcel in) {
        idCardPosition      = in.readString();
        pin                 = in.readString();
        steps               = in.createStringArray();
        turnHeadDirection   = in.readString();
        videoSessionId      = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR when it rebuilds the object
     * from a Parcel.
     */
    public static final Creator CREATOR =
            new Creator() {
                @Override
                public VideoRecordInfo createFromParcel(Parcel in) {
                    return new VideoRecordInfo(in);
                }

                @Override
                public VideoRecordInfo[] newArray(int i) {
                    // A negative size would throw NegativeArraySizeException, so -1 gives an empty
                    // array.
                    return new VideoRecordInfo[Math.max(i, 0)];
                }
            };
}
