/*
 * Names two opposite directions of a relation: parent to child and child to parent.
 */
package com.sysavio.metadatamanager.model;

public enum RelationType 
{
	PARENT_CHILD,
	CHILD_PARENT;
}
