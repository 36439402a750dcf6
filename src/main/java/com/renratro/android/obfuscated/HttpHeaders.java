package com.renratro.android.obfuscated;

import java.util.Collections;
import java.util.Map;

/**
 * Supplies additional headers for a request.
 */
public interface HttpHeaders {

  /**
   * @return Headers to add to a request
   */
  Map<String, String> getHeaders();

  @Deprecated
  final HttpHeaders EMPTY_HEADERS = new HttpHeaders() {
    @Override
    public Map<String, String> getHeaders() {
      return Collections.emptyMap();
    }
  };

  /**
   * Built from an empty LazyHeaders builder. EMPTY_HEADERS always returns an empty map.
   */
  final HttpHeaders DEFAULT_HEADERS = new LazyHeaders.Builder()
      .build();
}
