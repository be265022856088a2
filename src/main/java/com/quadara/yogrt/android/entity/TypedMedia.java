package com.quadara.yogrt.android.entity;

import retrofit.mime.TypedByteArray;

/**
 * Byte array body that also carries a file name
 * @y.exclude
 */
@SuppressWarnings("deprecation")
public class TypedMedia extends TypedByteArray {
    private final String filename;

    public TypedMedia(String mimeType, byte[] bytes, String fileName) {
        super(mimeType, bytes);
        filename = fileName;
    }

    @Override
    public String fileName() {
        return filename;
    }
}
