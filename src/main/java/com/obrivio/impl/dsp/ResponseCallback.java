/*
 * Single-method callback that receives a response as raw string.
 */
package com.obrivio.impl.dsp;

public interface ResponseCallback {

    void onResponse(String res);
}
