package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.tunnel.TunnelEnvelope;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a billing item purchase request on the Android
 * platform.
 */
public class BillingItem implements TunnelTransmittable, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private ItemData mItem;
    /**
     * Purchases default to a single unit. setFromJson also falls back to 1 when "quantity" is
     * absent.
     */
    private int mQuantity = 1;

    /**
     * Returns the item for this billing item request
     * 
     * @return ItemData object representing this bill item's data
     */
    public ItemData getItem() {
        return mItem;
    }

    /**
     * Sets the data for this billing item request
     * 
     * @param item ItemData object representing this bill item's data
     */
    public void setItem(ItemData item) {
        this.mItem = item;
    }

    /**
     * Returns the quantity to purchase.
     * 
     * @return int default 1.
     */
    public int getQuantity() {
        return mQuantity;
    }

    /**
     * Sets the quantity to purchase.
     * 
     * @param quantity int default 1.
     */
    public void setQuantity(int quantity) {
        this.mQuantity = quantity;
    }

    /**
     * Return an instance of BillingItem object from JSON supplied
     * 
     * @param jsonObject JSON
     * @return BillingItem object
     * @throws JSONException
     */
    public static BillingItem createFromJson(JSONObject jsonObject) throws JSONException {
        BillingItem item = new BillingItem();
        item.setFromJson(jsonObject);

        return item;
    }

    /**
     * "item" is required and throws if missing. "quantity" is optional.
     */
    public void setFromJson(JSONObject jsonObject) throws JSONException {
        this.setItem(ItemData.createFromJson(jsonObject.getJSONObject("item")));
        this.setQuantity(jsonObject.optInt("quantity", 1));
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Requires a non-null item. A JSONException is only printed, so the returned object
            // may lack keys.
            jsonObject.put("item", this.getItem().toJsonObject());
            jsonObject.put("quantity", this.getQuantity());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Clone a new instance of the current BillingItem object
     * 
     * @return BillingItem object
     */
    @Override
    public Object clone() {
        // Object.clone copies fields shallowly, so the clone shares the same ItemData instance
        // with this object. Returns null if cloning fails.
        Object obj = null;
        try {
            obj = super.clone();
        } catch (Exception e) {
        }
        return obj;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralnevan.global.android.data.TunnelTransmittable#updateWithJsonObjectFromTunnel(org.json
     * .JSONObject)
     */
    @Override
    public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
        try {
            // The tunnel interface declares no checked exception, so a parse failure is rethrown
            // unchecked.
            setFromJson(jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ralnevan.global.android.data.TunnelTransmittable#toJsonStringForTunnel
     * ()
     */
    @Override
    public String toJsonStringForTunnel() {
        // The envelope is tagged "BillingItem" so the receiving side can identify the payload
        // type.
        return TunnelEnvelope.wrap("BillingItem", toJsonObject());
    }

}
