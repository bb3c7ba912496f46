package com.ralnevan.global.android.social.util;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public class PageOptionsEntry{
    private HashMap<String, Object> values = new HashMap<String, Object>();

    private JSONObject value = null;

    public PageOptionsEntry(){}
    /**
     * Copies each top-level key of opts into the values map and keeps opts itself as the value. A
     * null opts leaves the map empty and getValue returning null.
     */
    public PageOptionsEntry(JSONObject opts) throws JSONException {
        value = opts;
        if(opts != null){
            Iterator<String> iter = opts.keys();
            while(iter.hasNext()){
                String key = iter.next();
                this.getValues().put(key, opts.get(key));
            }
        }
    }

   /***
    * Returns key-value pairs of PageOptionsEntry.
    * 
    * @return HashMap key-value pairs of PageOptionsEntry
    */
    public HashMap<String, Object> getValues(){
        // The same map instance is returned, so changes made through it change this entry.
        // getValue is not updated by them.
        return values;
    }

    
    /***
    * Sets key-value pairs of PageOptionsEntry.
    * 
    * @param pairs HashMap of key-value pairs
    */
    public void setValues(HashMap<String, Object> pairs){
        // Replaces the map only, so afterwards getValues and getValue can describe different
        // contents.
        values = pairs;
    }
    
    /***
    * Returns Json object of PageOption Entry.
    * 
    * @return JSONObject the value as JSONobject
    */
    public JSONObject getValue(){
        return value;
    }
}
