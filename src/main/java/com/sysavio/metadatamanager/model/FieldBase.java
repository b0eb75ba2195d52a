/*
 * Holds one metadata value at an xpath, both as text and as a typed slot chosen by the data type
 * the mapping reader assigns to that xpath, or string when it assigns none. setValue trims the
 * text and parses it into the slot for its type. When parsing fails it keeps the raw text, clears
 * every typed slot and marks the field unparsable, so getValue and getTypedValue return the text
 * instead. setValue and setTypedValue report any change of rendered text to each listener
 * registered on the root asset. The xpath must be set before the value, because its type decides
 * how the value is parsed.
 */
package com.sysavio.metadatamanager.model;

import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.metadatamanager.util.DateParseUtil;
import com.sysavio.metadatamanager.util.DateUtil;
import com.sysavio.metadatamanager.util.TimeCodeUtil;

import java.io.Serializable;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public abstract class FieldBase implements IField, Serializable {
    private static final long serialVersionUID = -4381785510823986771L;
    private static final Logger logger = Logger.getLogger(Field.class);

    /**
     * The same pattern both parses and formats times, so "13:05:09" goes in and comes back out
     * unchanged.
     */
    private static final String TIME_FORMAT = "HH:mm:ss";
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    private static final int INDICES_LIST_INIT_SIZE = 5;

    protected String ttvXPath;
    /**
     * Holds raw or typed-as-text input. Successful integer, float, date, boolean, time and
     * timecode parses set it to null, leaving the typed slot as the only copy.
     */
    private String value;
    private String largeValue;
    private Date dateValue;
    private Long intValue;
    private Float floatValue;
    private Boolean booleanValue;
    private Date timeValue;
    private TimeCodeType tcValue;

    /**
     * One entry is expected per non-attribute step of the xpath, as buildTtvXPathWithIndices reads
     * them.
     */
    private List<Integer> indices;
    // the asset this field belongs to
    protected Asset root;

    protected long id;

    // data type
    protected String dataType;

    // the immediate parent of this field
    protected Asset parentAsset;

    /**
     * False marks text that failed to parse for its data type; that text is then returned as is.
     */
    protected Boolean parsable = true;

    public FieldBase() {
        indices = new ArrayList<Integer>(INDICES_LIST_INIT_SIZE);
    }

    public FieldBase(String ttvXPath, String value) {
        // The xpath goes first so the data type is known before setValue parses the text.
        this();
        setTtvXPath(ttvXPath);
        setValue(value);
    }

    // constructor for the purpose of converting interface field into object
    public FieldBase(IField copyFromField) {
        // This constructor skips this(), so indices stays null until setIndices stores the
        // source's list, which is then shared with the source rather than copied.
        setTtvXPath(copyFromField.getTtvXPath());
        // The source's type overrides the one just derived from the xpath, so setValue below
        // parses with the source's type.
        if (copyFromField.getDataType() != null) {
            this.dataType = copyFromField.getDataType();
        }
        setValue(copyFromField.getValue());
        setIndices(copyFromField.getIndices());

        if (copyFromField.getRoot() != null) {
            setRoot(copyFromField.getRoot());
        }
        if (copyFromField.getParentAsset() != null) {
            setParentAsset(copyFromField.getParentAsset());
        }
    }

    @Override
    public String getTtvXPath() {
        return ttvXPath;
    }

    @Override
    public void setTtvXPath(String ttvXPath) {
        // A null xpath throws NullPointerException here, because the xpath is interned.
        this.ttvXPath = ttvXPath.intern();
        checkAndSetDataType();
        // Only text still held in value is re-parsed under the new type. A value already parsed
        // into a typed slot has value null and is left as is.
        if (this.value != null) {
            this.setValue(getStringValue());
        }
    }

    @Override
    public String getValue() {
        // Each typed branch renders its slot, falls back to raw text when unparsable, and
        // otherwise gives "". A null dataType throws inside the try and ends in the catch, which
        // returns the text.
        try {
            if (dataType.equals("integer")) {
                if (intValue != null)
                    return String.valueOf(intValue);
                else if(!parsable)
                	return getStringValue();
                else
                    return "";
            }

            if (dataType.equals("float")) {
                if (floatValue != null)
                    return String.valueOf(floatValue);
                else if(!parsable)
                	return getStringValue();
                else
                    return "";
            }

            if (dataType.equals("date")) {
                if (dateValue != null) {
                    // A stored date renders like 2020-01-02T03:04:05, with no milliseconds or
                    // zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    return sdf.format(this.dateValue);
                }
                else if(!parsable)
                	return getStringValue();
                else 
                	return "";
            }

            if (dataType.equals("time")) {
                if (timeValue != null) {
                	SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
                    return sdf.format(this.timeValue).toString();
                }
                else if(!parsable)
                	return getStringValue();
                else 
                	return "";
            }

            if (dataType.equals("boolean")) {
                if (booleanValue != null)
                    return String.valueOf(booleanValue);
                else if(!parsable)
                	return getStringValue();
                else 
                	return "";
            }

            if (dataType.equals("timecode")) {
                if (tcValue != null)
                    return tcValue.getValue();
                else if(!parsable)
                	return getStringValue();
                else 
                	return "";
            }

            // String and unknown types return the text, preferring the full long copy.
            return getStringValue();
        } catch (Exception e) {
            logger.debug(e);
            return getStringValue();
        }
    }

    private String getStringValue() {
        // An empty largeValue means the text fit in value.
        if (largeValue != null && !largeValue.isEmpty()) {
            return largeValue;
        } else {
            return value;
        }
    }

    @Override
    public Object getTypedValue() {
        try {
            // Unparsable text is returned as a String whatever the data type, so callers may get a
            // String where they expect a Long or Date.
            if(!parsable) {
            	logger.debug("For xpath: " + ttvXPath + ", dataType: " + dataType + ", value: " + value + " returning unparseable value");
            	return getStringValue();
            }
            else if (dataType.equals("string")) {
                return getStringValue();
            } else if (dataType.equals("integer")) {
                return intValue;
            } else if (dataType.equals("boolean")) {
                return booleanValue;
            } else if (dataType.equals("float")) {
                return floatValue;
            } else if (dataType.equals("time")) {
                return timeValue;
            } else if (dataType.equals("date")) {
                return dateValue;
            } else if (dataType.equals("timecode")) {
                return tcValue;
            } else
                return null;
        } catch (Exception e) {
            logger.debug("For xpath: " + ttvXPath + ", dataType: " + dataType + ", value: " + value + " returning null",
                    e);
            return null;
        }
    }

    @Override
    public void setTypedValue(Object value) {

        // Strings take the parsing path, so "12" on an integer field becomes Long 12.
        if (value instanceof String) {
            setValue((String) value);
            return;
        }

        String originalValue = null;
        // The old text is read only when listeners exist, which saves rendering the value when
        // nobody is told.
        if (root != null && !root.getRegisteredListeners().isEmpty()) {
            originalValue = this.getValue();
        }
        if (this.dataType != null) {
            try {
                if (this.dataType.equals("integer")) {
                    // A null argument passes every cast and clears the slot, after which getValue
                    // returns "" for these types.
                    this.intValue = (Long) value;
                    this.value = null;
                } else if (this.dataType.equals("float")) {
                    this.floatValue = (Float) value;
                    this.value = null;
                } else if (this.dataType.equals("date")) {
                    this.dateValue = (Date) value;
                    this.value = null;
                } else if (this.dataType.equals("boolean")) {
                    this.booleanValue = (Boolean) value;
                } else if (this.dataType.equals("time")) {
                    this.timeValue = (Date) value;
                } else if (this.dataType.equals("timecode")) {
                    this.tcValue = (TimeCodeType) value;
                } else if (value != null) {
                    // Any other type, string among them, keeps the value as text, as setValue does.
                    setStringValue(value instanceof Date ? DateParseUtil.getIsoDateNoMillis((Date) value) : value.toString());
                }
                // A typed value that was accepted replaces any earlier parse failure.
                this.parsable = true;
            } catch (ClassCastException ex) {
                logger.debug(ex);
                // A value of the wrong class, such as a Long on a date field, surfaces as this
                // unchecked exception rather than a ClassCastException.
                throw new RuntimeException(
                        "Data type of value doesn't match field data type. Expected data type: " + this.dataType + "Actual data type: " + value.getClass().getSimpleName());
            }
        } else {
            // Without a data type the value is kept only as text, and dates are written in ISO
            // form without milliseconds.
            if (value instanceof Date) {
                setStringValue(DateParseUtil.getIsoDateNoMillis((Date) value));
            } else if (value instanceof Boolean || value instanceof Long || value instanceof Float
                    || value instanceof String || value instanceof TimeCodeType) {
                setStringValue(value.toString());
            } else
                throw new RuntimeException("Data type of value is of an unsupported type. Data type of value: "
                        + value.getClass().getSimpleName());
        }

        logValue(originalValue);
    }

    @SuppressWarnings("deprecation")
	private void logValue(String originalValue) {
        if (root != null && !root.getRegisteredListeners().isEmpty()) {
            String newValue = this.getValue();

            // values can be null
            if (originalValue == null)
                originalValue = "";
            if (newValue == null)
                newValue = "";

            if (!originalValue.equals(newValue)) {
                for (ChangeListener listener : root.getRegisteredListeners()) {
                    // The parent asset must be set whenever the root has listeners, because its
                    // path is passed to each listener.
                    listener.handleChange(this.getTtvXPath(), this.getParentAsset().getPath(), originalValue, newValue);
                }
            }
        }
    }

    @Override
    public void setValue(String value) {

    	// Trimming makes " 42 " parse as 42 and keeps stored text free of edge whitespace.
    	if(value != null)
    		value = value.trim();
    	
        String originalValue = null;
        if (root != null && !root.getRegisteredListeners().isEmpty()) {
            originalValue = this.getValue();
        }

        try {
            if (this.dataType.equals("integer")) {
                // Null or non-numeric text throws NumberFormatException here and lands in the
                // catch below.
                this.intValue = Long.parseLong(value);
                // For example, "-5" on an xpath the mapping marks non-negative is stored as
                // unparsable text "-5".
                if(isNonNegative() && this.intValue < 0)
                	throw new Exception("Invalid NonNegative");
                this.value = null;
            } else if (this.dataType.equals("float")) {
                this.floatValue = Float.parseFloat(value);
                this.value = null;
            } else if (this.dataType.equals("date")) {
                this.dateValue = DateUtil.convertDate(value);
                this.value = null;
            } else if (this.dataType.equals("boolean")) {
                // Only true or false, in any letter case, is accepted; "yes" or "1" falls to the
                // catch.
                if (TRUE.equalsIgnoreCase(value) || FALSE.equalsIgnoreCase(value)) {
                    this.booleanValue = Boolean.valueOf(value);
                    this.value = null;
                } else
                    throw new RuntimeException("A boolean value must be true or false");
            } else if (this.dataType.equals("time")) {
            	Format formatter = new SimpleDateFormat(TIME_FORMAT);
                // Text that does not match HH:mm:ss makes parseObject throw, which the catch
                // handles.
                timeValue = (Date) formatter.parseObject(value);
                this.value = null;
            } else if (this.dataType.equals("timecode")) {
                // The format check runs before the TimeCodeType is built, so bad text never
                // reaches its constructor.
                if (!isTimeCodeValid(value))
                    throw new Exception("Invalid TimeCode format");

                this.tcValue = new TimeCodeType(value);
                this.value = null;
            } else
                setStringValue(value);
            this.parsable = true; 
        } catch (Exception e) {
            // Every typed slot is cleared so that getValue and getTypedValue read the raw text,
            // not a stale earlier parse.
            logger.debug("There was an error converting the value into the specified datatype. Defaulting to Error", e);
            setStringValue(value);
            this.intValue = null;
            this.floatValue = null;
            this.dateValue = null;
            this.booleanValue = null;
            this.timeValue = null;
            this.tcValue = null;
            this.parsable  = false;
        }

        logValue(originalValue);
    }

    public boolean isTimeCodeValid(String value) {
        return TimeCodeUtil.getInstance().isTimeCode(value);
    }

    // values longer than 2000 characters keep a truncated copy in value and the full text in largeValue
    private void setStringValue(String str) {
        // For example, 2500 characters keep all 2500 in largeValue and the first 2000 in value.
        if (str != null && str.length() > 2000) {
            this.largeValue = str.intern();
            this.value = str.substring(0, 2000).intern();
        } else {
            // Resetting largeValue to "" stops an earlier long text from masking the new short one
            // in getStringValue.
            this.largeValue = "";
            this.value = str == null ? str : str.intern();
        }
    }

    @Override
    public List<Integer> getIndices() {
        return indices;
    }

    @Override
    public void setIndices(List<Integer> indices) {
        // The list is stored as given, so later changes by the caller show up in this field.
        this.indices = indices;
    }

    @Override
    public Asset getRoot() {
        return root;
    }

    @Override
    public void setRoot(Asset root) {
        this.root = root;
    }

    @Override
    public String getStoredIndices() {
        // Indices [1, 3] become "#1#3", and an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (Integer index : indices) {
            sb.append("#");
            try {
                sb.append(index);
            } catch (Exception e) {
                logger.debug(e);
            }
        }
        return sb.toString();
    }

    private void setStoredIndices(String indices) {

        // "#1#3" splits into "", "1", "3". The leading empty piece is skipped, and the parsed
        // numbers are appended to the current list rather than replacing it.
        String[] split = indices.split("#");
        boolean first = true;

        for (String index : split) {
            if (first) {
                first = false;
                continue;
            }

            try {
                this.indices.add(Integer.parseInt(index));
            } catch (Exception e) {
                logger.debug(e);
                // A non-numeric piece keeps its place as a null entry, so later positions still
                // line up with the xpath steps.
                this.indices.add(null);
            }
        }
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getDataType() {
        return dataType;
    }

    @Deprecated
    public void setDataType(String dataType) {
        this.dataType = dataType;
        // A type the mapping gives for the xpath overrides the one just set.
        checkAndSetDataType();
    }

    protected void checkAndSetDataType() {

        // Without an xpath the data type is left as it is, possibly null.
        if (ttvXPath == null || ttvXPath.isEmpty())
            return;

        // try checking data type of ttvxpath.
        String type = DataTypeMappingReader.getInstance().determineDataType(ttvXPath);
        // The mapping type always wins; string is only a fallback for a field that has no type
        // yet.
        if (type != null && !type.isEmpty()) {
            this.dataType = type;
        } else if (this.dataType == null || this.dataType.isEmpty()) {
            this.dataType = "string";
        }
    }

    protected boolean isNonNegative() {
    	boolean isNonNegative = false;
        // Without an xpath no non-negative rule applies.
        if (ttvXPath != null && !ttvXPath.isEmpty())
        	isNonNegative = DataTypeMappingReader.getInstance().isNonNegative(ttvXPath);
        return isNonNegative;
    }
    
    @Override
    public Asset getParentAsset() {
        return parentAsset;
    }

    @Override
    public void setParentAsset(Asset parentAsset) {
        this.parentAsset = parentAsset;
    }

    @Override
    public String toString() {
        return "[" + id + "] " + this.getTtvXPath() + ", " + this.getValue() + " " + this.getStoredIndices();
    }

    private String getLargeValue() {
        return largeValue;
    }

    private void setLargeValue(String largeValue) {
        this.largeValue = largeValue;
    }

    @Override
    public Boolean getParsable() {
        return parsable;
    }

    public void setParsable(Boolean parsable) {
        this.parsable = parsable;
    }

    public String getTtvXPathWithIndices() {
        return buildTtvXPathWithIndices(this.ttvXPath, this.indices);
    }

    public static String buildTtvXPathWithIndices(String xpath, List<Integer> indices) {
    	// For example, "/A/B/@c" with [1, 2] gives "A[1]/B[2]/@c". The leading slash is dropped,
    	// attribute steps take no index, and a list shorter than the count of non-attribute steps
    	// throws IndexOutOfBoundsException.
    	StringTokenizer strTok = new StringTokenizer(xpath, "/");
    	String str = "";
        int i = 0;
        while (strTok.hasMoreTokens()) {
        	String token = strTok.nextToken();
        	// The slash test uses the count of indexed steps, so no slash is written before any
        	// step until a non-attribute step has been added.
        	if(i > 0)
    			str+="/";

    		if(!token.startsWith("@")) {
        		token += "[" + indices.get(i) + "]";
    			i++;
    		}
    		
    		str+=token;
    	}
        
        return str;
    }

    @Override
    public boolean equals(Object obj) {
        // Only objects whose direct superclass is FieldBase can be equal.
        if (obj == null || !obj.getClass().getSuperclass().equals(FieldBase.class))
            return false;
        FieldBase f = (FieldBase) obj;

        // When both sides have a positive id, the id alone decides. Otherwise data type, xpath,
        // rendered text and indices must all match.
        if(f.id > 0 && this.id > 0)
        	return f.id == this.id;
        else    	
        	return Objects.equals(f.dataType, this.dataType) && Objects.equals(f.getTtvXPath(), this.getTtvXPath()) && Objects.equals(f.getValue(), this.getValue()) && indicesEqual(f.getIndices());
    }

    /**
     * Equal fields share their xpath, whether they match by id or by content.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(getTtvXPath());
    }

    private boolean indicesEqual(List<Integer> indicesToCompare) {
        // Differing lengths fail before any element is compared.
        if (indicesToCompare.size() != this.indices.size())
            return false;

        for (int i = 0; i < this.indices.size(); i++) {
            if (!indicesToCompare.get(i).equals(this.indices.get(i)))
                return false;
        }
        return true;
    }

    /***
     * Copies the values, indices, id, data type and parse state of this field
     * into the given clone. Root and parent asset are not copied.
     * 
     * @param clone
     */
    protected void fillInClone(FieldBase clone) {
        clone.ttvXPath = this.ttvXPath.intern();

        clone.value = this.value;
        clone.largeValue = this.largeValue;
        clone.dateValue = this.dateValue;
        clone.intValue = this.intValue;
        clone.floatValue = this.floatValue;
        clone.booleanValue = this.booleanValue;
        clone.timeValue = this.timeValue;
        clone.tcValue = this.tcValue;

        // A new list keeps the clone's indices independent of this field's.
        clone.indices = new ArrayList<Integer>(this.indices.size());
        for (Integer i : this.indices)
            clone.indices.add(i);

        clone.id = this.id;
        clone.dataType = this.dataType;
        clone.parsable = this.parsable;
    }

}
