/*
 * Unchecked exception that wraps the cause of a parsing failure, so callers need not declare it.
 */
package com.sysavio.metadatamanager.exception;

public class MappingFileParserException extends RuntimeException {

	private static final long serialVersionUID = 5475457435263462728L;

	public MappingFileParserException(Throwable t) {
        super(t);
    }
}
