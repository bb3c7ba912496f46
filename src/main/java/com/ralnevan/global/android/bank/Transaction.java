/*
 * Holds one bank transaction (id, items, comment, state and two timestamp strings) and converts it
 * to and from JSON and the tunnel envelope. State travels as a lowercase word mapped by
 * StateFromString and StringForState. setFromJson, toJsonObject and the tunnel methods all go
 * through these mappings.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.tunnel.TunnelEnvelope;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The transaction object represents the item(s) being purchased
 */
@PublicAPI
public class Transaction implements TunnelTransmittable, Cloneable {
  /**
   * STATE_SAME has no text form: StringForState gives it "" and no string parses back to it.
   */
  @PublicAPI
  public enum TransactionState {
    STATE_NEW,        ///< This represents the state "new"
    STATE_AUTHORIZED, ///< This represents the state "authorized"
    STATE_CANCELED,   ///< This represents the state "canceled"
    STATE_OPEN,       ///< This represents the state "open"
    STATE_CLOSED,     ///< This represents the state "closed"
    STATE_SAME,       ///< This represents the state "same"
    STATE_INVALID     ///< This represents the state "invalid"
  }

  String transactionId = "";
  /**
   * Null until setItems or setFromJson runs; setFromJson always stores a list, possibly empty.
   */
  List<BillingItem> items;
  String comment = "";
  /**
   * Starts as STATE_INVALID, which is also what any unrecognised state string parses to.
   */
  TransactionState state = TransactionState.STATE_INVALID;
  String published = "";
  String updated = "";

  /**
   * Get the transaction's ID
   */
  public String getId() {
    return transactionId;
  }

  /**
   * getId, getTransactionId and getUid, and their setters, all share transactionId.
   */
  public String getTransactionId() {
    return transactionId;
  }

  public String getUid() {
    return transactionId;
  }

  /**
   * Set the transaction's ID
   */
  public void setId(String transactionId) {
    this.transactionId = transactionId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public void setUid(String uid) {
    this.transactionId = uid;
  }

  /**
   * Get the list of items in the transaction
   */
  public List<BillingItem> getItems() {
    return items;
  }

  public void setItems(List<BillingItem> items) {
    this.items = items;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public String getStateString() {
    return StringForState(state);
  }

  public TransactionState getState() {
    return state;
  }

  public TransactionState getStateEnum() {
    return state;
  }

  public void setState(TransactionState state) {
    this.state = state;
  }

  public String getPublished() {
    return published;
  }

  public void setPublished(String published) {
    this.published = published;
  }

  /**
   * getUpdate and setUpdate are aliases for getUpdated and setUpdated on the same field.
   */
  public String getUpdate() {
    return updated;
  }

  public void setUpdate(String update) {
    this.updated = update;
  }

  public String getUpdated() {
    return updated;
  }

  public void setUpdated(String updated) {
    this.updated = updated;
  }

  public static Transaction createFromJson(JSONObject jsonObject) throws JSONException {
    Transaction transaction = new Transaction();
    transaction.setFromJson(jsonObject);
    return transaction;
  }

  /**
   * Matching is exact and case-sensitive, so "Open" or "same" gives STATE_INVALID; a null argument
   * throws NullPointerException.
   */
  public static TransactionState StateFromString(String state) {
    TransactionState newState = TransactionState.STATE_INVALID;

    if (state.equals("authorized")) {
      newState = TransactionState.STATE_AUTHORIZED;
    } else if (state.equals("canceled")) {
      newState = TransactionState.STATE_CANCELED;
    } else if (state.equals("closed")) {
      newState = TransactionState.STATE_CLOSED;
    } else if (state.equals("new")) {
      newState = TransactionState.STATE_NEW;
    } else if (state.equals("open")) {
      newState = TransactionState.STATE_OPEN;
    }

    return newState;
  }

  public static String StringForState(TransactionState state) {
    String newState = "";

    // A null state throws NullPointerException at the switch. Example: STATE_INVALID gives "", and
    // StateFromString("") gives STATE_INVALID again, so that round trip holds.
    switch (state) {
      case STATE_AUTHORIZED:
        newState = "authorized";
        break;
      case STATE_CANCELED:
        newState = "canceled";
        break;
      case STATE_CLOSED:
        newState = "closed";
        break;
      case STATE_NEW:
        newState = "new";
        break;
      case STATE_OPEN:
        newState = "open";
        break;
      case STATE_INVALID:
        newState = "";
        break;
    }
    return newState;
  }

  public void setFromJson(JSONObject jsonObject) throws JSONException {
    // id and comment are optional, but state, published and updated are required. If one is
    // missing, getString throws JSONException before the items are read, and the fields already
    // set keep their new values.
    setId(jsonObject.optString("id", ""));
    setComment(jsonObject.optString("comment", ""));

    setState(StateFromString(jsonObject.getString("state")));
    setPublished(jsonObject.getString("published"));
    setUpdated(jsonObject.getString("updated"));

    // parse items
    List<BillingItem> items = new ArrayList<BillingItem>();
    // A missing "items" array yields an empty list, not null.
    JSONArray itemsArray = jsonObject.optJSONArray("items");
    if (itemsArray != null) {
      for (int i=0; i< itemsArray.length(); i++) {
        items.add(BillingItem.createFromJson(itemsArray.optJSONObject(i)));
      }
    }
    setItems(items);
  }

  public JSONObject toJsonObject() {
    JSONObject jsonObject = new JSONObject();
    try {
      // An empty or null id is left out of the JSON, which matches setFromJson's default of "".
      if (this.getId() != null && this.getId().length() != 0) {
        jsonObject.put("id", this.getId());
      }
      jsonObject.put("comment", this.getComment());
      jsonObject.put("state", this.getStateString());
      jsonObject.put("published", this.getPublished());
      jsonObject.put("updated", this.getUpdated());

      // items
      JSONArray itemsJsonArray = new JSONArray();
      // Null items are written as an empty array. A JSONException is printed and the partly filled
      // object is still returned.
      if(this.items != null) {
        for (BillingItem item : this.items) {
          itemsJsonArray.put(item.toJsonObject());
        }
      }
      jsonObject.put("items", itemsJsonArray);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  public Object clone() {
    Object clonedTransaction = null;

    try {
      // super.clone is shallow: the copy shares the same items list and BillingItem objects. Any
      // failure returns null instead of throwing.
      clonedTransaction = super.clone();
    }
    catch (Exception e) {
      return null;
    }
    return clonedTransaction;
  }

  @Override
  public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
    try {
      // Checked JSON errors from the tunnel are rethrown as unchecked RuntimeExceptions.
      setFromJson(jsonObject);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public String toJsonStringForTunnel(){
    return TunnelEnvelope.wrap("Tranaction", toJsonObject());
  }


}
