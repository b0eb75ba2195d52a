package com.sysavio.watchpoint.pmm.entities;

/**
 * POJO class containing information about the pitchfrequency - default pitchday and frequency.
 *
 */
public class PitchFrequency {

    /**
     * Constant giving the default id of the object.
     */
    public static final int DEFAULT_ID = 0;
    private static final int HASHCODE_MULTIPLICATION_FACTOR = 8;
    private static final int HASHCODE_ADDITION_FACTOR = 104;

    /**
     * Starts at DEFAULT_ID, meaning unsaved. equals and hashCode then fall back to object
     * identity.
     */
    private int id = DEFAULT_ID;
    /**
     * Stored as given; no range is enforced here, and the same holds for weeksBetweenPitch.
     */
    private int pitchDay;
    private int weeksBetweenPitch;
    private Partner distributionPartner;
    private Partner sourcePartner;  

    /**
     * Gets the id
     * @return int the id
     */
    public int getId() {
        return id;
    }

    /**
     * Sets the id
     * @param id The id to set
     */
    public void setId(int id) {
        this.id = id;
    }
   
    /**
     * Gets the pitchday.
     * @return int the pitchday
     */
    public int getPitchDay() {
        return pitchDay;
    }
    
    /**
     * Sets the pitchday
     * @param pitchDay The pitchday to set
     */
    public void setPitchDay(int pitchDay) {
        this.pitchDay = pitchDay;
    }
    
    /**
     * Gets the number of weeks between the pitches.
     * @return int weeksBetweenPitch
     */
    public int getWeeksBetweenPitch() {
        return weeksBetweenPitch;
    }
    
    /**
     * Sets the weeks between pitches.
     * @param weeksBetweenPitch int Number of weeks
     */
    public void setWeeksBetweenPitch(int weeksBetweenPitch) {
        this.weeksBetweenPitch = weeksBetweenPitch;
    }

    /**
     * Gets the distribution partner for this pitch frequency.
     */
    public Partner getDistributionPartner() {
        return distributionPartner;
    }

    /**
     * Sets the distribution partner for this pitchfrequency.
     * @param distributionPartner the distributionPartner to set
     */
    public void setDistributionPartner(Partner distributionPartner) {
        this.distributionPartner = distributionPartner;
    }

    /**
     * Gets the SourcePartner for this pitchfrequency.
     */
    public Partner getSourcePartner() {
        return sourcePartner;
    }

    /**
     * Sets the source partner for this pitchfrequency.
     * @param sourcePartner the SourcePartner to set
     */
    public void setSourcePartner(Partner sourcePartner) {
        this.sourcePartner = sourcePartner;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof PitchFrequency){
            PitchFrequency PitchFrequencyObj = (PitchFrequency)obj;
            // Ids decide equality only when both are non-default; otherwise an instance equals
            // only itself.
            if(PitchFrequencyObj.getId()!=DEFAULT_ID && getId()!=DEFAULT_ID){
                return (PitchFrequencyObj.getId()==getId());
            }
            return super.equals(obj);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Example: id 2 gives 2*8+104 = 120. The hash follows the id, so keep the id fixed while
        // the object is in a hashed collection.
        long hash = id*HASHCODE_MULTIPLICATION_FACTOR + HASHCODE_ADDITION_FACTOR;
        int hashCode = new Long(hash).hashCode();
        if(id==DEFAULT_ID){
            hashCode = super.hashCode();
        }
        return hashCode;
    }
}
