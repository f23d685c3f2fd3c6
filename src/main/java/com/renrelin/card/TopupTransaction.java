/*
 * Mutable data holder for one wallet or top-up transaction, built on CardRequest. Parsers such as
 * TopupRequestHistoryFragment.parseTransactions create an instance and fill it through setters or
 * inherited members such as extras. List adapters and dialogs then read it back through getters.
 * Every accessor except getMessage and setCreateDate only stores or returns a package-private
 * field, with no checks, conversion or defaults. Several CardRequest accessors are overridden to
 * use fields declared here, and the class also carries a set of per-type icon values.
 */
package com.renrelin.card;

public class TopupTransaction extends CardRequest {
    /**
     * Text values, including amounts such as fee, balanceAfter and actualValue, are kept as
     * strings exactly as given; a field that was never set reads as null.
     */
    String transactionCode;
    String transId;
    String transDate;
    String reference;
    String errorMessage;
    String transType;
    String accountOwner;
    String providerName;
    String recipientAccount;
    String note;
    String requestType;
    String cardSerial;
    String bankAccount;
    String recipientName;
    String cardCode;
    String balanceAfter;
    String providerCode;
    String cardNumber;
    String recipientBank;
    String senderName;
    String comment;
    String bankName;
    String createdTime;
    String carrier;
    String customerName;
    String accountNumber;
    String cardType;
    String name;
    String expiryDate;
    String service;
    String status;
    String fee;
    String actualValue;
    String telco;
    String description;

    /**
     * The amount the history list formats: parseTransactions sets it from a transaction's "amount"
     * and from each top-up's "value", and TransactionAdapter renders it with the fragment's
     * DecimalFormat.
     */
    int amount2;
    /**
     * These counters default to 0 until a setter or a direct field write changes them.
     */
    int price;
    int count;
    int prepaid;
    int quantity;
    long timestamp;
    /**
     * Wallet history row (TransactionFragment): id is the paging cursor, number, provider and
     * billCode are read by the row dialogs.
     */
    int id;
    String number;
    String provider;
    String billCode;
    String responseDesc;
    String schedulerId;
    String referenceNumber;
    /**
     * Icon URL of each transaction type, copied from the page's "icons" object by the setLabel
     * setters and read by TransactionHolder through the getIcon getters.
     */
    String topupIcon;
    String topupCardIcon;
    String napNhanhIcon;
    String napVaoKmIcon;
    String napChamIcon;
    String km5kIcon;
    String transFromIcon;
    String transToIcon;
    String kmCtv4kIcon;
    String napChamTraSauIcon;
    String km31032016Icon;
    String kmWhypay5kIcon;
    String kmWpref3kIcon;
    String electricityIcon;
    String waterIcon;
    String payBillIcon;
    String internetIcon;
    String kmInternetVtIcon;
    String lixiIcon;
    String transferIcon;
    String vexereIcon;
    String cashOutBankIcon;
    String flightIcon;
    String hotelIcon;
    String defaultIcon;

