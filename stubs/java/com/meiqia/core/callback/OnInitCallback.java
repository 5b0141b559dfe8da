// Stand-in for the Meiqia customer-service SDK's OnInitCallback. Nothing external.
package com.meiqia.core.callback;

public interface OnInitCallback {
    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
