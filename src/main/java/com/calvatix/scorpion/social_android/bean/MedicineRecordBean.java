/*
 * Read-only record with a code, a bank card, an image link, a status, the owner's name and ID
 * number, an amount and a last-change time.
 */
package com.calvatix.scorpion.social_android.bean;

public class MedicineRecordBean {
    private Long id;
    private String code;
    private String bankCard;
    private String image_url;
    private String status;
    private String userName;
    private String idNumber;
    /**
     * The amount is text. OthersUtils.formatMoney can render it with two decimals when it holds a
     * number.
     */
    private String money;
    /**
     * Boxed, so it may be null.
     */
    private Long lastModifyTime;

    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getBankCard() {
        return bankCard;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getStatus() {
        return status;
    }

    public String getUserName() {
        return userName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getMoney() {
        return money;
    }

    public Long getLastModifyTime() {
        return lastModifyTime;
    }
}
