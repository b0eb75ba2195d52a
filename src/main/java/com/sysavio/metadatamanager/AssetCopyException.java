package com.sysavio.metadatamanager;

/**
 * AssetCopyExcecption is thrown if the asset could not be copied.
 * 
 */
public class AssetCopyException extends Exception {
	
	private static final long serialVersionUID = -5093227076419063261L;

	/**
	 * Protected no-arg constructor, so only subclasses and classes in this package can create the
	 * exception without a message or a cause.
	 */
	protected AssetCopyException() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 *            String
	 * @param throwable
	 *            Throwable
	 */
	public AssetCopyException(String message, Throwable throwable) {
		super(message, throwable);
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 *            String
	 */
	public AssetCopyException(String message) {
		super(message);
	}

	/**
	 * Constructor
	 * 
	 * @param throwable
	 *            Throwable
	 */
	public AssetCopyException(Throwable throwable) {
		super(throwable);
	}

}
