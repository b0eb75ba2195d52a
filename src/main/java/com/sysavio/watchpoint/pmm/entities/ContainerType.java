package com.sysavio.watchpoint.pmm.entities;

/** 
 * These represent the types of containers that can have contexts
 *
 */
public enum ContainerType
{
    /**
     * Container type is a Partner
     */
    PARTNER,
    /**
     * Container type is a Service
     */
    SERVICE,
    /**
     * Container type is a Site
     */
    SITE
    
}
