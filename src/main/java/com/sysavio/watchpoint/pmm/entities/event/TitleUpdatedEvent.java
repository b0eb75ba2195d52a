package com.sysavio.watchpoint.pmm.entities.event;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.event.WorkflowEvent;

/**
 * Event containing info about a change in Title instance.
 * 
 */
public class TitleUpdatedEvent extends WorkflowEvent {
    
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
     */
    public TitleUpdatedEvent(Object source, Title title) {
        // The title reference has no setter, so it is fixed for the event's life, though the Title
        // object itself can still change.
        super(source);
        this.title = title;
    }
    
    /**
     * @return the title
     */
    public Title getTitle() {
        return title;
    }
}
