/*
 * Checks that User, Transaction and Score parse server-style JSON, and that a User survives a trip
 * through a Parcel. Also checks what JSONBuilder writes for a GameEvent and for a @JsonModel class
 * with a private String and a public double array.
 */
package com.ralnevan.global.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.ralnevan.android.analytics.GameEvent;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.data.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data models as the server's JSON fills them, and an analytics event as JSONBuilder writes it. */
@RunWith(RobolectricTestRunner.class)
public class DataModelsTest {
  @Test
  public void modelsParseServerJson() throws Exception {
    User user = User.createFromJson(new JSONObject(
        "{\"id\":\"7\",\"displayName\":\"Ann\",\"hasApp\":true,\"age\":30}"));
    assertEquals("7", user.getId());
    assertEquals("Ann", user.getDisplayName());
    assertEquals(true, user.getHasApp());
    assertEquals(30, user.getAge());
    Parcel parcel = Parcel.obtain();
    user.writeToParcel(parcel, 0);
    // Rewinds the parcel before reading it back; otherwise createFromParcel would start reading at
    // the end of the written data.
    parcel.setDataPosition(0);
    assertTrue(User.CREATOR.createFromParcel(parcel).toString().contains("\"displayName\":\"Ann\""));

    Transaction txn = Transaction.createFromJson(new JSONObject(
        "{\"id\":\"t1\",\"state\":\"open\",\"published\":\"p\",\"updated\":\"u\","
        + "\"items\":[{\"item\":{\"id\":\"sword\",\"price\":120},\"quantity\":2}]}"));
    assertEquals("t1", txn.getId());
    // The state string "open" maps to STATE_OPEN.
    assertEquals(Transaction.TransactionState.STATE_OPEN, txn.getState());
    assertEquals("sword", txn.getItems().get(0).getItem().getId());
    assertEquals(120, txn.getItems().get(0).getItem().getPrice());
    assertEquals(2, txn.getItems().get(0).getQuantity());

    Score score = new Score(new JSONObject("{\"uid\":\"s\",\"userId\":\"7\",\"value\":12.5,\"rank\":3}"));
    assertEquals("7", score.getUserId());
    // Delta 0 works because 12.5 is exact as a double.
    assertEquals(12.5, score.getScoreValue(), 0);
    assertEquals(3, score.getRank());
  }

  @Test
  public void jsonBuilderWritesAnnotatedEventMembers() throws Exception {
    JSONObject payload = new JSONObject("{\"level\":4}");
    // The event's id, class and source type come out under the short keys evid, evcl and srcty,
    // and its payload under evpl.
    JSONObject json = new JSONBuilder().toJSONObject(new GameEvent("boss", payload, null));
    assertEquals("boss", json.getString("evid"));
    assertEquals("GAME", json.getString("evcl"));
    assertEquals("GC", json.getString("srcty"));
    assertEquals(4, json.getJSONObject("evpl").getInt("level"));
    // evpl holds only what the payload had; no plst key is added.
    assertFalse(json.getJSONObject("evpl").has("plst"));
  }

  @JsonModel
  static class Sample {
    @JsonField(name = "name")
    private String name = "boss";

    @JsonField(name = "odds")
    public final double[] odds = {0.5, 2};

    /**
     * describe has no annotation and takes an argument, so the builder has to leave it alone while
     * reading the two annotated fields.
     */
    public String describe(String prefix) {
      return prefix + name;
    }
  }

  @Test
  public void jsonBuilderWritesPrivateAndPrimitiveArrayFieldsAndCallsOnlyAnnotatedMethods() throws Exception {
    JSONObject json = new JSONBuilder().toJSONObject(new Sample());
    assertEquals("boss", json.getString("name"));
    // The primitive double[] comes out as a JSON array, where index 1 holds 2.
    assertEquals(2, json.getJSONArray("odds").getDouble(1), 0);
  }
}
