package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;

import java.util.Collection;
import java.util.Set;

/**
 * A set of methods used to manage Assets and Files for a Title
 *
 */
public interface ITitleAssetManager {

	/** Lookup key of the original asset file. */
	public static final String ORIGINAL_FILE_LOOKUP_KEY = "ORIGINAL";

	/**
	 * Computes the set of all keys currently in use by the specified files.
	 *
	 * @param asset
	 * @return
	 */
	public Set<String> getFileLookupKeys(Asset asset);

	/**
	 * Gets the key to be used to lookup this file in an asset. For example, files of type MAIN should be locked up with the key MAIN,
	 * files of type Media should be locked up with the key MEDIA.
	 *
	 * @param file
	 * @return
	 */
	public String getFileLookupKey(File file);

	/**
	 * Gets the appropriate file for the specified key.
	 *
	 * @param asset
	 * @param lookupKey
	 * @return
	 */
	public File getFileWithLookupKey(Asset asset, String lookupKey);

	/**
	 * Returns a collection of files that don't have an associated lookup key.
	 *
	 * @param asset
	 * @return
	 */
	public Collection<File> getFilesWithoutLookupKey(Asset asset);

	/**
	 * Removes from the files collection any files with a non-null composite lookup key that does not appear in the keepFilesWithTypes parameter.
	 *
	 * @param asset
	 * @param keepFilesWithTypes
	 */
	public void filterFiles(Asset asset, Set<String> keepFilesWithTypes);

	/**
	 * Keeps only files with the specified lookup key.
	 *
	 * @param asset
	 * @param keepFilesWithType
	 */
	public void filterFiles(Asset asset, String keepFilesWithType);

	/**
	 * Updates Asset single-value properties with relevant data from Asset child entities that have single-occurence constraints
	 *
	 * @param asset
	 * @param mainMediaExtension
	 */
	public void updateWithFileMetadata(Asset asset, String mainMediaExtension)
			throws MetadataException;

	/**
	 * Assigns the specified key to the file. Any previously-assigned key will be overwritten
	 *
	 * @param file
	 * @param key
	 */
	public void setLookupKey(File file, String key);

	/**
	 * Creates a File object representing the original asset file
	 * @return
	 */
	public File createOriginalFile();

	/**
	 * Creates a File object representing derived asset file
	 * @return
	 */
	public File createDerivedFile();
}
