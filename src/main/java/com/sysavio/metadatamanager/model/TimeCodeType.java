package com.sysavio.metadatamanager.model;

import com.sysavio.metadatamanager.util.TimeCodeUtil;

/**
 * Holds a time code value and uses TimeCodeUtil to interpret it
 * (SMPTE, NPT, begin of stream, end of stream, conversion to seconds).
 */

public class TimeCodeType {
    /**
     * Package-private with no setter. All checks and conversions read this string.
     */
    String value;
    
    public TimeCodeType(String value)
    {
        this.value = value;
    }
    
    public TimeCodeType(TimeCodeType tc)
    {
    	// Strings are immutable, so sharing the value with the source is enough.
    	value = tc.getValue();
    }
   
    
    /**
     * @return string representation of the time reference
     */
    public String getValue()
    {
        return value;
    }
    
    
    public float getFloatValue() {
    	// Conversion to seconds is left entirely to TimeCodeUtil.
    	return TimeCodeUtil.getInstance().toSeconds(value);
    }
    
    
    public float getFloatValue(int frameRate) {
    	// Same as above but with an explicit frame rate passed to TimeCodeUtil.
    	return TimeCodeUtil.getInstance().toSeconds(value, frameRate);
    }
    

    /**
     * @return true if SMPTE compliant
     */
    public boolean isSMTPE()
    {
        return TimeCodeUtil.getInstance().isSMPTE(value);
    }
    
    
    /**
     * @return true if BOS (begin of stream)
     */
    public boolean isBOS()
    {
    	return TimeCodeUtil.getInstance().isBOS(value);
    }
    
    
    /**
     * @return true if EOS (end of stream)
     */
    public boolean isEOS()
    {
    	return TimeCodeUtil.getInstance().isEOS(value);
    }
   
    
    /**
     * @return true if NPT
     */
    public boolean isNTP()
    {
        return TimeCodeUtil.getInstance().isNPT(value);
    }
    
    
    public String toString()
    {
      return value;
    }

 

}
