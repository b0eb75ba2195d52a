/*
 * A serializable pairing of a saved Title with the validation messages raised for it.
 */
package com.sysavio.watchpoint.pmm.entities;

import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;

import java.io.Serializable;
import java.util.List;

public interface ISavedTitle extends Serializable
{

    public abstract Title getTitle();

    public abstract List<TitleValidationMessage> getValidationMessages();

}
