package com.sysavio.metadatamanager.specimpl.ttv;

import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.search.SearchField;
import com.sysavio.metadatamanager.search.SearchFieldBuilder;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is the identifier object for TTV assets, which are identified by a long id.
 * This class encapsulates this id as well as the specification paths and values
 * required to search for the asset by its ttv id.
 */
public final class TTVId extends IdentifierBase {
	private static final long serialVersionUID = -7715180869303619010L;
	private long             id;
	
	/**
	 * The same key names both the spec identifier and its TTV path.
	 */
	private static String   TTV_ID            = "id";
	
	/**
	 * Default constructor.
	 */
	public TTVId() {
		
	}
	
	/**
	 * Creates an identifier object using the specified id.
	 */
	public TTVId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	/* DOC (INHERIT) */	
	@Override
	public Map<String, String> getSpecIdentifiers() {
		//add the TTV asset id field
		Map<String, String> map = new HashMap<>();
		// The default id is 0, which is invalid, yet it is still exported as "0".
		map.put(TTV_ID, String.valueOf(id));		
		
		return map;
	}

	/* DOC (INHERIT) */	
	@Override
	public Map<String, String> getTTVPaths() {
		Map<String, String> paths = new HashMap<>();		
		paths.put(TTV_ID,      TTV_ID);

		return paths;
	}
	
	/* DOC (INHERIT) */
	@Override
	public void setSpecIdentifiers(Map<String, String> identifiers) {
		// Keys other than the id key are ignored. A non-numeric value throws
		// NumberFormatException, and a null map throws NullPointerException.
		for (Iterator<Map.Entry<String, String>> fields = identifiers.entrySet().iterator();fields.hasNext();) {
			Map.Entry<String, String> entry = fields.next();
			if (entry.getKey().equals(TTV_ID))
				setId(Long.parseLong(entry.getValue()));
		}
	}
	
	/**
	 * Creates the list of Search fields to request from the metadata server for this ttvId instance.
	 */
	@Override
	protected List<SearchField> buildSearchFields(SearchCriteria criteriaMap) {
		return new SearchFieldBuilder().getAssetSearchFields(criteriaMap, false, null, false, false);		
	}
	
	/* DOC (INHERIT) */
	@Override
	public boolean isValidIdentifier() {
		//TTV IDs must be a positive value
		if (id > 0)
			return true;
		
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the high and low 32 bits of the long into one int, so equal ids always hash alike.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TTVId other = (TTVId) obj;
		
		//both identifiers have to be valid.
		if (this.isValidIdentifier() && other.isValidIdentifier()) {
			//return the id equality comparison
			if (id != other.id)
				return false;
		} else {
			//both ids have to be valid!
			return false;
		}
		
		return true;
	}
	
}
