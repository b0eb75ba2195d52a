package com.sysavio.watchpoint.pmm.entities.event;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.workflow.core.event.WorkflowEvent;

/**
 * Event containing info about a change in Title instance status.
 * 
 */
public class TitleStatusUpdatedEvent extends WorkflowEvent {
    
    /**
     * Previous Title status.
     */
    private TitleStatus oldStatus;
    /**
     * New Title status.
     */
    private TitleStatus newStatus;
    /**
     * Title instance.
     */
    private Title title;
    
    /**
     * Default ctor.
     * 
     * @param source
     *            Event publisher
     * @param title
     *            Title instance
     * @param oldStatus
     *            Previous title status
     * @param newStatus
     *            New title status
     */
    public TitleStatusUpdatedEvent(Object source, Title title,
            TitleStatus oldStatus, TitleStatus newStatus) {
        // Nothing checks that oldStatus differs from newStatus, and any argument may be null.
        super(source);
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
        this.title = title;
    }
    
    /**
     * @return the oldStatus
     */
    public TitleStatus getOldStatus() {
        return oldStatus;
    }
    
    /**
     * @param oldStatus
     *            the oldStatus to set
     */
    public void setOldStatus(TitleStatus oldStatus) {
        // The setters make this event mutable after construction, so every holder of the instance
        // sees later changes, unlike TitleUpdatedEvent, whose title is fixed.
        this.oldStatus = oldStatus;
    }
    
    /**
     * @return the newStatus
     */
    public TitleStatus getNewStatus() {
        return newStatus;
    }
    
    /**
     * @param newStatus
     *            the newStatus to set
     */
    public void setNewStatus(TitleStatus newStatus) {
        this.newStatus = newStatus;
    }
    
    /**
     * @return the title
     */
    public Title getTitle() {
        return title;
    }
    
    /**
     * @param title
     *            the title to set
     */
    public void setTitle(Title title) {
        this.title = title;
    }
}
