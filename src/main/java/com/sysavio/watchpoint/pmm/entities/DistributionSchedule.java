/*
 * A Schedule whose date serves as the pitch date and whose list type is PITCH. It also holds a
 * partner name that is kept only in memory.
 */
package com.sysavio.watchpoint.pmm.entities;

import com.sysavio.watchpoint.pmm.entities.event.AssetListEvent;
import com.sysavio.watchpoint.pmm.entities.event.AssetListEventType;

import java.util.Date;

public class DistributionSchedule extends Schedule
{
    /**
     * Marked transient, so default Java serialization skips it and it comes back null.
     */
    protected transient String partner;

    public DistributionSchedule() {
    }
    
    /**
     * Passes no source partner to the Schedule constructor and sets only the context id.
     */
    public DistributionSchedule(Long contextID, Date pitchDate) {
        super(null, pitchDate);
        this.contextID = contextID;
    }

    public DistributionSchedule(Long sourcePartnerID, Long contextID, Date pitchDate) {
        super(sourcePartnerID, pitchDate);
        this.contextID = contextID;
    }
    
    public Date getPitchDate() {
        return date;
    }
    
    /**
     * Stores the date through setDate, then fires an asynchronous UPDATED event.
     */
    public void setPitchDate(Date pitchDate) {
        setDate(pitchDate);
        fireEvent(new AssetListEvent(this, this, AssetListEventType.UPDATED));
    }
    
    public String getPartner(){
    	return partner;
    }
    
    public void setPartner(String partner){
    	this.partner = partner;
    }
    
    @Override
    public TitleListType getType() {
        return TitleListType.PITCH;
    }
    
    public String toString() {
        return super.toString() + ", pitch date " + getPitchDate();
    }
}
