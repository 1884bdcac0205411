/*
 * Saves one object per named file in the app's private file area using Java serialization, and
 * reads it back with a type check. Both directions log failures instead of throwing.
 */
package com.belvitec.fiberhome.util;

import android.content.Context;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 以Java序列化把对象保存到应用私有目录下的文件name中
 */
public class SerializableUtil {

    /**
     * obj为null时删除已保存的内容
     */
    public static void SerializableToLocal(String name, Context context, Object obj) {
        if (obj == null) {
            context.deleteFile(name);
            return;
        }
        ObjectOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any existing file. obj and everything it references must be
            // Serializable, or writeObject throws.
            out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
            out.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 没有保存过或内容不是clazz类型时返回null
     */
    public static <T> T SerializableFromLocal(String name, Context context, Class<T> clazz) {
        File file = context.getFileStreamPath(name);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(context.openFileInput(name));
            Object obj = in.readObject();
            // A stored object of another class gives null instead of a ClassCastException. Class
            // mismatches detected by readObject also end in null.
            return clazz.isInstance(obj) ? clazz.cast(obj) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
