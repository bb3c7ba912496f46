/*
 * A list of device identifiers, each a type/value pair whose @SerializedName keys match the UDID
 * entry keys in JsonRequestConstants. addUDID builds entries, and equality for both the list and
 * its entries compares contents.
 */
package com.w3i.common;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Objects;

public class UDIDs extends ArrayList<UDIDs.UDID>
{
	private static final long serialVersionUID = 1L;

	/**
	 * This is a non-static inner class, so each entry is tied to an enclosing UDIDs instance,
	 * which addUDID supplies.
	 */
	public class UDID
	{
		@SerializedName("Type")     private String type;
		@SerializedName("Value")    private String value;

		public String getType(){return type;}
		public void setType(String type){this.type = type;}
		public String getValue(){return value;}
		public void setValue(String value){this.value = value;}
		
	    @Override
	    public boolean equals(Object o) 
	    {
	    	boolean result = false;
	        if ((o instanceof UDID)) 
	        {
	        	UDID udid = (UDID) o;
	        	// Objects.equals makes null fields compare equal only to null fields.
	        	if(Objects.equals(udid.type, type) && Objects.equals(udid.value, value))
	        	{
	        		result = true;
	        	}
	        }
	        return result;
	    } 
	}

    public void addUDID(String type, String value)
    {
        // Entries with a null value are skipped; a null type is still accepted.
        if (value != null)
        {
        	UDID udid =  new UDID();
            udid.type = type;
            udid.value = value;
            add(udid);
        }
    }


    @Override
    public boolean equals(Object o) 
    {
        boolean result = false;
        if ((o instanceof UDIDs)) 
        {
        	UDIDs cmp = (UDIDs) o;
        	if(cmp.size() == this.size())
        	{
        		for(int i = 0; i < this.size(); i++)
        		{
        			// Entries are compared in index order, so the same pairs in a different order,
        			// such as [A,B] and [B,A], are not equal.
        			if(cmp.get(i).equals(this.get(i)) == false)
        				return result;
        		}
        		result = true;
        	}
        }
        return result;
    } 
}
