/*
 * Breaks the references an object holds by nulling its instance fields through reflection. It
 * walks the class chain from the runtime class upward, then asks the VM for a collection.
 */
package com.obterix.move.util;

import android.app.Activity;
import android.app.ListActivity;
import android.app.TabActivity;
import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class MemoryCareUtil {
	public static Bitmap bitmapFactory(){
		
		return null;
	}
	
	public static void cleanMemory(Object object) {
        if (object == null) {
            return;
        }
        // Example: for a class extending Activity, its own declared fields are cleared, then the
        // loop reaches Activity and stops. For a plain class, the walk ends after Object, when
        // getSuperclass returns null.
        Class cls = object.getClass();
        
        // Framework activity classes and their supertypes are not scanned
        while(cls!=null){
        	if ( cls == Activity.class) {
                break;
            }
        	if ( cls == ListActivity.class) {
                break;
            }
        	if ( cls == TabActivity.class) {
                break;
            }
        	
	        cleanProperties(object, cls.getDeclaredFields());
	        cls = cls.getSuperclass();
        }
        // System.gc is only a request, and the VM may ignore it.
        System.gc();
	}
	
	/**
	 * Skips static, final and primitive fields; primitives cannot hold null, and set(object, null)
	 * on them would throw. Each remaining field is made accessible and set to null. A failure is
	 * logged with the field name and the loop moves on.
	 */
	private static void cleanProperties(Object object, Field[] fields){
		for (final Field field : fields) {
            try {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }

                if (Modifier.isFinal(field.getModifiers())) {
                    continue;
                }

                Type genericType = field.getGenericType();

                if (genericType == int.class || genericType == float.class ||
                        genericType == long.class || genericType == double.class ||
                        genericType == boolean.class || genericType == byte.class ||
                        genericType == short.class || genericType == char.class) {
                    continue;
                }
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                field.set(object, null);
            } catch (Exception e) {
                Log.e("property name=" + field.getName());
                Log.e(e);
            }
        }
	}
}
