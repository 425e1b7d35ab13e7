/*
 * Supplies text widgets styled with an app font and restyles views that already exist. Two static
 * caches hold a default typeface and a numeric typeface. Each is loaded lazily from the assets of
 * ApplicationInit.baseContext on first use, so that context must be set before any method here
 * runs. The create methods and replaceFont(View) load the default face and apply it only when
 * loading produced one; replaceNumFont does the same with the numeric face. setDefaultFont instead
 * swaps the static fields of Typeface through reflection, which changes what Typeface.DEFAULT and
 * its siblings hold for every later reader.
 */
package com.obterix.move.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obterix.move.ApplicationInit;

import java.lang.reflect.Field;

public class FontsOverride {
	
	private static final String typefacePath = "fonts/DEFAULT.TTF";
	private static final String typeface4NumPath = "fonts/NUMFONT.TTF";
	/**
	 * Shared by every create method and by replaceFont(View). It stays null until a load succeeds,
	 * and a failed load is retried on the next call because the null check runs again.
	 */
	private static Typeface typeface = null;
	private static Typeface numTypeface = null;

	/**
	 * Gate for the default typeface: while this is false, initDefaultTypeface loads nothing,
	 * typeface stays null, and the create methods return widgets in the platform font.
	 */
	private static boolean hasDefault = false;
	
	private static void initDefaultTypeface(){
		if(typeface == null && hasDefault){
			try{
				// createFromAsset throws when the asset cannot be read. The catch passes the
				// exception to Log.e and leaves the cache null.
				typeface = Typeface.createFromAsset(ApplicationInit.baseContext.getAssets(), typefacePath);
			}catch(Exception e){
				Log.e(e);
			}
		}
	}
	
	private static void initNumTypeface(){
		if(numTypeface == null){
			try{
				numTypeface = Typeface.createFromAsset(ApplicationInit.baseContext.getAssets(), typeface4NumPath);
			}catch(Exception e){
				Log.e(e);
			}
		}
	}
	
	public static TextView createTextView(Context mContext){
		initDefaultTypeface();
		TextView view = new TextView(mContext);
		// With no typeface loaded, the widget keeps the font from its theme. The same check guards
		// each create method below.
		if(typeface != null){
			view.setTypeface(typeface);
		}
		return view;
	}
	
	public static EditText createEditText(Context mContext){
		initDefaultTypeface();
		EditText view = new EditText(mContext);
		if(typeface != null){
			view.setTypeface(typeface);
		}
		return view;
	}
	
	public static Button createButton(Context mContext){
		initDefaultTypeface();
		Button view = new Button(mContext);
		if(typeface != null){
			view.setTypeface(typeface);
		}
		return view;
	}
	
	public static CheckBox createCheckBox(Context mContext){
		initDefaultTypeface();
		CheckBox view = new CheckBox(mContext);
		if(typeface != null){
			view.setTypeface(typeface);
		}
		return view;
	}
	
	public static  RadioButton createRadioButton(Context mContext){
		initDefaultTypeface();
		RadioButton view = new RadioButton(mContext);
		if(typeface != null){
			view.setTypeface(typeface);
		}
		return view;
	}
	
	public static CheckedTextView createCheckedTextView(Context mContext){
		initDefaultTypeface();
		CheckedTextView view = new CheckedTextView(mContext);
		if(typeface != null){
			view.setTypeface(typeface);
		}
		return view;
	}
	
	public static AutoCompleteTextView createAutoCompleteTextView(Context mContext){
		initDefaultTypeface();
		AutoCompleteTextView view = new AutoCompleteTextView(mContext);
		if(typeface != null){
			view.setTypeface(typeface);
		}
		return view;
	}
	
	public static MultiAutoCompleteTextView createMultiAutoCompleteTextView(Context mContext){
		initDefaultTypeface();
		MultiAutoCompleteTextView view = new MultiAutoCompleteTextView(mContext);
		if(typeface != null){
			view.setTypeface(typeface);
		}
		return view;
	}
	
	public static void replaceFont(View view) {
		initDefaultTypeface();
		replaceFont(view,typeface);
	}
	
	/**
	 * Does nothing when either argument is null, so callers may pass a cache that failed to load.
	 * Views that are not TextView subclasses are left unchanged.
	 */
	public static void replaceFont(View view, Typeface typeface){
        if(typeface != null && view != null){
        	if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            }else if(view instanceof EditText){
            	((EditText) view).setTypeface(typeface);
            }else if(view instanceof Button){
            	((Button) view).setTypeface(typeface);
            }else if(view instanceof CheckBox){
            	((CheckBox) view).setTypeface(typeface);
            }else if(view instanceof RadioButton){
            	((RadioButton) view).setTypeface(typeface);
            }else if(view instanceof CheckedTextView){
            	((CheckedTextView) view).setTypeface(typeface);
            }else if(view instanceof AutoCompleteTextView){
            	((AutoCompleteTextView) view).setTypeface(typeface);
            }else if(view instanceof MultiAutoCompleteTextView){
            	((MultiAutoCompleteTextView) view).setTypeface(typeface);
            }
        }
	}

    /**
     * Overwrites a static field of Typeface by name: setAccessible lifts the access check, and
     * set(null, ...) writes the static value. A missing field or refused access is logged, that
     * field keeps its old value, and the other calls in setDefaultFont still run.
     */
    private static void replaceFont(String fieldName, Typeface fontTypeface) {  
        try {  
        	Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, fontTypeface);

        } catch (NoSuchFieldException e) {
        	Log.e(e.getMessage());
            e.printStackTrace();  
        } catch (IllegalAccessException e) {
        	Log.e(e.getMessage());
            e.printStackTrace();
        }   
    }  
    
    /**
     * Loads one asset face and writes it into all four static families, so code asking for
     * DEFAULT, MONOSPACE, SERIF or SANS_SERIF gets that face afterwards. A null context or empty
     * path skips everything. Unlike the lazy loaders, a failure in createFromAsset is not caught
     * here and reaches the caller.
     */
    public static void setDefaultFont(Context mContext, String typefacePath) {    
        if(mContext != null && !TextUtils.isEmpty(typefacePath)){
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), typefacePath);
            replaceFont("DEFAULT", typeface);
            replaceFont("MONOSPACE", typeface);
            replaceFont("SERIF", typeface);
            replaceFont("SANS_SERIF", typeface);
        }

    }  
    
    /**
     * Same flow as replaceFont(View), but with the numeric face, which has no hasDefault gate.
     */
    public static void replaceNumFont(View view){
    	initNumTypeface();
    	replaceFont(view, numTypeface);
    }
	
}
