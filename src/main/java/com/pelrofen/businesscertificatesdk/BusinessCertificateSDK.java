package com.pelrofen.businesscertificatesdk;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelrofen.nativelib.BusinessCertificate;

import java.io.FileDescriptor;

public class BusinessCertificateSDK extends ISBaseSDK {

    @Override
    final int initNative(final Context ctx, final FileDescriptor fd, final long offset, final long length, final String appKey) {
        return BusinessCertificate.initByFD(ctx, fd, offset, length, appKey);
    }

    @Override
    final void destroyNative() {
        BusinessCertificate.destroy();
    }

    public void recognizeCard(final byte[] data, final IRecogStatusListener listener, final int type) {
        final CardRecognizer recognizer = new ByteArrayRecognizer(data, type);
        startRecognizeTask(recognizer, listener, type);
    }

    public void recognizeCard(final String jpgFilePath, final IRecogStatusListener listener, final int type) {
        final CardRecognizer recognizer = new JpgPathRecognizer(jpgFilePath, type);
        startRecognizeTask(recognizer, listener, type);
    }

    private void startRecognizeTask(final CardRecognizer recognizer, final IRecogStatusListener listener, final int type) {
        if (listener == null) {
            return;
        }
        new AsyncTask<Void, Void, Integer>() {
            private BusinessCertificate.ResultCard result;
            private CardInfo cardInfo = new CardInfo();

            @Override
            protected void onPreExecute() {
                listener.onRecognizeStarted();
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result >= 0) {
                    listener.onRecognizeSuccess(cardInfo);
                } else {
                    listener.onRecognizeError(result);
                }
            }

            @Override
            protected Integer doInBackground(Void... params) {
                result = new BusinessCertificate.ResultCard();
                long begin = System.currentTimeMillis();
                final int ret = recognizer.recognize(result);
                System.out.println("recognizeCard ret=" + ret);
                long end = System.currentTimeMillis();
                Log.e("XXXXXXXXXXX","XXXXXXXXXXX recognize " + (end - begin) + "ms");
                if (ret >= 0) {
                    boolean checkCardType = (result.cardType == type);
                    if (checkCardType) {
                        switch (type) {// only these card types are supported
                            case 23:
                            case 24:
                            case 25:
                                break;
                            default:
                                checkCardType = false;
                        }
                    }
                    if (checkCardType) {
                        if (result.iLineNum <= 0) {
                            return ERROR_NOT_RECOGNIZABLE;
                        }
                        int null_str_count = 0;
                        for (int j = 0; j < result.iLineNum; j++) {
                            final int lineType = result.items[j].pLineType;
                            final String s = result.items[j].pLineText;
                            if (TextUtils.isEmpty(s)) {
                                null_str_count++;
                            }
                            switch (lineType) {
                                case 50:
                                    cardInfo.setType(s);
                                    break;
                                case 51:
                                    cardInfo.setName(s);
                                    break;
                                case 52:
                                    cardInfo.setOwner(s);
                                    break;
                                case 53:
                                    cardInfo.setForm(s);
                                    break;
                                case 54:
                                    cardInfo.setAddress(s);
                                    break;
                                case 55:
                                    cardInfo.setScope(s);
                                    break;
                                case 56:
                                    cardInfo.setRegNum(s);
                                    break;
                                case 57:
                                    cardInfo.setNum(s);
                                    break;
                                case 58:
                                    cardInfo.setRegCapital(s);
                                    break;
                                case 59:
                                    cardInfo.setPaidCapital(s);
                                    break;
                                case 60:
                                    cardInfo.setOrgNum(s);
                                    break;
                                case 61:
                                    cardInfo.setTaxNum(s);
                                    break;
                                case 62:
                                    cardInfo.setPeriodStart(s);
                                    break;
                                case 63:
                                    cardInfo.setPeriodEnd(s);
                                    break;
                                case 64:
                                    cardInfo.setPeriod(s);
                                    break;
                                case 65:
                                    cardInfo.setRegAuthority(s);
                                    break;
                                case 66:
                                    cardInfo.setApprovalDate(s);
                                    break;
                                case 67:
                                    cardInfo.setStartTime(s);
                                    break;
                                case 68:
                                    cardInfo.setStatus(s);
                                    break;
                                case 69:
                                    cardInfo.setDuty(s);
                                    break;
                                case 70:
                                    cardInfo.setTaxpayerNum(s);
                                    break;
                                case 71:
                                    cardInfo.setIRSNum(s);
                                    break;
                                case 72:
                                    cardInfo.setRentNum(s);
                                    break;
                                case 73:
                                    cardInfo.setDocNum(s);
                                    break;
                                case 74:
                                    cardInfo.setValidity(s);
                                    break;
                                case 75:
                                    cardInfo.setIssuedOrg(s);
                                    break;
                                case 90:
                                    cardInfo.setCreditCode(s);
                                    break;
                            }
                        }
                        if (null_str_count == result.iLineNum) {
                            return ERROR_NOT_RECOGNIZABLE;
                        }
                    } else {
                        return ERROR_UNSUPPORT_CARD;
                    }
                } else if (ret == -4) {
                    return ERROR_NOT_RECOGNIZABLE;
                } else if (ret == -5) {
                    return ERROR_NO_TEXT;
                } else {
                    return ERROR_OTHER;
                }
                return ret;
            }
        }.execute();
    }

    interface CardRecognizer {
        int recognize(BusinessCertificate.ResultCard result);
    }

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
