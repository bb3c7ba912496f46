package jp.obdelor.webqroom.sdk;

/**
 * Holder filled through setters; code stays 0 and the strings stay null until set.
 */
public class ShareParams
{
  private String title;
  private int code;
  private String message;
  private String link;
  private String imageUrl;
  private String caption;

  public void setTitle(String title)
  {
    this.title = title;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setCaption(String caption) {
    this.caption = caption;
  }
}
