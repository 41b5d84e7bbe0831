/*
 * Holds an app record with id, name, package name, img, star, kindStr and a DataType status, with
 * no JSON mapping. Records compare by package name alone, so a lookup through equals, such as
 * List.indexOf, finds a record even when its status or other fields differ from the probe.
 */
package com.oblavio.data.serapp;

import android.text.TextUtils;

import com.oblavio.data.DataType;

/**
 * 用于apk的状态变化
 */
public class SimpleApp {
    /**
     * Unlike SerApp, this record keeps no version, intro or url.
     */
    private long id;
    private String name;
    private  String packageName;
    private String img;
    private float star;
    private DataType status;
    private String kindStr;

    public SimpleApp() {

    }

    /**
     * Takes star before img, an order unlike SerApp's constructor, so positional calls need care
     * when switching between the two classes.
     */
    public SimpleApp(long id, String name, String packageName, float star,
                     String img, DataType type, String kindStr) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.star = star;
        this.img = img;
        this.status = type;
        this.kindStr = kindStr;
    }

    /**
     * Same rule as SerApp: equal only by package name. An argument whose package name is null or
     * empty, or that is no SimpleApp, matches nothing.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SimpleApp))
            return false;
        SimpleApp other = (SimpleApp) obj;
        String pkName = other.getPackageName();
        if (TextUtils.isEmpty(pkName)) {
            return false;
        }
        return pkName.equals(this.packageName);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName(){
        return packageName;
    }

    public float getStar() {
        return star;
    }

    public void setStar(float star) {
        this.star = star;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public DataType getStatus() {
        return status;
    }

    public void setStatus(DataType status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKindStr() {
        return kindStr;
    }

    public void setKindStr(String kindStr) {
        this.kindStr = kindStr;
    }

    /**
     * Omits id; null fields print as "null" through string concatenation.
     */
    public String toString() {
        return "SimpleApp[name=" + name + ", packageName=" + packageName +
                ", star=" + star + ", status=" + status +
                ", img=" + img + ", kind=" + kindStr;

    }
}
