/*
 * Carries the seven service fields that ServiceDao's row mapping retains: name, code, priority,
 * description, short name, logo address and status. Setters for the remaining columns, from
 * timeout to help address, have empty bodies, so those values are discarded on arrival and have no
 * getters.
 */
package com.renrelin.data;

public class ServiceInfo {

    /**
     * One process-wide slot shared by every caller; it holds null until some code assigns it.
     */
    public static ServiceInfo instance;
    private String description;
    private String shortName;
    private String logoUrl;
    private String serviceCode;
    private String serviceName;
    /**
     * Kept as the raw text from the status column; no values are interpreted here.
     */
    private String status;
    /**
     * Stays 0 until ServiceDao copies column 4 into it.
     */
    private int priority;


    public ServiceInfo() {
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public int getPriority() {
        return priority;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setMinAmount(float minAmount) {
    }

    public void setIconName(String iconName) {
    }

    public void setTitle(String title) {
    }

    public void setHelpUrl(String helpUrl) {
    }

    public void setHint(String hint) {
    }

    public void setColor(String color) {
    }

    public void setNote(String note) {
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getStatus() {
        return status;
    }

    public String getShortName() {
        return shortName;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Joins four fields with single spaces; a null field prints as the word null.
        return serviceName + " " + serviceCode + " " + logoUrl + " " +description;
    }

    public void setTimeout(int timeout) {

    }



    public void setFlag(String flag) {
    }

    public void setSubtitle(String subtitle) {
    }

    public void setCategory(String category) {
    }

    public void setFooter(String footer) {
    }

    public void setUnit(String unit) {
    }
}
