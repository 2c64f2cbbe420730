/*
 * Runs certificate recognition on a background AsyncTask and turns the native ResultCard into a
 * CardInfo for an IRecogStatusListener. Both public recognizeCard overloads wrap their input in a
 * CardRecognizer, so startRecognizeTask has a single path for byte data and JPEG paths. The task
 * calls onRecognizeStarted, runs the native recognizer off the main thread, then checks the card
 * type and lines. It reports either the filled CardInfo or a negative ISBaseSDK error code.
 * initNative and destroyNative bind the inherited init and release logic to the
 * BusinessCertificate native library.
 */
package com.pelrofen.businesscertificatesdk;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelrofen.nativelib.BusinessCertificate;

import java.io.FileDescriptor;

public class BusinessCertificateSDK extends ISBaseSDK {

    /**
     * ISBaseSDK.initRecognizer calls this with a descriptor plus the offset and length of the raw
     * resource inside it. The returned code becomes the init result only when the app key has 26
     * or more characters.
     */
    @Override
    final int initNative(final Context ctx, final FileDescriptor fd, final long offset, final long length, final String appKey) {
        return BusinessCertificate.initByFD(ctx, fd, offset, length, appKey);
    }

    @Override
    final void destroyNative() {
        BusinessCertificate.destroy();
    }

    /**
     * Recognizes an in-memory image. type is the requested card type: it is passed to the native
     * call and later compared with the type the native code reports.
     */
    public void recognizeCard(final byte[] data, final IRecogStatusListener listener, final int type) {
        startRecognizeTask(new ByteArrayRecognizer(data, type), listener, type);
    }

    /**
     * Works like the byte-array overload, except that the native library reads the image from a
     * JPEG file path.
     */
    public void recognizeCard(final String jpgFilePath, final IRecogStatusListener listener, final int type) {
        startRecognizeTask(new JpgPathRecognizer(jpgFilePath, type), listener, type);
    }

