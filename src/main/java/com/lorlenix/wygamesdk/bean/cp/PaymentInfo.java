/*
 * Order data from the game, passed between components as a Parcelable. An instance starts empty
 * through the no-argument constructor and is filled by setters. writeToParcel and the Parcel
 * constructor handle the same ten strings in the same order, so a new field has to be added at the
 * same position in both. toString prints every field, unset ones as "null".
 */
package com.lorlenix.wygamesdk.bean.cp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏下单信息
 */
public class PaymentInfo implements Parcelable {
    private String uid;//用户id
    private String serverId;//区服id
    private String roleId;//角色id
    private String roleName;//角色名称
    private String roleLevel;//角色等级
    private String subject;//商品名称
    private String subjectId;//商品id
    private String cpBillNo;//游戏订单号
    /**
     * Kept as a string, so any numeric parsing or validation happens outside this bean.
     */
    private String orderAmount;//金额 (元)
    private String extraInfo;//透传参数

    /**
     * Leaves every field null until the setters fill them.
     */
    public PaymentInfo() {
    }

    /**
     * Reads the ten strings in the same order writeToParcel writes them; a mismatch shifts values
     * into the wrong fields.
     */
    protected PaymentInfo(Parcel in) {
        uid = in.readString();
        serverId = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        roleLevel = in.readString();
        subject = in.readString();
        subjectId = in.readString();
        cpBillNo = in.readString();
        orderAmount = in.readString();
        extraInfo = in.readString();
    }

    /**
     * Used by Parcel to rebuild instances and arrays.
     */
    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because nothing besides strings is written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the Parcel layout that the Parcel constructor depends on.
        dest.writeString(uid);
        dest.writeString(serverId);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(roleLevel);
        dest.writeString(subject);
        dest.writeString(subjectId);
        dest.writeString(cpBillNo);
        dest.writeString(orderAmount);
        dest.writeString(extraInfo);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getCpBillNo() {
        return cpBillNo;
    }

    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        // Quotes each value so empty strings and nulls can be told apart in logs.
        return "PaymentInfo{" +
                "uid='" + uid + '\'' +
                ", serverId='" + serverId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", subject='" + subject + '\'' +
                ", subjectId='" + subjectId + '\'' +
                ", cpBillNo='" + cpBillNo + '\'' +
                ", orderAmount='" + orderAmount + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                '}';
    }
}
