/*
 * Loads one map's text and images from the app's assets. Subclasses supply the map's description
 * text, attribute text, background and mask bitmaps, and id, and they use the two protected
 * helpers to read these. GetMapsInfoWithId opens an asset, passes the stream to readTextFile to
 * read it fully, and closes it in finally. It returns null when the asset cannot be opened or
 * memory runs out.
 */
package com.wq.runlibrary.run.runin.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.wq.runlibrary.util.ImageTool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class MapsAbstract {
    public  abstract  void initMaps(Context context);
    public  abstract String GetMapDes();
    public  abstract String GetMapAttr();
    public  abstract Bitmap GetMapBg();
    public  abstract Bitmap GetMapMask();
    public  abstract int GetMapId();
    public  abstract void  onDestroy();

    /**
     * Passes Bitmap.Config.ARGB_8888 to the decoder, so the returned bitmap keeps its colour
     * and alpha channels.
     */
    protected Bitmap GetMapsBackgroudWithId(Context context,String fileName){
        return ImageTool.getBitMapFromAsset(context,fileName,1,Bitmap.Config.ARGB_8888);
    }
    /**
     * A read error part way through does not give null: readTextFile catches it itself and returns
     * the text read up to that point.
     */
    protected String GetMapsInfoWithId(Context context,String fileName){
        String result=null;
        AssetManager am=context.getAssets();
        InputStream is = null;

                try {
                is = am.open(fileName);
                result = readTextFile(is);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError error) {
                // 内存不足时返回 null
            }finally {
                // is stays null when open fails, so only a stream that was actually opened gets
                // closed here.
                if(is!=null)
                  try {
                      is.close();
                  } catch (IOException e) {
                      e.printStackTrace();
                  }

            }

        return  result;
    }
    /**
     * Copies the stream in 1024-byte chunks and decodes the bytes with the platform default
     * charset through ByteArrayOutputStream.toString(). It also closes the input stream, so the
     * caller's close in finally is a second close.
     */
    private String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try {
        while ((len = inputStream.read(buf)) != -1) {
            outputStream.write(buf, 0, len);
        }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toString();
    }

}
