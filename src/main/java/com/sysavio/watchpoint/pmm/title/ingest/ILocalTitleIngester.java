package com.sysavio.watchpoint.pmm.title.ingest;

import javax.ejb.Local;

/** 
 * Local interface for the title ingester.
 * 
 */
@Local
public interface ILocalTitleIngester extends ITitleIngester {

}
