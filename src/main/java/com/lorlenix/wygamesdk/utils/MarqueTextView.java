/*
 * Sets up EditText fields for single-line sideways scrolling, and reads UTF-8 text either from a
 * raw resource packaged with the host app or synchronously over HTTP. Both readers pass through
 * readString, which buffers the whole stream, and close, which swallows close errors. The resource
 * reader turns any failure into an empty string, while the network reader turns a failure or any
 * non-200 status into null.
 */
package com.lorlenix.wygamesdk.utils;

import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * describe:输入框文本滚动, 以及协议文本(默认文本/远程文本)的读取
 */
public class MarqueTextView {

    /**
     * 单行输入, 文本过长时横向滚动.
     */
    public static void setupEditText(EditText editText) {
        scroll(editText);
    }

    /**
     * 身份证号输入: 文本滚动, 只能输入数字和X.
     */
    public static void setupIdCardInput(EditText editText) {
        scroll(editText);
        // A DigitsKeyListener limits which characters can be typed but not their length or
        // position, so the full format still needs a separate check such as
        // ResUtils.isIdCardNumber.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789Xx"));
    }

    private static void scroll(EditText editText) {
        // setSingleLine 会换掉变换方式, 密码框要保留掩码
        TransformationMethod method = editText.getTransformationMethod();
        editText.setSingleLine(true);
        if (method instanceof PasswordTransformationMethod) {
            editText.setTransformationMethod(method);
        }
        // Lets the single line scroll sideways instead of being cut off at the field's width.
        editText.setHorizontallyScrolling(true);
    }

    /**
     * 读取res/raw下打包的默认文本(wy_user_agreement / wy_user_privacy).
     */
    public static CharSequence readDefaultText(String name) {
        InputStream inputStream = null;
        try {
            // For an unknown name getResId returns 0, which makes openRawResource throw; the catch
            // then yields an empty string, and finally closes a still-null stream without error.
            inputStream = ResUtils.getContext().getResources().openRawResource(ResUtils.getResId(name, "raw"));
            return readString(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            close(inputStream);
        }
    }

    /**
     * 同步下载文本, 需在子线程调用; 失败返回null.
     */
    public static String fetchText(String url) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 returns null before the body is opened; the finally block
            // still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            inputStream = connection.getInputStream();
            return readString(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readString(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        // Bytes are decoded only after the whole stream is collected, so a multi-byte UTF-8
        // character split across two 4096-byte reads still decodes correctly.
        return outputStream.toString("UTF-8");
    }

    private static void close(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
