package com.ralnevan.global.android.social.util;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public class PageOptionsResult{
    private int total;
    private int start;
    private int count;
    private List<PageOptionsEntry> entries;
    private JSONArray entry;

    public PageOptionsResult(){
        setCount(0);
        setTotal(0);
        setEntry(null);
        setStart(0);
        setEntries(null);
    }

    /**
     * Each getInt and getJSONArray throws JSONException when its key is missing or has the wrong
     * type. Every element of "entry" must be a JSON object.
     */
    public PageOptionsResult(JSONObject obj) throws JSONException {
        List<PageOptionsEntry> entries = new ArrayList<PageOptionsEntry>();
        setCount(obj.getInt("itemsPerPage"));
        setTotal(obj.getInt("totalResults"));

        // The loop below reads the entry field, so this must be set first.
        setEntry(obj.getJSONArray("entry"));

        for(int i = 0; i < entry.length(); i++){
            JSONObject values = entry.getJSONObject(i);
            entries.add(new PageOptionsEntry(values));
        }

        setEntries(entries);

        setStart(obj.getInt("startIndex"));
    }
    
    /**
     * Treats the list as one complete page that starts at 1. For three entries, count and total
     * are both 3. The entry array is filled from each entry's getValue, which is null for entries
     * made with the no-arg constructor.
     */
    public PageOptionsResult(List<PageOptionsEntry> list) {
        setCount(list.size());
        setTotal(list.size());
        setStart(1);
        setEntries(list);
        
        entry = new JSONArray();
        for(PageOptionsEntry pageEntry: list) {
            this.entry.put(pageEntry.getValue());
        }
    }
    
    /** 
     * Returns list of Page Options Entry result.
     * 
     * @return list of PageOptionsEntry result. 
     */
    public List<PageOptionsEntry> getEntries(){
        return entries;
    }
    
    
    /**
     * Sets list of Page Options Entry result.
     * 
     * @param en list of  entries
     */
    public void setEntries(List<PageOptionsEntry> en){
        entries = en;
    }
    
    /**
     * Returns total number of Page Options Result
     * 
     * @return total number of Page Options Result
     */
    public int getTotal(){
        return total;
    }

    /**
     * Sets total number of Page Options Result
     * @param t number of result
     */
    public void setTotal(int t){
        total = t;
    }
    
    /**
     * Returns start index of Page Options Result
     * 
     * @return start index of Page Options Result
     */
    public int getStart(){
        return start;
    }
    
    /**
     * Sets start index of Page Options Result
     * 
     * @param st start index of Page Options Result
     */
    public void setStart(int st){
        start = st;
    }
    
    /**
     * Returns count of Page Options Result
     * @return count PageOptionResult
     */
    public int getCount(){
        return count;
    }
    
    public void setCount(int c){
        count = c;
    }
    
    @Override
    public String toString(){
        JSONObject obj = new JSONObject();
        JSONArray items = new JSONArray();

        // Output is built from each entry's values map rather than the entry array, so it reflects
        // any setValues calls.
        if(this.getEntries() != null){
             for(PageOptionsEntry entry : this.getEntries()){
                 JSONObject item = new JSONObject();
                 HashMap<String, Object> values = entry.getValues();
                 for(String key : values.keySet()){
                     try {
                        // A pair that JSONObject rejects is left out of the item, and the rest of
                        // the item is still written.
                        item.put(key, values.get(key));
                    } catch (JSONException e) {
                         e.printStackTrace();
                    }
                }
                items.put(item);
            }
        }
        obj = new JSONObject();
        try {
            // Numbers are written as strings, so a total of 5 becomes "5". The JSON constructor
            // can still read them back, because getInt accepts numeric strings.
            obj.put("totalResults", "" + this.getTotal());
            obj.put("itemsPerPage", "" + this.getCount());
            obj.put("entry", items);
            obj.put("startIndex", "" + this.getStart());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
    
    /**
     * Returns entry as JSONArray
     * 
     * @return entry as JSONArray
     */
    
    public JSONArray getEntry(){
        return entry;
    }
    
    /**
     * Sets entry of result as JSONArray
     * 
     * @param val entry as JSONArray
     */
    public void setEntry(JSONArray val){
        entry = val;
    }
}
