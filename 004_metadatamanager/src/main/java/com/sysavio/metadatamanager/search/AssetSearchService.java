package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.model.SearchCriteria;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;

public interface AssetSearchService {	
	public List<Document> search(SearchCriteria keyMap);
	public Collection<Long> searchForDocId(SearchCriteria keyMap);
	public List<String> getFieldValues(String fieldXpath, Long documentId);
	public List<String> getFieldValuesFromForRevision(String fieldXpath, Long documentId);
	
}
