/*
 * Callbacks that startRecognizeTask invokes on the main thread.
 */
package com.pelrofen.businesscertificatesdk;

public interface IRecogStatusListener {

    void onRecognizeStarted();

    void onRecognizeSuccess(CardInfo cardInfo);

    void onRecognizeError(int resultCode);
}
