package com.ralnevan.ww.android.network.util;

/** A request body kept in FailedRequestStore after its send failed, with its row id there. */
public final class FailedRequest {
  private final long id;
  private final String content;

  FailedRequest(long id, String content) {
    this.id = id;
    this.content = content;
  }

  public long getId() {
    return id;
  }

  public String getContent() {
    return content;
  }
}
