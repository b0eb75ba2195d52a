package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.Specification;

import java.util.List;

import org.w3c.dom.Document;

/**
 * A small set of useful methods for interacting with XML Representations of Titles.
 * 
 */
public interface ITitleDocumentManager {
	/**
	 * Transforms a Title into an XML Document.
	 * 
	 * @param title Title to be transformed.
	 * @param spec Specification indicating desired representation.
	 * @return A valid XML Document containing representation of the Title.
	 * @throws TitleDocumentActionException if source Title is null, the Specification is invalid, or in the event that the transformation fails.
	 */
	public Document getDocument(Title title, Specification spec) throws TitleDocumentActionException;
	
	/**
	 * Returns all of the title IDs represented by the specified document.
	 * 
	 * @param doc
	 * @return
	 * @throws TitleDocumentActionException if the document is invalid, it specifies the wrong number of title IDs, or multiple titles with the same ID.
	 */
	public List<Long> getTitleIDs(Document doc) throws TitleDocumentActionException;
	
	/**
	 * Transforms the Document representation of a Title into an actual Title object.
	 * 
	 * @param doc Document representation of the Title.
	 * @return The corresponding Title Object.
	 * @throws TitleDocumentActionException if the document is invalid, it specifies the wrong number of title IDs, or multiple titles with the same ID.
	 */
	public Title getTitle(Document doc) throws TitleDocumentActionException;
	
	/**
	 * Transforms a Title into an XML Document using the default representation.
	 * 
	 * @see #getDocument(Title, Specification)
	 */
	public Document getDocument(Title title) throws TitleDocumentActionException;
	
	
}
