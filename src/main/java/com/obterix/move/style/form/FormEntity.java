/*
 * Carries a form's ID, Caption, Name and ordered StyleForm sections, with a bounds-checked lookup
 * by position and an equality test that matches toString output.
 */
package com.obterix.move.style.form;

import com.obterix.move.netprotocol.Args;

import java.io.Serializable;
import java.util.ArrayList;

public class FormEntity extends Args implements Serializable {

	private static final long serialVersionUID = 1426347038396209203L;
	public String ID;
	public String Caption;
	public String Name;
    public ArrayList<StyleForm> Items;
	
    /**
     * Yields null instead of throwing when Items is null or position is outside 0..size-1, e.g.
     * position 2 on a two-item list.
     */
    public StyleForm getStyleForm(int position) {
    	StyleForm styleForm = null;
    	if (Items != null && !Items.isEmpty() && position >= 0 && position < Items.size()) {
    		styleForm = Items.get(position);
    	}
    	return styleForm;
    }

    @Override
	public boolean equals(Object o) {
		if (o != null) {
			if (o == this) {
				return true;
			} else if ((o instanceof FormEntity) && toString().equals(((FormEntity)o).toString())) {
				return true;
			}
		}
		return false;
	}
}
