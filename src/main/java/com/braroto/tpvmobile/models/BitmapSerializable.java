/*
 * Wraps an Android Bitmap so it can pass through Java serialization, which Bitmap does not
 * implement. The bitmap field is transient, so writeObject writes a nested holder with PNG bytes,
 * or null, and readObject decodes it back. bytes and build offer the same PNG encoding and
 * decoding outside serialization.
 */
package com.braroto.tpvmobile.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BitmapSerializable implements Serializable {

    /** Needed for Serializable classes. */
    private static final long serialVersionUID = 1L;

    private transient Bitmap bitmap;

    private static class BitmapDataObject implements Serializable
    {

        /** Needed for Serializable classes. */
        private static final long serialVersionUID = 111696345129311948L;

        public byte[] imageByteArray;
    }

    public BitmapSerializable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public byte[] bytes() {

        ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect here, and a null bitmap throws
        // NullPointerException.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapStream);
        return bitmapStream.toByteArray();
    }

    public static Bitmap build(byte[] bytes) {

        // decodeByteArray returns null when the bytes are not a decodable image, and a null array
        // fails on bytes.length.
        return BitmapFactory
                .decodeByteArray(bytes, 0, bytes.length);
    }

    private void writeObject(ObjectOutputStream oos) throws IOException
    {
        oos.defaultWriteObject();

        if ( bitmap != null )
        {
            /* Write the bitmap as PNG bytes */
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bout);

            BitmapDataObject di = new BitmapDataObject();

            di.imageByteArray = bout.toByteArray();

            oos.writeObject(di);
        }
        else
        {
            // Writing null keeps the stream layout fixed, so readObject always reads exactly one
            // object after the default fields.
            oos.writeObject(null);
        }
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
    {
        ois.defaultReadObject();
        BitmapDataObject di = (BitmapDataObject) ois.readObject();
        // A null holder leaves bitmap null, matching an instance that was serialized without a
        // bitmap.
        if ( di != null )
        {
            bitmap = BitmapFactory.decodeByteArray(di.imageByteArray, 0, di.imageByteArray.length);
        }

    }

}
