/*
 * Carries one user's profile: uid and id, display name, about-me text, thumbnail URL and age.
 */
package jp.obdelor.webqroom.sdk;

/**
 * Holder filled through setters; age stays 0 and the strings stay null until set.
 */
public class ShareParams
{
  private String aboutMe;
  /**
   * Age is a plain int, so an unset age reads the same as an age of zero.
   */
  private int age;
  private String displayName;
  private String id;
  private String thumbnailUrl;
  private String uid;

  public void setAboutMe(String aboutMe)
  {
    this.aboutMe = aboutMe;
  }

  public void setAge(int age) {
    this.age = age;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setThumbnailUrl(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }
}
