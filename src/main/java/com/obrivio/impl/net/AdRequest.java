package com.obrivio.impl.net;

import java.util.Map;

/**
 * A request to the ad server: where it goes and what it sends.
 */
public interface AdRequest {

    String getPath();

    Map<String, String> getParams();
}
