/*
 * Holds the text fields read from one recognized certificate, all as Strings.
 * BusinessCertificateSDK creates one per recognition task and fills it through package-private
 * setters, one for each native line type, then passes it to onRecognizeSuccess. Callers outside
 * the package read it through the getters. A field whose line type never appears stays null, and a
 * line with empty text still sets its field to that text.
 */
package com.pelrofen.businesscertificatesdk;

import java.io.Serializable;

/**
 * Every field is a String, so the whole object can be written with Java serialization.
 */
public class CardInfo implements Serializable {
    /**
     * Set from the company-name line; owner comes from the owner-name line.
     */
    private String name;
    /**
     * Set from the company-type line.
     */
    private String form;
    private String period;
    private String address;
    private String scope;
    private String regNum;
    private String regCapital;
    private String paidCapital;
    /**
     * Set from the registration-time line.
     */
    private String approvalDate;
    private String creditCode;
    /**
     * Set from the registration-institution line.
     */
    private String regAuthority;

    private String type;
    private String status;
    /**
     * Set from the serial-number line; regNum holds the registration code separately.
     */
    private String num;

    private String periodStart;
    private String periodEnd;
    private String taxpayerNum;
    /**
     * Set from the reference-number line.
     */
    private String docNum;

    /**
     * Set from the local-tax-number line; irsNum comes from the national-tax-number line.
     */
    private String rentNum;
    private String validity;

    private String owner;
    private String duty;
    private String startTime;

    private String orgNum;
    private String irsNum;
    private String issuedOrg;
    private String taxNum;

    public String getName() {
        return name;
    }

    /**
     * Package-private and final, like most setters here, so only code in this package can fill the
     * object.
     */
    final void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    final void setOwner(String owner) {
        this.owner = owner;
    }

    public String getForm() {
        return form;
    }

    final void setForm(String form) {
        this.form = form;
    }

    public String getAddress() {
        return address;
    }

    final void setAddress(String address) {
        this.address = address;
    }

    public String getScope() {
        return scope;
    }

    final void setScope(String scope) {
        this.scope = scope;
    }

    public String getRegNum() {
        return regNum;
    }

    final void setRegNum(String regNum) {
        this.regNum = regNum;
    }

    public String getRegCapital() {
        return regCapital;
    }

    final void setRegCapital(String regCapital) {
        this.regCapital = regCapital;
    }

    public String getPaidCapital() {
        return paidCapital;
    }

    final void setPaidCapital(String paidCapital) {
        this.paidCapital = paidCapital;
    }

    public String getApprovalDate() {
        return approvalDate;
    }

    final void setApprovalDate(String approvalDate) {
        this.approvalDate = approvalDate;
    }

    public String getCreditCode() {
        return creditCode;
    }

    final void setCreditCode(String creditCode) {
        this.creditCode = creditCode;
    }

    public String getRegAuthority() {
        return regAuthority;
    }

    final void setRegAuthority(String regAuthority) {
        this.regAuthority = regAuthority;
    }

    public String getType() {
        return type;
    }

    final void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    final void setStatus(String status) {
        this.status = status;
    }

    public String getNum() {
        return num;
    }

    final void setNum(String num) {
        this.num = num;
    }

    public String getPeriodStart() {
        return periodStart;
    }

    final void setPeriodStart(String periodStart) {
        this.periodStart = periodStart;
    }

    public String getPeriodEnd() {
        return periodEnd;
    }

    final void setPeriodEnd(String periodEnd) {
        this.periodEnd = periodEnd;
    }

    public String getTaxpayerNum() {
        return taxpayerNum;
    }

    final void setTaxpayerNum(String taxpayerNum) {
        this.taxpayerNum = taxpayerNum;
    }

    public String getDocNum() {
        return docNum;
    }

    final void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    public String getPeriod() {
        return period;
    }

    /**
     * Unlike the other setters, this one is public, so code outside the package can also change
     * period.
     */
    public void setPeriod(String period) {
        this.period = period;
    }

    public String getRentNum() {
        return rentNum;
    }

    final void setRentNum(String rentNum) {
        this.rentNum = rentNum;
    }

    public String getValidity() {
        return validity;
    }

    final void setValidity(String validity) {
        this.validity = validity;
    }

    public String getDuty() {
        return duty;
    }

    final void setDuty(String duty) {
        this.duty = duty;
    }

    public String getStartTime() {
        return startTime;
    }

    final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getOrgNum() {
        return orgNum;
    }

    final void setOrgNum(String orgNum) {
        this.orgNum = orgNum;
    }

    /**
     * Returns the value set from the national-tax-number line.
     */
    public String getIRSNum() {
        return irsNum;
    }

    final void setIRSNum(String irsNum) {
        this.irsNum = irsNum;
    }

    public String getIssuedOrg() {
        return issuedOrg;
    }

    final void setIssuedOrg(String issuedOrg) {
        this.issuedOrg = issuedOrg;
    }

    public String getTaxNum() {
        return taxNum;
    }

    final void setTaxNum(String taxNum) {
        this.taxNum = taxNum;
    }
}
