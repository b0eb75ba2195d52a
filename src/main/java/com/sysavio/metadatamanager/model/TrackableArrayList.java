package com.sysavio.metadatamanager.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayList of Field that tells the change listeners on a removed field's root asset about each
 * removal, whether by object or by index.
 */
public class TrackableArrayList extends ArrayList<Field> {

	private static final long serialVersionUID = 1L;

	
	public boolean remove(Object o) {
		boolean result = super.remove(o);
		// Listeners are told only when something was actually removed and the object is a
		// FieldBase.
		if(result && o instanceof FieldBase) {
			Field field = (Field)o;
			logChange(field);
		}
		return result;
	}
	
	
	public Field remove(int index) {
		Field field = super.remove(index);
		logChange(field);
		return field;
	}
	
	
	
	private void logChange(Field field) {
		// Skips null fields and fields with no root. Each listener receives the xpath, the parent
		// asset path, the field's value and an empty string.
		if(field == null || field.getRoot() == null)
			return;
	
		List<ChangeListener> listeners = field.getRoot().getRegisteredListeners();
		if(!listeners.isEmpty()) {
			for(ChangeListener listener : listeners)
				listener.handleChange(field.getTtvXPath(), field.getParentAsset().getPath(), field.getValue(), "");
		}
	}
	
	
}
