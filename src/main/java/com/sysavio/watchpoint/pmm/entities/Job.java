package com.sysavio.watchpoint.pmm.entities;

import com.sysavio.workflow.core.ProcessPriority;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Scheduled job. An id of DEFAULT_ID means no id has been assigned, and equality and hashing
 * depend on that.
 */
public class Job {

    public static final int DEFAULT_ID = 0;
    private static final int HASHCODE_MULTIPLICATION_FACTOR = 5;
    private static final int HASHCODE_ADDITION_FACTOR = 101;

    private long id;
    private String name;
    private Context context;
    private ProcessPriority priority;
    private String templateName;
    
    @SuppressWarnings ("PMD.UseArrayListInsteadOfVector")
    private List<JobParameter> jobParams = new ArrayList<JobParameter>();
    
    private Rule rule;
    private boolean scheduleOnly;
    
    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }
    /**
     * @return the id
     */
    public long getId() {
        return id;
    }
    
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }
    
    /**@param context the context to set
     */
    public void setContext(Context context) {
        this.context = context;
    }
    
    /**
     * @return the priority
     */
    public ProcessPriority getPriority() {
        return priority;
    }
    
    /**
     * @param priority the priority to set
     */
    public void setPriority(ProcessPriority priority) {
        this.priority = priority;
    }
    
    /**
     * @return the templateName
     */
    public String getTemplateName() {
        return templateName;
    }
    
    /**
     * @param templateName the templateName to set
     */
    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
    
    /**
     * @return the jobParams
     */
    public List<JobParameter> getJobParams() {
        // Live list. setJobParams replaces it by reference, and addJobParameter appends to
        // whichever list is current.
        return jobParams;
    }
    
    /**
     * @param jobParams the jobParams to set
     */
    public void setJobParams(List<JobParameter> jobParams) {
        this.jobParams = jobParams;
    }

    /**
     * @return the rule
     */
    public Rule getRule() {
        return rule;
    }

    /**
     * @param rule the rule to set
     */
    public void setRule(Rule rule) {
        this.rule = rule;
    }

    /**
     * @return the scheduleOnly
     */
    public boolean isScheduleOnly() {
        return scheduleOnly;
    }

    /**
     * @param isScheduleOnly the scheduleOnly to set
     */
    public void setScheduleOnly(boolean isScheduleOnly) {
        this.scheduleOnly = isScheduleOnly;
    }

    
    /**
     * Returns true if the id of the object is same
     */
    @Override
    public boolean equals(Object obj) {
        // Two jobs with non-default ids are equal exactly when the ids match. If either id is
        // DEFAULT_ID, a job equals only itself.
        if(obj instanceof Job){
            Job jobObj = (Job)obj;
            if(jobObj.getId()!=DEFAULT_ID && getId()!=DEFAULT_ID){
                return (jobObj.getId()==getId());
            }
            return super.equals(obj);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Example: id 3 gives 3*5+101 = 116. Jobs with the default id use the identity hash,
        // matching equals. Changing the id while the job is in a hash set or is a map key makes it
        // unreachable there.
        long hash = id*HASHCODE_MULTIPLICATION_FACTOR + HASHCODE_ADDITION_FACTOR;
        int hashCode = new Long(hash).hashCode();
        if(id==DEFAULT_ID){
            hashCode = super.hashCode();
        }
        return hashCode;
    }
    
    /**
     * Convenience method to let the clients know if data associated to the Title is available or not
     * based on the associated RuleType
     */
    public boolean isTitleAssociated(){
        // Needs a rule with a type set; otherwise this throws NullPointerException.
        return getRule().getType().getTitlesAssociated();
    }
    
    /**
     * Add a JobParameter object to the List
     */
    public void addJobParameter(JobParameter parameter){
    	jobParams.add(parameter);
    }
    
    /**
     * Gets a parameter by its name for the particular Job
     */
    public JobParameter getJobParameter(String name){
    	// Returns the first parameter with exactly this name, or null if there is none. A stored
    	// parameter with a null name makes this throw.
    	for (Iterator iterator = jobParams.iterator(); iterator.hasNext();) {
			JobParameter p = (JobParameter) iterator.next();
			if(p.getName().equals(name)){
				return p;
			}
		}
    	return null;
    }
    
}
