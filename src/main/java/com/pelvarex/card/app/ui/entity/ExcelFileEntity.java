/*
 * Holds an Excel file's path and name and makes it Parcelable so it can travel in Intents and
 * Bundles. writeToParcel writes path then name, and the Parcel constructor reads them back in that
 * same order, which the two must keep. CREATOR is the factory Android uses to rebuild instances
 * and arrays.
 */
package com.pelvarex.card.app.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An Excel file on the phone that can be imported: its path and name.
 */
public class ExcelFileEntity implements Parcelable {
    private String path;
    private String name;

    public ExcelFileEntity() {
    }

    protected ExcelFileEntity(Parcel in) {
        path = in.readString();
        name = in.readString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<ExcelFileEntity> CREATOR = new Creator<ExcelFileEntity>() {
        @Override
        public ExcelFileEntity createFromParcel(Parcel in) {
            return new ExcelFileEntity(in);
        }

        @Override
        public ExcelFileEntity[] newArray(int size) {
            return new ExcelFileEntity[size];
        }
    };
}
