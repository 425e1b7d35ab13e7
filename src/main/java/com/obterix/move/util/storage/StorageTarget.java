/*
 * Holds the result of a storage check: a path, two target paths, an existence flag for each
 * target, and whether there is enough space to create. StorageHelper reads only the space flag.
 */
package com.obterix.move.util.storage;

public class StorageTarget {
    /**
     * This field is private and read through getEnoughPath.
     */
    private String enouthPath;
    /**
     * The paths and flags are public, so code can change them after construction, and the getters
     * return the current values.
     */
    public String extendTargetPath;
    public String memoryTargetPath;
    /**
     * The false defaults never take effect, because the only constructor assigns every field.
     */
    public boolean enoughToCreate = false;
    public boolean extendTargetExist = false;
    public boolean memoryTargetExist = false;

    public StorageTarget(String enouthPath, String extendTargetPath, String memoryTargetPath, boolean extendTargetExist, boolean memoryTargetExist, boolean enoughToCreate) {
        this.enouthPath = enouthPath;
        this.extendTargetPath = extendTargetPath;
        this.memoryTargetPath = memoryTargetPath;
        this.extendTargetExist = extendTargetExist;
        this.memoryTargetExist = memoryTargetExist;
        this.enoughToCreate = enoughToCreate;
    }
    
    public String getEnoughPath(){
        return this.enouthPath;
    }
    
    public String getExtendTargetPath(){
        return this.extendTargetPath;
    }
    
    public String getMemoryTargetPath(){
        return this.memoryTargetPath;
    }

    public boolean isExtendTargetExist() {
        return extendTargetExist;
    }
    public boolean isMemoryTargetExist() {
        return memoryTargetExist;
    }
    /**
     * StorageHelper treats a false value here as insufficient space.
     */
    public boolean isEnoughToCreate(){
        return enoughToCreate;
}
}
