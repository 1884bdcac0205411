/*
 * Parcelable picker result holding the directory path, the chosen names and their count, written
 * and read back in that fixed order.
 */
package com.fiberhome.filepickerlib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件选择结果：所在目录 path（以"/"结尾）、选中的文件名 names、个数 count
 */
public class ExFilePickerParcelObject implements Parcelable {

    public String path;
    public List<String> names;
    public int count;

    public ExFilePickerParcelObject(String path, List<String> names, int count) {
        this.path = path;
        // The list is stored as passed, not copied, so the caller and this object share it.
        this.names = names;
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeStringList(names);
        dest.writeInt(count);
    }

    public static final Creator<ExFilePickerParcelObject> CREATOR = new Creator<ExFilePickerParcelObject>() {
        @Override
        public ExFilePickerParcelObject createFromParcel(Parcel source) {
            String path = source.readString();
            ArrayList<String> names = new ArrayList<>();
            // readStringList fills a list given to it, so names is created first; count is read
            // last to match writeToParcel's order.
            source.readStringList(names);
            return new ExFilePickerParcelObject(path, names, source.readInt());
        }

        @Override
        public ExFilePickerParcelObject[] newArray(int size) {
            return new ExFilePickerParcelObject[size];
        }
    };
}
