/*
 * Holds one component entry as the server describes it: the package, its version code and name, a
 * download URL and several metadata strings, plus a local path that is filled in after download.
 * An instance can be built from a JSON object or a JSON string, and it can be passed on as
 * Serializable or Parcelable. Equality and hashing use only pkg and vcode, so two entries for the
 * same package and version compare equal whatever their other fields hold.
 */
package com.dallerio.component.core.upgrade.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

public class ApkComponent implements Serializable, Parcelable {

    private long id;
    private long parentId;
    private String pkg;
    private String vname;
    /**
     * Compared with the installed component's version code to decide whether to upgrade.
     */
    private long vcode;
    private String url;
    private int enable;
    private String note;
    private String ext;
    private String expire;
    private String nbf;
    private String createAt;
    private String updateAt;
    /**
     * Not read from JSON. It is set once the APK has been fully downloaded.
     */
    private String path;


    public ApkComponent() {
    }

    /**
     * The opt* lookups give 0 or an empty string for missing keys, so most absent fields do not
     * fail the parse.
     */
    public static ApkComponent fromJson(JSONObject source) {
        try {
            ApkComponent component = new ApkComponent();
            component.setId(source.optInt("id"));
            component.setParentId(source.optInt("parentId"));
            component.setPkg(source.optString("pkg"));
            component.setVname(source.optString("vname"));
            component.setVcode(source.optLong("vcode"));
            component.setUrl(source.optString("url"));
            component.setEnable(source.optInt("enable"));
            component.setNote(source.optString("note"));
            component.setExt(source.optString("ext"));
            component.setExpire(source.optString("expire"));
            component.setNbf(source.optString("nbf"));
            // getString throws when createAt is missing, so that case returns null from the catch
            // and not a partly filled object.
            component.setCreateAt(source.getString("createAt"));
            component.setUpdateAt(source.optString("updateAt"));
            return component;
        } catch (Exception ignore) {

        }
        return null;
    }

    public static ApkComponent fromJson(String json) {
        try {
            // Any parse failure, including text that is not JSON, ends in a null return rather
            // than an exception.
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public long getVcode() {
        return vcode;
    }

    public void setVcode(long vcode) {
        this.vcode = vcode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getNbf() {
        return nbf;
    }

    public void setNbf(String nbf) {
        this.nbf = nbf;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because classes are compared exactly, an instance of a subclass never equals an
        // ApkComponent.
        if (o == null || getClass() != o.getClass()) return false;
        ApkComponent that = (ApkComponent) o;
        // Comparing pkg and vcode only is what lets a list or set treat the same package at the
        // same version as one entry.
        return Objects.equals(pkg, that.pkg) && Objects.equals(vcode, that.vcode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pkg, vcode);
    }

    // 实现Parcelable接口必须的CREATOR
    public static final Creator<ApkComponent> CREATOR = new Creator<ApkComponent>() {
        @Override
        public ApkComponent createFromParcel(Parcel source) {
            // Builds the object through the protected Parcel constructor, which reads fields in
            // the order writeToParcel writes them.
            return new ApkComponent(source);
        }

        @Override
        public ApkComponent[] newArray(int size) {
            return new ApkComponent[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of the writes below defines the parcel layout. Both the Parcel constructor and
        // readFromParcel rely on this same sequence.
        dest.writeLong(this.id);
        dest.writeLong(this.parentId);
        dest.writeString(this.pkg);
        dest.writeString(this.vname);
        dest.writeLong(this.vcode);
        dest.writeString(this.url);
        dest.writeInt(this.enable);
        dest.writeString(this.note);
        dest.writeString(this.ext);
        dest.writeString(this.expire);
        dest.writeString(this.nbf);
        dest.writeString(this.createAt);
        dest.writeString(this.updateAt);
        dest.writeString(this.path);
    }

    /**
     * Overwrites the fields of an existing instance, starting from the parcel's current read
     * position.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readLong();
        this.parentId = source.readLong();
        this.pkg = source.readString();
        this.vname = source.readString();
        this.vcode = source.readLong();
        this.url = source.readString();
        this.enable = source.readByte();
        this.note = source.readString();
        this.ext = source.readString();
        this.expire = source.readString();
        this.nbf = source.readString();
        this.createAt = source.readString();
        this.updateAt = source.readString();
        this.path = source.readString();
    }

    /**
     * Used only through CREATOR when a parcel is turned back into an object.
     */
    protected ApkComponent(Parcel in) {
        this.id = in.readLong();
        this.parentId = in.readLong();
        this.pkg = in.readString();
        this.vname = in.readString();
        this.vcode = in.readLong();
        this.url = in.readString();
        this.enable = in.readInt();
        this.note = in.readString();
        this.ext = in.readString();
        this.expire = in.readString();
        this.nbf = in.readString();
        this.createAt = in.readString();
        this.updateAt = in.readString();
        this.path = in.readString();
    }

    @Override
    public String toString() {
        // Includes every field, path among them, and appears in the upgrade log lines.
        return "ApkComponent{" +
                "id=" + id +
                ", parentId=" + parentId +
                ", pkg='" + pkg + '\'' +
                ", vname='" + vname + '\'' +
                ", vcode=" + vcode +
                ", url='" + url + '\'' +
                ", enable=" + enable +
                ", note='" + note + '\'' +
                ", ext='" + ext + '\'' +
                ", expire='" + expire + '\'' +
                ", nbf='" + nbf + '\'' +
                ", createAt='" + createAt + '\'' +
                ", updateAt='" + updateAt + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
