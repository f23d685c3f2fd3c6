/*
 * Carries the identity data read from an ID card, the face check results and the URLs of the
 * front, back and selfie images. The only constructor takes all fourteen values by position, so
 * every instance starts fully populated, and each field can later be changed through its setter.
 * Dates, gender and card type are stored exactly as the strings supplied, with no parsing or
 * checking, so their format is whatever the producer of the data used.
 */
package com.dalvovo.ekycvideouploading.models;

/**
 * <p><b>Description:</b></p> define data for Id card information.
 */
public class IdCardInfo {
    private String address;
    private String birthDate;
    private String expiryDate;
    private String fullname;
    private String gender;
    private String idCardBackImageFileUrl;
    private String idCardFrontImageFileUrl;
    private String idCardNo;
    /**
     * A plain string here. IdCardType.toValue can turn it into the enum, and gives null for an
     * unknown or blank value.
     */
    private String idCardType;
    /**
     * issueDate, issuePlace and expiryDate are unparsed strings, so no ordering between issue and
     * expiry is kept or checked here.
     */
    private String issueDate;
    private String issuePlace;
    private String selfieImageFileUrl;
    /**
     * faceExisted and faceMatched have no unknown state: they hold whatever booleans the
     * constructor or setters received.
     */
    private boolean faceExisted;
    private boolean faceMatched;

    /**
     * Argument order differs from field order. Card number and type come first, then the strings
     * up to expiryDate, then faceMatched before faceExisted, then the front, back and selfie URLs.
     * Neighbouring parameters share a type, so swapping two of them, for example issueDate and
     * expiryDate or the two booleans, still compiles and silently stores each value in the other
     * field.
     */
    public IdCardInfo(String idCardNo,
                      String idCardType,
                      String fullname,
                      String birthDate,
                      String gender,
                      String address,
                      String issueDate,
                      String issuePlace,
                      String expiryDate,
                      boolean faceMatched,
                      boolean faceExisted,
                      String idCardFrontImageFileUrl,
                      String idCardBackImageFileUrl,
                      String selfieImageFileUrl) {
        this.idCardNo                   = idCardNo;
        this.idCardType                 = idCardType;
        this.fullname                   = fullname;
        this.birthDate                  = birthDate;
        this.gender                     = gender;
        this.address                    = address;
        this.issueDate                  = issueDate;
        this.issuePlace                 = issuePlace;
        this.expiryDate                 = expiryDate;
        this.faceMatched                = faceMatched;
        this.faceExisted                = faceExisted;
        this.idCardFrontImageFileUrl    = idCardFrontImageFileUrl;
        this.idCardBackImageFileUrl     = idCardBackImageFileUrl;
        this.selfieImageFileUrl         = selfieImageFileUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getFullname() {
        return fullname;
    }

    public String getGender() {
        return gender;
    }

    public String getIdCardBackImageFileUrl() {
        return idCardBackImageFileUrl;
    }

    public String getIdCardFrontImageFileUrl() {
        return idCardFrontImageFileUrl;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getIdCardType() {
        return idCardType;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getIssuePlace() {
        return issuePlace;
    }

    public String getSelfieImageFileUrl() {
        return selfieImageFileUrl;
    }

    public boolean isFaceExisted() {
        return faceExisted;
    }

    public boolean isFaceMatched() {
        return faceMatched;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setFaceExisted(boolean faceExisted) {
        this.faceExisted = faceExisted;
    }

    public void setFaceMatched(boolean faceMatched) {
        this.faceMatched = faceMatched;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIdCardBackImageFileUrl(String idCardBackImageFileUrl) {
        this.idCardBackImageFileUrl = idCardBackImageFileUrl;
    }

    public void setIdCardFrontImageFileUrl(String idCardFrontImageFileUrl) {
        this.idCardFrontImageFileUrl = idCardFrontImageFileUrl;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public void setIdCardType(String idCardType) {
        this.idCardType = idCardType;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setIssuePlace(String issuePlace) {
        this.issuePlace = issuePlace;
    }

    public void setSelfieImageFileUrl(String selfieImageFileUrl) {
        this.selfieImageFileUrl = selfieImageFileUrl;
    }
}
