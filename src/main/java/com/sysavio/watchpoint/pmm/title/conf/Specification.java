/*
 * Wraps a spec handler: the name comes from the handler's display name and the alias from its spec
 * name.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.metadatamanager.spec.ISpecHandler;

/**
 * Includes the general specification information, provided by a spec handler.
 */
public class Specification {
	
	private ISpecHandler specHandler;
	
	/**
	 * Both getName and getAlias return null while no handler is set, and toString then prints
	 * null.
	 */
	public String getName(){
		return specHandler == null ? null : specHandler.getSpecDisplayName();
	}

	public ISpecHandler getSpecHandler() {
		return specHandler;
	}

	public void setSpecHandler(ISpecHandler specHandler) {
		this.specHandler = specHandler;
	}
	
	public String getAlias() {
		return specHandler == null ? null : specHandler.getSpecName();
	}
	
	@Override
	public String toString() {
		return "Specification: " + getName();
	}
}
