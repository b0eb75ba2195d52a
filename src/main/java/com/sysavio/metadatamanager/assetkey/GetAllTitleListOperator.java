package com.sysavio.metadatamanager.assetkey;

import com.google.common.collect.Sets;

import java.util.Set;

import org.springframework.util.CollectionUtils;

/**
 * Utility class for get all title list operation.
 * 
 */
public class GetAllTitleListOperator {
	

	/**
	 * Add the title id list into the result set.
	 * @param titleIdsSet - the result set
	 * @param titleIds - the title id list to be added into the result set. 
	 */
	public void addTitleIdListIntoResultSet(final Set<Set<Long>> titleIdsSet, final Set<Long> titleIds) {
		
		// A set that shares no ID with any group becomes a new group.
		if (!isHavingIntersection(titleIdsSet, titleIds)){
			
			titleIdsSet.add(titleIds);
			return;
		}
		
		// A set fully inside one group adds nothing.
		if (isAlreadyContainAll(titleIdsSet, titleIds)){
			
			return;
		}
		
		// The first overlapping group found is merged, and the union is added the same way, so
		// any other group that it overlaps is merged too.
		final Set<Long> intersectedSet = getTheIntersectionSet(titleIdsSet, titleIds);
		if (CollectionUtils.isEmpty(intersectedSet)){
			
			return;
		}
		
		// The old group is removed before the merged one is added, because a set changed while
		// inside a HashSet can no longer be found. Example: groups {{1,2}} plus {2,3} give
		// {{1,2,3}}.
		titleIdsSet.remove(intersectedSet);
		// Guava's Sets.union returns a view backed by both sets, not a copy.
		addTitleIdListIntoResultSet(titleIdsSet, Sets.union(intersectedSet, titleIds));
		
	}
	
	/**
	 * Check whether there could be intersection between the results and current title list.
	 * @return
	 */
	private boolean isHavingIntersection(final Set<Set<Long>> titleIdsSet, final Set<Long> titleIds){
		
		boolean isIntersected = false;
		for (final Set<Long> existingSet : titleIdsSet){
			
			if (!Sets.intersection(existingSet, titleIds).isEmpty()){
				
				isIntersected = true;
				break;
			}
		}
		
		return isIntersected;
	}
	
	/**
	 * Check whether an existing set already contains all the titles.
	 * @param titleIdsSet
	 * @param titleIds
	 * @return
	 */
	private boolean isAlreadyContainAll(final Set<Set<Long>> titleIdsSet, final Set<Long> titleIds){
		
		boolean isContainAll = false;
		for (final Set<Long> existingSet : titleIdsSet){
			
			if (existingSet.containsAll(titleIds)) {
				
				isContainAll = true;
				break;
			}
		}
		
		return isContainAll;
	}
	
	/**
	 * Returns the first group that shares an ID with titleIds, or null when none does.
	 */
	private Set<Long> getTheIntersectionSet(final Set<Set<Long>> titleIdsSet, final Set<Long> titleIds){
		
		for (final Set<Long> existingSet : titleIdsSet){
			
			if (!Sets.intersection(existingSet, titleIds).isEmpty()){
				
				return existingSet;
			}
		}
		
		return null;
	}
}
