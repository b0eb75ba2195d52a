/*
 * Holds an identified, named list of titles plus progress items tracked per title, and publishes
 * change events. The public add and remove methods pass each title through the protected *Internal
 * hooks, which subclasses override, and then fire one asynchronous event per call, so a batch add
 * produces a single TITLES_ADDED. Equality and hashing rest on id alone.
 */
package com.sysavio.watchpoint.pmm.entities;

import com.sysavio.watchpoint.pmm.assetlist.AssetListErrorCode;
import com.sysavio.watchpoint.pmm.assetlist.AssetListRuntimeException;
import com.sysavio.watchpoint.pmm.entities.event.AssetListEvent;
import com.sysavio.watchpoint.pmm.entities.event.AssetListEventType;
import com.sysavio.workflow.core.event.DefaultMediator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public abstract class AssetList  implements IAssetList
{
    protected Long id;
    protected String name;
    protected String description;
    
    protected Collection<Title> titles;
    
    protected Collection<ProgressItem> progressItems;
    
    protected Boolean isActive = true;
    
    protected AssetList() {
        titles = new ArrayList<Title>();
        progressItems = new ArrayList<ProgressItem>();
    }
    
    public Long getId() {
        return id;
    }
    
    public void setId(Long id) {
        this.id = id;
    }
    
    
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }
    
    /**
     * Rejects an inactive title with INACTIVE_TITLE before touching the collection; a title
     * already contained is skipped, so adding it twice leaves one entry.
     */
    protected void addTitleInternal(Title title) {
        if (!title.getIsActive()) {
            String message = "Title[" + title.getId() + "] is inactive";
            throw new AssetListRuntimeException(message, 
                    AssetListErrorCode.INACTIVE_TITLE);
        }
        
        if (!titles.contains(title)) {
            titles.add(title);
        }
    }
    
    public void addTitle(Title title) {
        addTitleInternal(title);
        fireEvent(new AssetListEvent(this, this, AssetListEventType.TITLES_ADDED));
    }
    
    /**
     * If a title is inactive, the exception stops the loop: titles before it stay added and no
     * event is fired.
     */
    public void addTitles(Title... titles) {
        for (Title title : titles) {
            addTitleInternal(title);
        }
        
        fireEvent(new AssetListEvent(this, this, AssetListEventType.TITLES_ADDED));
    }

    public void addTitles(Collection<Title> titles) {
        for (Title title : titles) {
            addTitleInternal(title);
        }
        
        fireEvent(new AssetListEvent(this, this, AssetListEventType.TITLES_ADDED));
    }

    /**
     * Matches on title id and returns a new collection; a title with no progress items yields an
     * empty one.
     */
    public Collection<ProgressItem> getProgressItems(Title title) {
        Collection<ProgressItem> items = new ArrayList<ProgressItem>();
        
        for (ProgressItem progress : progressItems) {
            if (progress.getTitleId().equals(title.getId())) {
                items.add(progress);
            }
        }
        
        return items;
    }
    
    /**
     * The progress items for the removed title are kept but marked inactive, not deleted.
     */
    protected void removeTitleInternal(Title title) {
        titles.remove(title);
        
        for (ProgressItem progress : getProgressItems(title)) {
            progress.setIsActive(false);
        }
    }
    
    public void removeTitle(Title title) {
        removeTitleInternal(title);
        fireEvent(new AssetListEvent(this, this, AssetListEventType.TITLES_REMOVED));
    }
    
    public void removeTitles(Collection<Title> titles) {
        for (Title title : titles) {
            removeTitleInternal(title);
        }
        
        fireEvent(new AssetListEvent(this, this, AssetListEventType.TITLES_REMOVED));
    }

    /**
     * Takes the first element on each pass because removeTitleInternal shrinks the collection;
     * removing inside a for-each over it would break the iterator.
     */
    public void removeTitles() {
        while (!titles.isEmpty()) {
            Title title = titles.iterator().next();
            removeTitleInternal(title);
        }
        
        fireEvent(new AssetListEvent(this, this, AssetListEventType.TITLES_REMOVED));
    }

    /**
     * Linear search by id; returns null when no title has that id.
     */
    public Title getTitle(Long titleId) {
        for (Title t : titles) {
            if (t.getId().equals(titleId))
                return t;
        }
        
        return null;
    }
    
    /**
     * Returns the live collection, so changes a caller makes to it skip the inactive check and
     * fire no event.
     */
    public Collection<Title> getTitles() {
        return titles;
    }
    
    /**
     * Clears and then re-adds, so one TITLES_REMOVED and one TITLES_ADDED event go out even when
     * the new titles match the old ones.
     */
    public void setTitles(Collection<Title> titles) {
        removeTitles();
        addTitles(titles);
    }
    
    // TODO: Inefficient; O(N^2)
    public Collection<Title> getDelta(AssetList list) {
        // Collects the titles present here but absent from the given list; the HashSet drops
        // duplicates and order.
        Collection<Title> delta = new HashSet<Title>();
        
        for (Title title : titles) {
            if (!list.getTitles().contains(title)) {
                delta.add(title);
            }
        }
        
        return delta;
    }

    /**
     * Sent asynchronously through the shared mediator, so listeners may run after the changing
     * method has returned.
     */
    protected void fireEvent(AssetListEvent event) {
        DefaultMediator.getInstance().sendAsync(event);
    }
    
    public String toString() {
        // Prints e.g. "[7] 3 titles" for id 7 holding three titles.
        String s = "[" + id + "]";
        
        if (titles != null) {
            s += " " + titles.size() + " titles";
        }
        
        return s;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Super(TM) Simple hashcode() and equals()
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A list with a null id hashes to 31; id 5 hashes to 31 + 5 = 36.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null) {
            return false;
        }
        // Uses instanceof, so a Planner and a DistributionSchedule with the same id compare equal.
        if (!(obj instanceof AssetList)) {
            return false;
        }
        AssetList other = (AssetList) obj;
        // Two lists whose ids are both null compare equal, which matches their shared hash of 31.
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }


    public void setName(String name) {
        this.name = name;        
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * Replaces the contents in the given order, with no inactive check, no progress-item handling
     * and no event.
     */
    public void reOrderTitles(List<Title> titles) {
    	this.titles.clear();
    	for (Title t: titles) {
    		this.titles.add(t);
    	}
    }


}
