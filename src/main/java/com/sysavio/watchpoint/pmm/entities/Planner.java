/*
 * A Schedule whose date serves as the arrival date and whose list type is PLANNER. It links titles
 * through their progress items: adding a title claims its unassigned items, and removing one
 * releases the items that point at this list. setTitles merges a new set into the list instead of
 * clearing and refilling it.
 */
package com.sysavio.watchpoint.pmm.entities;

import com.sysavio.watchpoint.pmm.entities.event.AssetListEvent;
import com.sysavio.watchpoint.pmm.entities.event.AssetListEventType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class Planner extends Schedule
{
    public Planner() {
    }
    
    public Planner(Long sourcePartnerID, Date date) {
        super(sourcePartnerID, date);
    }
    
    public Date getArrivalDate() {
        return date;
    }
    
    public void setArrivalDate(Date date) {
        setDate(date);
    }
    
    public TitleListType getType() {
        return TitleListType.PLANNER;
    }

    /**
     * After the base check and add, this registers the title's progress items that have no asset
     * list id yet; items that already belong to a list are left alone.
     */
    protected void addTitleInternal(Title title) {
        super.addTitleInternal(title);
        
        if (title.getProgressItems() != null) {
            for (ProgressItem pi : title.getProgressItems()) {
                if (pi.getAssetListId() == null)
                    this.addProgressItem(pi);
            }
        }
    }

    /**
     * Example: the list holds {A, B} and the new set is {B', C}, with B' equal to B. B is swapped
     * for B', C goes through addTitleInternal and A is removed, then TITLES_ADDED and
     * TITLES_REMOVED fire. No event fires if nothing is added or removed.
     */
    @Override
    public void setTitles(Collection<Title> titles)
    {
        boolean titlesAdded = false;
        boolean titlesRemoved = false;

        for (Title newTitle : titles)
        {
            Title matchingExistingTitle = null;

            for (Title existingTitle : this.titles)
            {
                if (existingTitle.equals(newTitle))
                {
                    matchingExistingTitle = existingTitle;
                    break;
                }
            }

            if (matchingExistingTitle != null)
            {
                // A replaced title moves to the end of the collection, and it skips the inactive
                // check and the progress-item pickup.
                this.titles.remove(matchingExistingTitle);
                this.titles.add(newTitle);
            }
            else
            {
                addTitleInternal(newTitle);
                titlesAdded = true;
            }
        }
        
        // Collected first so that removal does not change this.titles while it is being iterated.
        List<Title> titlesToBeRemoved = new ArrayList<Title>(); 
        
        for (Title existingTitle : this.titles)
        {
            if (!titles.contains(existingTitle))
            {
                titlesToBeRemoved.add(existingTitle);
            }
        }
        
        if (!titlesToBeRemoved.isEmpty())
        {
            titlesRemoved = true;
            
            for (Title t : titlesToBeRemoved)
            {
                removeTitleInternal(t);
            }
        }
        
        if (titlesAdded)
            fireEvent(new AssetListEvent(this, this, AssetListEventType.TITLES_ADDED));
        if (titlesRemoved)
            fireEvent(new AssetListEvent(this, this, AssetListEventType.TITLES_REMOVED));
    }
    
    public String toString() {
        return super.toString() + ", arrival date " + getArrivalDate();
    }
    
    /**
     * Unlike the base class, which deactivates progress items, this clears the asset list id on
     * items that point at this planner, so a later add can claim them again.
     */
    @Override
    protected void removeTitleInternal(Title title) {
        titles.remove(title);
        
        if (title.getProgressItems() == null)
            return;
        
        for (ProgressItem item : title.getProgressItems()) {
            if ((item.getAssetListId() != null) && (item.getAssetListId().longValue() == this.getId().longValue()))
                item.setAssetListId(null);
        }
    }
}
