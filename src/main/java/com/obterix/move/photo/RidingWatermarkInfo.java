/*
 * Serializable record of one ride's figures and its owner, handed between screens as the
 * "watermarkInfo" intent extra.
 */
package com.obterix.move.photo;

import java.io.Serializable;

public class RidingWatermarkInfo implements Serializable {
    
    public long recordId;
    
    public String Score;
    
    public String RecordImgThumb;
    
    public String SaveTime;
    
    public double distance;
    
    public double durationtime;
    
    public double avgspeed;
    
    public double altitude;
    
    public String userName;
    
    public String userId;
    
    public String address = "";
    
    public String tag = "";
    
    public String watermarkFilePath ;
    
    /**
     * Set to the creation time in milliseconds when the object is built.
     */
    public long time = System.currentTimeMillis();
}
