/*
 * Static string helpers: byte counts rendered as B, KB, MB or GB text, plus null-tolerant parsing,
 * trimming and emptiness checks.
 */
package com.obterix.move.util;

public class StringUtil {
	
	/**
	 * Steps up a unit only at 2048 of the current one and truncates by integer division. For
	 * example, 2047 gives "2047B", 3000 gives "2KB", and 5000000 becomes 4882 KB, then "4MB".
	 */
	public static String parseLongToKbOrMb(long value,int index) {
		String showText = "";
		if(value < 2048){
			showText = value+"B";
		}else{
			long temp = value/1024;
			if(temp < 2048){//Kb
				showText = temp+"KB";
			}else{
				temp = temp/1024;
				if(temp < 2048){//Mb
					showText = temp+"MB";
				}else{
					temp = temp/1024;
					showText = temp+"GB";
				}
			}
		}
		return showText;
	}
	
	/**
	 * Steps up at 1024 and keeps up to two truncated decimals via format. For example, 1536 gives
	 * "1.5KB", and 5000000 becomes 4882 KB, then format(4882/1024f) gives "4.76MB". GB is computed
	 * from whole megabytes, so fractions below one MB are dropped.
	 */
	public static String parseLong(long value) {
		String showText = "";
		if(value < 1024){
			showText = value+"B";
		}else{
			long temp = value/1024;
			if(temp < 1024){//Kb
				showText = format(value / 1024f)+"KB";
			}else{
				value = temp;
				temp = value/1024;
				if(temp < 1024){//Mb
					showText = format(value / 1024f)+"MB";
				}else{
					showText = format(temp / 1024f)+"GB";
				}
			}
		}
		return showText;
	}

	/**
	 * Drops the fraction when it is ".0" or when the integer part has three or more digits, so
	 * 1023.9 gives "1023". Otherwise it cuts to two decimals without rounding.
	 */
	private static String format(double value){
		String source = String.valueOf(value);
		int index = source.indexOf('.');
		if(index != -1){
			if(index == 0){
				source = "0"+source;
			}
			if(source.endsWith(".0") || index >= 3){
				source = source.substring(0, index);
			}else{
				// keep at most two decimal places
				if(source.length() >= index+3){
					source = source.substring(0, index+3);
				}
			}
		}
		return source;
	}

    /**
     * Whitespace-only strings count as non-empty.
     */
    public static final boolean isEmpty(String string){
        return string == null || string.equals("");
    }

    /**
     * parseInt with default value 0 if error
     * @param value String to parse
     * @return parsed int value; 0 if error
     */
    public static int getInt(String value) {
        int result = 0;
        if (value != null) {
            try {
                result = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns the first argument that is neither null nor "", or null if there is none or the
     * array itself is null.
     */
    public static String getNotEmpty(String ... strs){
        if(strs != null){
            for(int i=0;i<strs.length;i++){
                if(!isEmpty(strs[i])){
                    return strs[i];
                }
            }
        }
        return null;
    }

    /**
     * Both arguments must be non-null, and an empty array gives false.
     */
    public static boolean checkEndsWithInStringArray(String checkItsEnd,
            String[] fileEndings) {
        for (String aEnd : fileEndings) {
            if (checkItsEnd.endsWith(aEnd))
                return true;
        }
        return false;
    }
    
    public static String trim(String str) {
        return str == null ? "" : str.trim();
    }
    
    public static String makeSafe(String s) {
        return s == null ? "" : s;
    }
}
