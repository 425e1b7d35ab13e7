/*
 * Holds a fixed set of named color filters and applies one to a photo. A title and its matrix
 * share an index, and imageFilter draws the source through a ColorMatrixColorFilter built from the
 * chosen matrix into a new bitmap of the same size.
 */
package com.obterix.move.photo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.obterix.move.util.Log;

/**
 * Every member is static and both arrays are public and non-final, so all callers share and can
 * change the same tables.
 */
public class PhotoFilter {
    
    /**
     * Parallel to filterColorMatrix: the title at index i names the matrix at index i. Index 0 is
     * the unfiltered photo.
     */
    public static String[] filterTitle = new String[]{
            "原图", "LOMO", "黑白", "蓝调", "哥特", "淡雅", "酒红", "清宁", "浪漫", "梦幻",
            "夜色", "复古", "锐化", "光晕"
    };
    
    /**
     * Each non-empty entry is a 4×5 Android color matrix of 20 floats in row-major order. Row n
     * yields output R, G, B, A as a·R + b·G + c·B + d·A + e, clamped to 0..255, and every entry
     * here keeps alpha with a last row of 0,0,0,1,0. Lomo on gray 100 gives 1.7·100 + 10 + 10 −
     * 73.1 = 116.9 for red. B&W has three equal rows, so gray 128 gives 2.6·128 − 163.9 = 168.9 in
     * every channel. The 0x00000000 entries are simply 0.
     */
    public static float[][] filterColorMatrix = new float[][]{
            new float[]{},
            new float[]{  //Lomo
            1.7f, 0.1f, 0.1f, 0f, -73.1f,
            0f, 1.7f, 0.1f, 0f, -73.1f,
            0f, 0.1f, 1.6f, 0f, -73.1f,
            0f, 0f, 0f, 1f, 0f
            },
            new float[]{  //B&W
            0.8f, 1.6f, 0.2f, 0f, -163.9f, 
            0.8f, 1.6f, 0.2f, 0f, -163.9f, 
            0.8f, 1.6f, 0.2f, 0f, -163.9f, 
            0f, 0f, 0f, 1f, 0f
            },
            new float[]{  //Cyan
            2.1f, -1.4f, 0.6f, 0.0f, -31.0f, 
            -0.3f, 2.0f, -0.3f, 0.0f, -31.0f,
            -1.1f, -0.2f, 2.6f, 0.0f, -31.0f, 
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
            },
            new float[]{  //Gothic
            1.9f, -0.3f, -0.2f, 0.0f, -87.0f, 
            -0.2f, 1.7f, -0.1f, 0.0f, -87.0f, 
            -0.1f, -0.6f, 2.0f, 0.0f, -87.0f, 
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
            },
            new float[]{  //Light
            0.6f, 0.3f,  0.1f, 0.0f, 73.3f, 
            0.2f, 0.7f, 0.1f, 0.0f, 73.3f, 
            0.2f, 0.3f, 0.4f, 0.0f, 73.3f, 
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
            },
            new float[]{  //Red
            1.2f, 0, 0, 0, 0,
            0, 0.9f, 0, 0, 0, 
            0, 0, 0.8f, 0, 0, 
            0, 0, 0, 1.0f, 0f
            },
            new float[]{  //Pure
            0.9f, 0, 0, 0, 0,
            0, 1.1f, 0, 0, 0, 
            0, 0, 0.9f, 0, 0, 
            0, 0, 0, 1.0f, 0f
            },
            new float[]{  //Sunset
            0.9f, 0, 0, 0, 63.0f, 
            0, 0.9f, 0, 0, 63.0f, 
            0, 0, 0.9f, 0, 63.0f, 
            0, 0, 0, 1.0f, 0f
            },
            new float[]{  //Dream
            0.8f, 0.3f, 0.1f, 0.0f, 46.5f, 
            0.1f, 0.9f, 0.0f, 0.0f, 46.5f, 
            0.1f, 0.3f, 0.7f, 0.0f, 46.5f, 
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
            },
            new float[]{  //NightView
            1.0f, 0.0f, 0.0f, 0.0f, -66.6f, 
            0.0f, 1.1f, 0.0f, 0.0f, -66.6f, 
            0.0f, 0.0f, 1.0f, 0.0f, -66.6f, 
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
            },
            new float[]{   //Retro
            0.2f, 0.5f, 0.1f, 0.0f, 40.8f, 
            0.2f, 0.5f, 0.1f, 0.0f, 40.8f, 
            0.2f, 0.5f, 0.1f, 0.0f, 40.8f, 
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
            },
            new float[]{   //Sharpen
            4.8f, -1.0f, -0.1f, 0.0f, -388.4f, 
            -0.5f, 4.4f, -0.1f, 0.0f, -388.4f, 
            -0.5f, -1.0f, 5.2f, 0.0f, -388.4f, 
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
            },
            new float[]{   //Glow
            0.9f, 0f, 0f, 0x00000000, 64.9f, 
            0f, 0.9f, 0f, 0x00000000, 64.9f, 
            0f, 0, 0.9f, 0x00000000, 64.9f, 
            0f, 0, 0, 1.0f, 0x00000000
            }
    };
           
    /**
     * Returns a new RGB_565 bitmap the size of bm with the matrix applied, or null if either
     * argument is null; bm is only read. RGB_565 has no alpha channel, so any transparency in the
     * source is lost.
     */
    public static Bitmap imageFilter(Bitmap bm, float[] colormatrix) {
        Bitmap tempBitmap = null;
        try {
            if (bm == null || colormatrix == null) {
                return null;
            }
            int width = bm.getWidth();
            int height = bm.getHeight();
            tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(tempBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // ColorMatrix takes a 20-float 4×5 array.
            ColorMatrix cm = new ColorMatrix(colormatrix);
            ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(colorMatrixFilter);
            // Drawing at 0,0 on a canvas of the same size passes every source pixel once through
            // the filter.
            canvas.drawBitmap(bm, 0, 0, paint);
        } catch (Exception e) {
            // Errors are logged, not rethrown. If createBitmap failed, tempBitmap is still null
            // and null is returned.
            Log.e(e);
        }
        return tempBitmap;
    }
}
