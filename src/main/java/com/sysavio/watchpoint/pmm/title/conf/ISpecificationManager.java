package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.workflow.core.service.Service;

import java.util.Collection;

/**
 * Holds the registered specifications, found by name (the handler's display name) or alias (the
 * handler's spec name), and the one UI specification.
 */
public interface ISpecificationManager extends Service {
	// Returns the list of all registered specifications
	Collection<Specification> getAllSpecifications();

	// Returns a registered specification given its name
	Specification getSpecificationByName(String name);

	// Returns the UISpecification object
	UISpecification getUISpecification();

	// Set the UISpecification object
	void setUISpecification(UISpecification uiSpec);

	// Add a specification.
	void addSpecification(Specification specification);

	// Returns the registered specification given its alias.
	Specification getSpecificationByAlias(String alias);

}
