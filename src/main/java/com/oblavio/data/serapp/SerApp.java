/*
 * Holds one app entry. Six fields named by JSON keys are filled by Gson, while id, status, star
 * and kindStr carry no Gson annotations and are set through the ten-argument constructor or the
 * setters. Two entries count as equal when both carry the same non-empty package name, and
 * toString prints only the six JSON-backed fields.
 */
package com.oblavio.data.serapp;

import android.text.TextUtils;

import com.oblavio.data.DataType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SerApp {
    @SerializedName("name")
    @Expose
    private  String name;
    @SerializedName("version")
    @Expose
    private  String version;
    @SerializedName("intro")
    @Expose
    private String intro;
    @SerializedName("img")
    @Expose
    private String img;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("packagename")
    @Expose
    private String packagename;

    private long id = 0L;
    private DataType status;
    private float star = 0.0f;
    private String kindStr;

    /**
     * The argument order differs from the field order: packageName comes third, and type is stored
     * as status.
     */
    public SerApp(long id,String name, String packageName, String version,String intro,
                  String img, String url, DataType type, String kindStr, float star) {
        this.id = id;
        this.name = name;
        this.packagename = packageName;
        this.version = version;
        this.intro = intro;
        this.img = img;
        this.url = url;
        this.status = type;
        this.kindStr = kindStr;
        this.star = star;
    }

    /**
     * Gson can build instances through this constructor, after which id is 0, star is 0.0, and
     * status and kindStr are null until set.
     */
    public SerApp() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DataType getStatus() {
        return status;
    }

    public void setStatus(DataType type) {
        this.status = type;
    }

    /**
     * Equality rests only on the package name of the argument; every other field is ignored. An
     * argument with a null or empty package name, or that is no SerApp, never counts as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SerApp))
            return false;
        SerApp other = (SerApp) obj;
        String pkName = other.getPackagename();
        if (TextUtils.isEmpty(pkName)) {
            return false;
        }
        // The emptiness test runs on the argument, and this side's name must equal it, so both
        // sides need a non-empty name. For example, "a.b" against "a.b" is true, while null
        // against null is false.
        return pkName.equals(this.packagename);
    }

    /**
     * Leaves out id, status, star and kindStr; a null field prints as "null".
     */
    public String toString() {
       return String.format("SerApp:[name=%s version=%s intro=%s img=%s url=%s packagename=%s]",
                getName(), getVersion(),
                getIntro(), getImg(), getUrl(), getPackagename());
    }
    public String getKindStr() {
        return kindStr;
    }

    public void setKindStr(String kindStr) {
        this.kindStr = kindStr;
    }

    /**
     * This overload takes a boxed Long and unboxes it, so a null argument throws
     * NullPointerException.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public float getStar() {
        return star;
    }

    public void setStar(float star) {
        this.star = star;

    }
}
