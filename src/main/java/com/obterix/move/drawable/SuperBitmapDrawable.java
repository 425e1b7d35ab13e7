/*
 * A BitmapDrawable whose constructors pass straight to the platform ones, plus one that loads its
 * bitmap from a file path through BitmapHelper. Its draw checks the bitmap first and draws nothing
 * when BitmapHelper reports it invalid, and it logs and swallows any exception raised while
 * drawing. It also holds a private decoder that reads a file and shrinks large files by sampling.
 */
package com.obterix.move.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.obterix.move.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SuperBitmapDrawable extends BitmapDrawable {

    public SuperBitmapDrawable() {
        super();
    }

    public SuperBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    public SuperBitmapDrawable(InputStream is) {
        super(is);
    }

    public SuperBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public SuperBitmapDrawable(Resources res, InputStream is) {
        super(res, is);
    }

    public SuperBitmapDrawable(Resources res, String filepath) {
        super(res, filepath);
    }

    public SuperBitmapDrawable(Resources res) {
        super(res);
    }

    public SuperBitmapDrawable(String path) {
        super(BitmapHelper.getBitmap4File(path));
    }
    
    
    // 内存 溢出 替换
        private static Bitmap getBitmap(String key) {
            File file = new File(key);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel instead of four and has no alpha channel, halving
            // decoded memory.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            InputStream is = null;
            Bitmap b = null;
            try {
                is = new FileInputStream(file);
                // The sample size comes from the compressed file length: above 160 KB each
                // dimension is divided by 4 (1/16 of the pixels), above 60 KB by 2; for example, a
                // 100 KB file decodes at half width and half height.
                if (file.length() > 160 * 1024) {
                    opt.inSampleSize = 4;
                    Log.e("tooo big bmp " + key + "  size " + file.length());
                } else if (file.length() > 60 * 1024) {
                    opt.inSampleSize = 2;
                    Log.e("too big bmp " + key + "  size " + file.length());
                }
                b = BitmapFactory.decodeStream(is, null, opt);
            } catch (Exception e) {
                Log.e(e);
            } finally {
                // The stream is closed on both the success and failure paths once it has been
                // opened.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(e);
                    }
                }
            }
            return b;
        }


    @Override
    public void draw(Canvas canvas) {
        try{
            Bitmap bitmap = getBitmap();
            // When the bitmap is judged invalid only a log line is written, avoiding a draw with a
            // recycled bitmap, which the platform canvas rejects with an exception.
            if(BitmapHelper.isBitmapInvalid(bitmap)){
                Log.e("$$$ Bitmap is recycled.");
            }else{
                super.draw(canvas);
            }
        }catch(Exception e){
            Log.e(e);
        }
    }

}
