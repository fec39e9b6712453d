package com.melmenia.xmly.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报名人信息: one applicant of a line or walk order. Keeps identity equals: the forms remove beans by instance.
 */
public class RegistrationBean implements Parcelable {
    // The form's row number.
    private String num;
    private String name;
    private String phone;
    // Sent as idcard, read back as "id_card".
    private String idcard;
    // Null in the walk flow.
    private String remark;

    public RegistrationBean() {
    }

    public RegistrationBean(String num, String name, String phone, String idcard, String remark) {
        this.num = num;
        this.name = name;
        this.phone = phone;
        this.idcard = idcard;
        this.remark = remark;
    }

    protected RegistrationBean(Parcel in) {
        readFromParcel(in);
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    // The `user` form value for one applicant: name^phone^idcard^remark, null as "", '^' and '#' in a field as a space.
    @Override
    public String toString() {
        return field(name) + "^" + field(phone) + "^" + field(idcard) + "^" + field(remark);
    }

    private static String field(String s) {
        return s == null ? "" : s.replace('^', ' ').replace('#', ' ');
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(num);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(idcard);
        dest.writeString(remark);
    }

    public void readFromParcel(Parcel in) {
        num = in.readString();
        name = in.readString();
        phone = in.readString();
        idcard = in.readString();
        remark = in.readString();
    }

    public static final Creator<RegistrationBean> CREATOR = new Creator<RegistrationBean>() {
        @Override
        public RegistrationBean createFromParcel(Parcel in) {
            return new RegistrationBean(in);
        }

        @Override
        public RegistrationBean[] newArray(int size) {
            return new RegistrationBean[size];
        }
    };
}
