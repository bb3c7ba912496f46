/*
 * Holds one debit item's id, name, integer price, description and image URL, each set through its
 * own setter; the class has setters only and never reads the fields back.
 */
package jp.obdelor.webqroom.sdk;

/**
 * An item of a debit transaction, filled through setters.
 */
public class ItemInfo {
  private String id;
  private String name;
  private int price;
  private String description;
  private String imageUrl;

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }
}
