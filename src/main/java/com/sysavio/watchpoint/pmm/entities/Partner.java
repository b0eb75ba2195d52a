package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Partner Bean to transfer information to the client application.
 */
@SuppressWarnings("PMD.TooManyMethods")
public class Partner implements Serializable, IContainer
{
    /**
     * For Serialization 
     */
    private static final long serialVersionUID = 3543030394003557805L;
    
    //Static variables for getting the partner property values depending on the the property name
    private static String PARTNER_NAME = "Name";
    private static String PARTNER_ID = "Id";
    private static String PARTNER_TYPE = "Type";
    private static String PARTNER_PROVIDERID = "ProviderId";
    private static String PARTNER_CONTEXT_ID = "ContextId";
    private static String PARTNER_EMAIL_ID = "EmailId";
    

    //The attributes of the partner class
    private long id;
    private String name;
    private PartnerType type;
    private String providerId;
    private Context context;
    
    //This is used whenever need to get all the services for a partner
    @SuppressWarnings("PMD.LooseCoupling")
    private Set<Service> services;
    
    private PartnerContact contact;
    private PitchFrequency defaultPitchFrequency;
    private String notes;
    private Boolean isActive;
    private String lookupKey;
	private byte [] thumbnail;
    
    /**
     * Builds a PartnerContext that points back to this partner, so the context-based methods work
     * right away.
     */
    public Partner() {
        context = new PartnerContext();        
        ((PartnerContext) context).setContainer(this);                
    }
    
    /**
     * Only the id is set. context, name and isActive stay null, so the context and property
     * methods throw until setContext is called.
     */
    public Partner(long partnerId){
    	this.id= partnerId; 
    }
    /**
     * Required for simplicity in building a Partner object from web service
     * method parameters.
     */
    public Partner(long id, String name, PartnerType type, String providerId,
            long contextId, String lookupKey) {
        // Uses a plain Context that holds only the id and is not linked back to this partner. The
        // partner is marked active.
        this.id = id;
        this.name = name;
        this.type = type;
        this.providerId = providerId;
        this.context = new Context();
        this.context.setId(contextId);
        this.lookupKey = lookupKey;
        this.isActive = true;        
    }
    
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
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    
    /**
     * @param type the type to set
     */
    public void setType(PartnerType type) {
        this.type = type;
    }
    /**
     * @return the type
     */
    public PartnerType getType() {
        return type;
    }
    
    /**
     * @param providerId the providerId to set
     */
    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }
    /**
     * @return the providerId
     */
    public String getProviderId() {
        return providerId;
    }
    
    /**
     * @param context the context to set
     */
    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }
    
    /**
     * @param services the services to set
     */
    public void setServices(Set<Service> services) {
        this.services = services;
    }
    /**
     * @return the services
     */
    public Set<Service> getServices() {
        return services;
    }

    /**
     * IContainer method that returns this Partner's name
     */
    @Override
    public String getContainerName() {
        return getName();
    }

    /**
     * IContainer method that returns this partner's context id
     */
    @Override
    public long getContainerContextId() {
        // Throws NullPointerException when no context has been set.
        return getContext().getId();
    }
    /**
     * IContainer method that returns this Partner's Id
     */
    
    @Override
    public long getContainerId() {
        return id;
    }

    /**
     * IContainer method that returns this Partner's lookupKey
     */
    @Override
    public String getContainerLookupKey() {
        return lookupKey;
    }

    /**
     * IContainer method that returns the type of this container
     */
    @Override
    public ContainerType getContainerType() {
        return ContainerType.PARTNER;
    }
    
    public PitchFrequency getDefaultPitchFrequency() {
        return defaultPitchFrequency;
    }

    public void setDefaultPitchFrequency(PitchFrequency defaultPitchFrequency) {
        this.defaultPitchFrequency = defaultPitchFrequency;
    }

    /**
     * @param notes the notes to set
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }
    
    /**
     * @return the notes
     */
    public String getNotes() {
        return notes;
    }
    
    public PartnerContact getContact() {
        return contact;
    }
    
    public void setContact(PartnerContact contact) {
        this.contact = contact;
    }
    
    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }
    
    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Override hashcode() and equals() per standard Eclipse generation,
    // using (id) to determine equivalence.
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    public int hashCode() {
        // Folds the long id into an int. For example, id 5 gives 31*1 + 5 = 36.
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // Partner even with the same id.
        if (getClass() != obj.getClass())
            return false;
        
        Partner other = (Partner) obj;
        if (id != other.id)
            return false;
        
        return true;
    }

    /**
     * ContextualProperty interface 
     */
    @Override
    public String getValue(String propertyName) {
        // Property names match ignoring case. EmailId needs a contact and Type needs a type, or
        // this throws. An unknown name returns a new empty String rather than null.
        if (propertyName.equalsIgnoreCase(PARTNER_CONTEXT_ID)) {
            return String.valueOf(context.getId());            
        } else if (propertyName.equalsIgnoreCase(PARTNER_EMAIL_ID)) {
            return contact.getEmail();
        } else if (propertyName.equalsIgnoreCase(PARTNER_ID)) {
            return String.valueOf(id);
        } else if (propertyName.equalsIgnoreCase(PARTNER_NAME)) {
            return name;
        } else if (propertyName.equalsIgnoreCase(PARTNER_PROVIDERID)) {
            return providerId;
        } else if (propertyName.equalsIgnoreCase(PARTNER_TYPE)) {
            return getType().toString();
        } else {
            return new String();
        }
    }

    /**
     * Contextual Interface
     */
    @Override
    public List<ContainerProperty> getProperties() {
        return getContext().getProperties();
    }
    
    @Override
    public void setProperties(List<ContainerProperty> properties) {
        getContext().setProperties(properties);
    }
    
    @Override
    public void addProperty(String name, String value) {
        getContext().addProperty(name, value);
    }

    @Override
    public void removeProperty(String name) {
        getContext().removeProperty(name);
    }

    @Override
    public void removeAllProperties() {
        this.context.getProperties().clear();
    }
    
    public byte[] getThumbnail() {
 		return thumbnail;
 	}

 	/**
 	 * Stores the array reference as given, so later changes by the caller show through.
 	 */
 	public void setThumbnail(byte[] thumbnail) {
 		this.thumbnail = thumbnail;
 	}
 	

}
