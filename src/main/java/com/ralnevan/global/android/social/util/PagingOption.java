package com.ralnevan.global.android.social.util;

import com.ralnevan.annotations.proguard.PublicAPI;

/** A page of a list: how many entries, starting at which offset. */
@PublicAPI
public class PagingOption {
  private final int count;
  private final int offset;

  public PagingOption(int count, int offset) {
    this.count = count;
    this.offset = offset;
  }

  public int getCount() {
    return count;
  }

  public int getOffset() {
    return offset;
  }
}
