/*
 * Converts between objects and byte arrays: Bitmaps to PNG bytes, and Serializable objects to and
 * from Java serialization bytes through in-memory streams. Every method returns null on null
 * input, and the serialization pair also returns null on any exception.
 */
package app.util;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 序列化帮助类
 *
 */
public class SerializeUtils {
    /**
     * 将Bitmap的图片转化为PNG格式的byte数组
     *
     * @return bitmap 为 null 时返回 null
     */
    public static byte[] toBytes(Bitmap bMap)  {
        if (null == bMap) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 反序列化
     *
     * @return 失败时返回 null
     */
    public static Object deserialize(byte[] byteArray)  {
        Object object = null;

        if (null == byteArray) return object;
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(byteArray);
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            // Reads exactly one object; bytes not written by Java serialization, or a class absent
            // at runtime, throw and leave object null.
            object = objectInputStream.readObject();
            objectInputStream.close();
            byteArrayInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * 序列化方法
     *
     * @param object 必须要实现java.io.Serializable接口
     * @return 失败时返回 null
     */
    public static byte[] serialize(Object object)  {
        byte[] bytes = null;

        if (object == null) return bytes;

        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;

        try {

            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // 将对象写入字节数组中，即对象的序列化
            objectOutputStream.writeObject(object);

            bytes = byteArrayOutputStream.toByteArray();
            objectOutputStream.close();
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytes;
    }
}
