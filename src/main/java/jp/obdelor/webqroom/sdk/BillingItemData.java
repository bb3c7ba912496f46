package jp.obdelor.webqroom.sdk;

/**
 * One line of a debit transaction: an item and its quantity, filled through setters.
 */
public class BillingItemData {
  private ItemInfo item;
  private int quantity;

  public void setItem(ItemInfo item) {
    this.item = item;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }
}