    /**
     * A null listener returns before any task is created, so no recognition runs and nothing is
     * reported. Each call creates and executes a new AsyncTask, so every call gets its own
     * ResultCard and CardInfo.
     */
    private void startRecognizeTask(final CardRecognizer recognizer, final IRecogStatusListener listener, final int type) {
        if (listener == null) {
            return;
        }
        new AsyncTask<Void, Void, Integer>() {
            private BusinessCertificate.ResultCard resultCard;
            // Filled only in doInBackground and read only in onPostExecute. AsyncTask runs these
            // in that order, so the listener receives the completed object.
            private CardInfo cardInfo = new CardInfo();

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before doInBackground starts.
                listener.onRecognizeStarted();
            }

            @Override
            protected void onPostExecute(Integer result) {
                // A non-negative result can only come from the success path, which returns the
                // native code. Every failure is mapped to a negative ERROR_ constant, so the sign
                // alone selects the callback.
                if (result >= 0) {
                    listener.onRecognizeSuccess(cardInfo);
                } else {
                    listener.onRecognizeError(result);
                }
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // A fresh ResultCard for each run, for the native code to fill.
                resultCard = new BusinessCertificate.ResultCard();
                long begin = System.currentTimeMillis();
                final int ret = recognizer.recognize(resultCard);
                System.out.println("recognizeCard ret=" + ret);
                long end = System.currentTimeMillis();
                Log.e("BusinessCertificateSDK", "recognize " + (end - begin) + "ms");
                // A non-negative native code means recognition ran; the card type and line text
                // are still checked before reporting success.
                if (ret >= 0) {
                    // The reported type must equal the requested one, and the switch below also
                    // rejects any type outside the three listed. Either failure returns
                    // ERROR_UNSUPPORT_CARD.
                    boolean checkCardType = (resultCard.cardType == type);
                    if (checkCardType) {
                        switch (type) {// only these card types are supported
                            case BusinessCertificate.CARD_BIZ_LICENSE:
                            case BusinessCertificate.CARD_TAX_CERTIFICATE:
                            case BusinessCertificate.CARD_ORGANIZATION_CERTIFICATE:
                                break;
                            default:
                                checkCardType = false;
                        }
                    }
                    if (checkCardType) {
                        // A zero or negative line count is treated as unrecognizable even though
                        // the native call succeeded.
                        if (resultCard.iLineNum <= 0) {
                            return ERROR_NOT_RECOGNIZABLE;
                        }
                        int emptyTextCount = 0;
                        // Reads items[0] through items[iLineNum-1], so the native result must
                        // provide at least iLineNum items. Line types with no case are skipped,
                        // and if two lines share a type, the later line's text replaces the
                        // earlier one.
                        for (int j = 0; j < resultCard.iLineNum; j++) {
                            final int lineType = resultCard.items[j].pLineType;
                            final String s = resultCard.items[j].pLineText;
                            // Empty or null text is still passed to the matching setter below, but
                            // it is counted so that a card whose lines are all empty can be
                            // rejected.
                            if (TextUtils.isEmpty(s)) {
                                emptyTextCount++;
                            }
                            switch (lineType) {
                                case BusinessCertificate.ITEM_BIZ_LICENSE_TYPE:
                                    cardInfo.setType(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_COMPANY_NAME:
                                    cardInfo.setName(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_OWNER_NAME:
                                    cardInfo.setOwner(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_COMPANY_TYPE:
                                    cardInfo.setForm(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_ADDRESS:
                                    cardInfo.setAddress(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_SCOPE:
                                    cardInfo.setScope(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_REGISTRATION_CODE:
                                    cardInfo.setRegNum(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_SERIAL_NUMBER:
                                    cardInfo.setNum(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_REG_CAPITAL:
                                    cardInfo.setRegCapital(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_PAIDIN_CAPITAL:
                                    cardInfo.setPaidCapital(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_ORG_NUMBER:
                                    cardInfo.setOrgNum(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_TAX_NUMBER:
                                    cardInfo.setTaxNum(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_OPERATING_PERIOD_START:
                                    cardInfo.setPeriodStart(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_OPERATING_PERIOD_END:
                                    cardInfo.setPeriodEnd(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_OPERATING_PERIOD:
                                    cardInfo.setPeriod(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_REGISTRATION_INSTITUTION:
                                    cardInfo.setRegAuthority(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_REGISTRATION_TIME:
                                    cardInfo.setApprovalDate(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_START_TIME:
                                    cardInfo.setStartTime(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_STATUS:
                                    cardInfo.setStatus(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_DUTY:
                                    cardInfo.setDuty(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_TAXPAYER_NUM:
                                    cardInfo.setTaxpayerNum(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_NATIONALTAX_NUM:
                                    cardInfo.setIRSNum(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_LOCALTAX_NUM:
                                    cardInfo.setRentNum(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_REFERENCE_NUM:
                                    cardInfo.setDocNum(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_VALIDITY:
                                    cardInfo.setValidity(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_ISSUED_ORG:
                                    cardInfo.setIssuedOrg(s);
                                    break;
                                case BusinessCertificate.ITEM_BIZ_LICENSE_CREDIT_CODE:
                                    cardInfo.setCreditCode(s);
                                    break;
                            }
                        }
                        // Example: iLineNum 3 with two empty lines gives emptyTextCount 2, so the
                        // card succeeds. With all three lines empty, the count is 3 and
                        // ERROR_NOT_RECOGNIZABLE is returned.
                        if (emptyTextCount == resultCard.iLineNum) {
                            return ERROR_NOT_RECOGNIZABLE;
                        }
                    } else {
                        return ERROR_UNSUPPORT_CARD;
                    }
                } else if (ret == BusinessCertificate.CARD_NOT_RECOGNIZABLE) {
                    return ERROR_NOT_RECOGNIZABLE;
                } else if (ret == BusinessCertificate.FIND_NO_TEXT_LINE_IN_CARD) {
                    return ERROR_NO_TEXT;
                } else {
                    return ERROR_OTHER;
                }
                // Reached only when ret >= 0 and the card passed both checks, so the listener gets
                // success with the native code as the result.
                return ret;
            }
        }.execute();
    }

    /**
     * Hides where the image comes from. recognize fills the given ResultCard and returns the
     * native status code.
     */
    interface CardRecognizer {
        int recognize(BusinessCertificate.ResultCard result);
    }

    /**
     * Keeps the image bytes and the requested type until the background task calls recognize.
     */
    private final class ByteArrayRecognizer implements CardRecognizer {

        private byte[] data;
        private int cardType;

        public ByteArrayRecognizer(final byte[] data, final int type) {
            this.data = data;
            this.cardType = type;
        }

        @Override
        public final int recognize(final BusinessCertificate.ResultCard result) {
            return BusinessCertificate.recognizeCardData(data, result, cardType);
        }
    }

    /**
     * Keeps the JPEG path and the requested type for recognizeCardJpg.
     */
    private final class JpgPathRecognizer implements CardRecognizer {

        private String path;
        private int cardType;

        public JpgPathRecognizer(final String jpgFilePath, final int type) {
            this.path = jpgFilePath;
            this.cardType = type;
        }

        @Override
        public final int recognize(final BusinessCertificate.ResultCard result) {
            return BusinessCertificate.recognizeCardJpg(path, result, cardType);
        }
    }


}
