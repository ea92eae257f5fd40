/*
 * Holds one phone contact as strings: number, name, carrier, province, city, update time, sex,
 * remark and id. Each constructor fills a different subset and leaves the rest null, and every
 * field has a getter and setter. toString returns only the number, so any list or view that
 * renders the object through toString shows the phone number.
 */
package com.brivodex.wyx.model;

public class Mobile {

    private String id;// 主键
    private String mobile;// 手机号码
    private String name;// 姓名
    private String datetime;// 更新时间
    private String telcom;// 运营商
    private String province;// 省份
    private String city;// 城市
    private String sex;
    private String remark;// 备注

    public Mobile() {

    }


    /**
     * Takes name before mobile, unlike the six- and eight-argument constructors, which take mobile
     * first.
     */
    public Mobile(String id, String name, String mobile) {
        super();
        this.id = id;
        this.mobile = mobile;
        this.name = name;
    }

    /**
     * Leaves id, location, carrier, time, sex and remark null.
     */
    public Mobile(String name, String mobile) {
        super();
        this.mobile = mobile;
        this.name = name;
    }

    /**
     * The argument order is mobile, name, province, city, carrier, time; swapping the first two
     * stores the name as the number.
     */
    public Mobile(String mobile, String name, String province, String city,
                  String telcom, String datetime) {
        super();
        this.name = name;
        this.mobile = mobile;
        this.province = province;
        this.city = city;
        this.telcom = telcom;
        this.datetime = datetime;
    }

    /**
     * Uses the same order as the six-argument form, then sex and remark; only id stays null.
     */
    public Mobile(String mobile, String name, String province, String city,
                  String telcom, String datetime, String sex, String remark) {
        super();
        this.name = name;
        this.mobile = mobile;
        this.province = province;
        this.city = city;
        this.telcom = telcom;
        this.datetime = datetime;
        this.sex = sex;
        this.remark = remark;
    }

    /**
     * @param remark the remark to set
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * @return the remark
     */
    public String getRemark() {
        return remark;
    }


    /**
     * Sets only the number; everything else stays null.
     */
    public Mobile(String mobile) {
        super();
        this.mobile = mobile;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setTelcom(String telcom) {
        this.telcom = telcom;
    }

    public String getCity() {
        return city;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getTelcom() {
        return telcom;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Returns null when the number was never set, e.g. after the no-argument constructor.
        return getMobile();
    }

}
