package com.valrivik.zaandk.Interfaces;

public interface VidSrcInterface {
    void onError();
    void onFound();
}
