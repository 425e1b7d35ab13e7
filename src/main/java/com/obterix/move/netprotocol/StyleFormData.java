/*
 * Response carrying one FormEntity, with equality and hashing both based on the text built by
 * toString.
 */
package com.obterix.move.netprotocol;

import com.obterix.move.style.form.FormEntity;
import com.obterix.move.style.form.StyleForm;

public class StyleFormData extends SuperByteNdData {

	private static final long serialVersionUID = 1L;
	
	public FormEntity Form;

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		
		if (this == o) {
			return true;
		}
		
		// Two instances are equal when their toString texts match, and hashCode hashes that same
		// text, so equal objects always share a hash code.
		return (o instanceof StyleFormData) && toString().equals(o.toString()); 
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		// Starts with the superclass text, the NextUpdateTimeSpan line, then appends the form
		// header and each item.
		StringBuilder sb = new StringBuilder(super.toString());
		if (Form != null) {
			sb.append("ID: ").append(Form.ID).append(", ")
				.append("Name: ").append(Form.Name).append(", ")
				.append("Caption: ").append(Form.Caption).append(":\n");
			
			// Form.Items must be non-null whenever Form is set; a null entry is skipped but still
			// gets a separator, and no separator follows the last item.
			int size = Form.Items.size();
			StyleForm entity = null;
			for (int i = 0; i < size; i++) {
				entity = Form.Items.get(i);				
				if (entity != null) {
					sb.append("  ").append(entity.toString());
				}
				
				if (i < size - 1) {
					sb.append("=========\n");
				}
			}
		}
		
		return sb.toString();
	}
	

}
