package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpNode;
import com.sysavio.metadatamanager.model.SearchCriteria;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;

public interface AssetSearchService {	
	public List<Document> search(SearchCriteria keyMap);
	public Collection<Long> searchForDocId(SearchCriteria keyMap);
	/**
	 * The ids of the stored documents that meet the condition on their asset sections and the
	 * general conditions on single fields (either may be null); only originals, if asked.
	 */
	public Collection<Long> searchForDocId(ExpNode condition, boolean onlyOriginals, ExpNode generalConditions);
	public List<String> getFieldValues(String fieldXpath, Long documentId);
	public List<String> getFieldValuesFromForRevision(String fieldXpath, Long documentId);
	
}
