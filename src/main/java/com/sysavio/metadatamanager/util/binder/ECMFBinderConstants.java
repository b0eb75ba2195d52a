package com.sysavio.metadatamanager.util.binder;

/**
 * Element and attribute names shared by the ECMF binders. The converter sets the xsi attributes as
 * plain qualified names on a document that does not use namespaces. The prefix in
 * XSI_NO_NS_SCHEMA_LOCATION_NAME must therefore match the one declared by XMLNS_XSI_NAME. Changing
 * any value here changes the XML that is written.
 */
public class ECMFBinderConstants {

	/**
	 * Holds only static constants, which the binders bring in by static import.
	 */
	private ECMFBinderConstants() {
		// Nobody should be allowed to instantiate this class.
	}

	/**
	 * The xmlns:xsi tag.
	 */
	public static final String XMLNS_XSI_NAME = "xmlns:xsi";

	/**
	 * Name space value.
	 */
	public static final String XMLNS_XSI_VALUE = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * XSI schema location string.
	 */

	public static final String XSI_NO_NS_SCHEMA_LOCATION_NAME = "xsi:noNamespaceSchemaLocation";

	/**
	 * XSI schema location
	 */
	public static final String XSI_SCHEMA_LOCATION_VALUE = "ECMFSpec.xsd";

	/**
	 * The root node in an ECMF XML - ECMFSpec
	 */
	public static final String ECMF_ROOT = "ECMFSpec";

	/**
	 * Fields element name.
	 */
	public static final String FIELDS = "Fields";

	/**
	 * UnparsableFields element name.
	 */
	public static final String UNPARSABLE_FIELDS = "UnparsableFields";

	/**
	 * UnparsableField element name.
	 */
	public static final String UNPARSABLE_FIELD = "UnparsableField";

	/**
	 * xpath attribute name.
	 */
	public static final String UNPARSABLE_FIELD_XPATH = "xpath";

	/**
	 * Indices attribute name.
	 */
	public static final String UNPARSABLE_FIELD_INDICES = "indices";

	/**
	 * value attribute name.
	 */
	public static final String UNPARSABLE_FIELD_VALUE = "value";

	/**
	 * Revision attribute name.
	 */
	public static final String REVISION = "revision";

	/**
	 * Original ECMF document revision attribute name.
	 */
	public static final String ORIGINAL_DOC_REVISION = "originalDocumentRevision";

	/**
	 * Original asset id attribute name.
	 */
	public static final String ORIGINAL_ASSET_ID = "originalAssetId";

	/**
	 * Asset id attribute name.
	 */
	public static final String ASSETID = "assetId";

	/**
	 * ECMF file type field.
	 */
	public static final String FILE_TYPE_FIELD = "Text";

	/**
	 * Document Id attribute name for the ECMF root element.
	 */
	public static final String DOCUMENT_ID = "documentId";

	/**
	 * Original Document Id attribute name for the ECMF root element.
	 */
	public static final String ORIGINAL_DOC_ID = "originalDocumentId";

	/**
	 * Series Document Id attribute name for the ECMF root element.
	 */
	public static final String SERIES_DOC_ID = "seriesDocumentId";

	/**
	 * Season Asset Id attribute name for the ECMF root element.
	 */
	public static final String SEASON_ASSET_ID = "seasonAssetId";
	
	/**
	 * Referenced Title Id ECMF element name.
	 */
	public static final String REFERENCED_TITLE_ID = "ReferencedTitleId";

	/**
	 * Value for all single-valued fields.
	 */
	public static final String VALUE = "Value";

	/**
	 * Boolean Value for all single-valued fields.
	 */
	public static final String BOOLEANVALUE = "BooleanValue";

	/**
	 * Integer Value for all single-valued fields.
	 */
	public static final String INTEGERVALUE = "IntegerValue";

	/**
	 * Float Value for all single-valued fields.
	 */
	public static final String FLOATVALUE = "FloatValue";

	/**
	 * Date/Time Value for all single-valued fields.
	 */
	public static final String DATETIMEVALUE = "DatetimeValue";

	/**
	 * Time Value for all single-valued fields.
	 */
	public static final String TIMEVALUE = "TimeValue";

	/**
	 * Indices delimiter for array xpaths.
	 */
	public static final String UNPARSABLE_FIELD_INDICES_DELIMITER = ",";

	/**
	 * Asset lineage delimiter for xpaths.
	 */
	public static final String ASSET_LINEAGE_XPATH = "/";

}