    /**
     * Setters accept null and empty strings alike and store them untrimmed.
     */
    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getFee() {
        return fee;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getService() {
        return service;
    }

    public String getStatus() {
        return status;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setActualValue(String actualValue) {
        this.actualValue = actualValue;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setAccountOwner(String accountOwner) {
        this.accountOwner = accountOwner;
    }

    public void setTelco(String telco) {
        this.telco = telco;
    }

    public void setRecipientAccount(String recipientAccount) {
        this.recipientAccount = recipientAccount;
    }

    public void setProviderCode(String providerCode) {
        this.providerCode = providerCode;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setRecipientBank(String recipientBank) {
        this.recipientBank = recipientBank;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCardSerial(String cardSerial) {
        this.cardSerial = cardSerial;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setBalanceAfter(String balanceAfter) {
        this.balanceAfter = balanceAfter;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * expiryDate, cardType, carrier, customerName, name and count have getters but no setters in
     * this class, so they change only through direct field writes in the package and otherwise
     * read as null or 0.
     */
    public String getExpiryDate() {
        return expiryDate;
    }

    public String getCardType() {
        return cardType;
    }

    /**
     * These overrides bind CardRequest's accessors to the fields declared here, so code holding
     * this object as a CardRequest reads and writes these copies through them.
     */
    @Override
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    @Override
    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Like price and quantity, prepaid is stored as an int with no range check; 0 is also the
     * unset value, so the two cannot be told apart.
     */
    @Override
    public void setPrepaid(int prepaid) {
        this.prepaid = prepaid;
    }


    @Override
    public int getPrice() {
        return price;
    }

    @Override
    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    @Override
    public void setPrice(int price) {
        this.price = price;
    }

    @Override
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public String getCarrier() {
        return carrier;
    }

    @Override
    public String getCustomerName() {
        return customerName;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getQuantity() {
        return quantity;
    }

    @Override
    public int getPrepaid() {
        return prepaid;
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getRequestType() {
        return requestType;
    }

    /**
     * No range check: a negative value is formatted with a leading minus, for example "-20,000 đ".
     */
    public int getAmount2() {
        return amount2;
    }

    public void setAmount2(int amount2) {
        this.amount2 = amount2;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public String getTransId() {
        return transId;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getReference() {
        return reference;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * TransactionAdapter shows this unchanged in the row's subs_type view.
     */
    public String getTransType() {
        return transType;
    }

    public String getAccountOwner() {
        return accountOwner;
    }

    public String getActualValue() {
        return actualValue;
    }

    public String getTelco() {
        return telco;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getRecipientAccount() {
        return recipientAccount;
    }

    public String getNote() {
        return note;
    }

    public String getCardSerial() {
        return cardSerial;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getCardCode() {
        return cardCode;
    }

    public String getBalanceAfter() {
        return balanceAfter;
    }

    public String getProviderCode() {
        return providerCode;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getRecipientBank() {
        return recipientBank;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getComment() {
        return comment;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    /**
     * Writes the id that getTransactionId returns; this class has no getId.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getTransactionId() {
        return id;
    }

    /** The row's message is the description set from the server's "description". */
    public String getMessage() {
        return getDescription();
    }

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    /** "create_date" is the transaction time in seconds, read back through getTime. */
    public void setCreateDate(long createDate) {
        setTime(createDate);
    }

    public void setSchedulerId(String schedulerId) {
        this.schedulerId = schedulerId;
    }

    public String getSchedulerId() {
        return schedulerId;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    /**
     * Unlike the other icon setters, setTransFrom and setTransTo carry no Label suffix; they fill
     * transFromIcon and transToIcon, which getTransFromIcon and getTransToIcon read back.
     */
    public void setTransFrom(String transFromIcon) {
        this.transFromIcon = transFromIcon;
    }

    public void setTransTo(String transToIcon) {
        this.transToIcon = transToIcon;
    }

    public void setTopupLabel(String topupIcon) {
        this.topupIcon = topupIcon;
    }

    public void setTopupCardLabel(String topupCardIcon) {
        this.topupCardIcon = topupCardIcon;
    }

    public void setNapNhanhLabel(String napNhanhIcon) {
        this.napNhanhIcon = napNhanhIcon;
    }

    public void setNapVaoKmLabel(String napVaoKmIcon) {
        this.napVaoKmIcon = napVaoKmIcon;
    }

    public void setNapChamLabel(String napChamIcon) {
        this.napChamIcon = napChamIcon;
    }

    public void setKm5kLabel(String km5kIcon) {
        this.km5kIcon = km5kIcon;
    }

    public void setKmCtv4kLabel(String kmCtv4kIcon) {
        this.kmCtv4kIcon = kmCtv4kIcon;
    }

    /**
     * The setter and getter of this pair spell it differently (Trasau against TraSau), but both
     * use the napChamTraSauIcon field.
     */
    public void setNapChamTrasauLabel(String napChamTraSauIcon) {
        this.napChamTraSauIcon = napChamTraSauIcon;
    }

    public void setKm31032016Label(String km31032016Icon) {
        this.km31032016Icon = km31032016Icon;
    }

    public void setKmWhypay5kLabel(String kmWhypay5kIcon) {
        this.kmWhypay5kIcon = kmWhypay5kIcon;
    }

    public void setKmWpref3kLabel(String kmWpref3kIcon) {
        this.kmWpref3kIcon = kmWpref3kIcon;
    }

    /**
     * setTtDienLabel, setTtNuocLabel and setTtInternetLabel store into electricityIcon, waterIcon
     * and internetIcon, so their values come back through getElectricityIcon, getWaterIcon and
     * getInternetIcon.
     */
    public void setTtDienLabel(String electricityIcon) {
        this.electricityIcon = electricityIcon;
    }

    public void setTtNuocLabel(String waterIcon) {
        this.waterIcon = waterIcon;
    }

    public void setPayBillLabel(String payBillIcon) {
        this.payBillIcon = payBillIcon;
    }

    public void setTtInternetLabel(String internetIcon) {
        this.internetIcon = internetIcon;
    }

    public void setKmInternetVtLabel(String kmInternetVtIcon) {
        this.kmInternetVtIcon = kmInternetVtIcon;
    }

    public void setLixiLabel(String lixiIcon) {
        this.lixiIcon = lixiIcon;
    }

    public void setTransferLabel(String transferIcon) {
        this.transferIcon = transferIcon;
    }

    public void setVexereLabel(String vexereIcon) {
        this.vexereIcon = vexereIcon;
    }

    public void setCashOutBankLabel(String cashOutBankIcon) {
        this.cashOutBankIcon = cashOutBankIcon;
    }

    public void setDefaultLabel(String defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    /**
     * A getter returns null for any icon whose Label setter was never called.
     */
    public String getTopupIcon() {
        return topupIcon;
    }

    public String getTopupCardIcon() {
        return topupCardIcon;
    }

    public String getNapNhanhIcon() {
        return napNhanhIcon;
    }

    public String getNapVaoKmIcon() {
        return napVaoKmIcon;
    }

    public String getNapChamIcon() {
        return napChamIcon;
    }

    public String getKm5kIcon() {
        return km5kIcon;
    }

    public String getTransFromIcon() {
        return transFromIcon;
    }

    public String getTransToIcon() {
        return transToIcon;
    }

    public String getKmCtv4kIcon() {
        return kmCtv4kIcon;
    }

    public String getNapChamTraSauIcon() {
        return napChamTraSauIcon;
    }

    public String getKm31032016Icon() {
        return km31032016Icon;
    }

    public String getKmWhypay5kIcon() {
        return kmWhypay5kIcon;
    }

    public String getKmWpref3kIcon() {
        return kmWpref3kIcon;
    }

    public String getElectricityIcon() {
        return electricityIcon;
    }

    public String getWaterIcon() {
        return waterIcon;
    }

    public String getPayBillIcon() {
        return payBillIcon;
    }

    public String getInternetIcon() {
        return internetIcon;
    }

    public String getKmInternetVtIcon() {
        return kmInternetVtIcon;
    }

    public String getLixiIcon() {
        return lixiIcon;
    }

    public String getTransferIcon() {
        return transferIcon;
    }

    public String getVexereIcon() {
        return vexereIcon;
    }

    public String getCashOutBankIcon() {
        return cashOutBankIcon;
    }

    /**
     * flightIcon and hotelIcon have getters but no setters, so they read as null unless package
     * code assigns the fields directly.
     */
    public String getFlightIcon() {
        return flightIcon;
    }

    public String getHotelIcon() {
        return hotelIcon;
    }

    /**
     * defaultIcon is filled by setDefaultLabel like the rest; nothing here puts it in place of a
     * type-specific icon that is null.
     */
    public String getDefaultIcon() {
        return defaultIcon;
    }
}
