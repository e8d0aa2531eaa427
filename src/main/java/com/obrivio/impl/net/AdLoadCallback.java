/*
 * Two-outcome callback: success with a response string, or failure without detail.
 */
package com.obrivio.impl.net;

public interface AdLoadCallback {

    void onSuccess(String res);

    void onFailure();

}
