/*
 * Java binding to the native "bcrecog" recognizer for business licences, tax certificates and
 * organization certificates, picked by the CARD_ constants. A caller first runs init or initByFD,
 * then passes a card type and an empty ResultCard to recognizeCardJpg or recognizeCardData, and
 * calls destroy when done. The int constants name negative error codes and the ITEM_ line types.
 * ResultCard holds the recognized lines as ResultItem objects, each with a type code, text and a
 * four-int position. Its helpers find a position by text or by type, and sort the lines top to
 * bottom, then left to right.
 */
package com.pelrofen.nativelib;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BusinessCertificate {

    static {
        // Runs once, when the class is first initialized, so the library is loaded before any
        // native method below is called. If the library cannot be found, System.loadLibrary throws
        // UnsatisfiedLinkError and class initialization fails.
        System.loadLibrary("bcrecog");
    }

    // Error code
    // 参数错误
	public static final int CARD_ERROR_MEMORY_POINTER = -1;
	// 内存地址
	public static final int CARD_ERROR_MEMORY_ALIGHMENT = -2;
	// 内存分配错误
	public static final int CARD_ERROR_MEMORY_ALLOCATION = -3;
	// 无法识别的名片
	public static final int CARD_NOT_RECOGNIZABLE = -4;
	// 没找到名片中的结构化文本
	public static final int FIND_NO_TEXT_LINE_IN_CARD = -5;
	// 临时数据错误
	public static final int TEMP_DATA_ERROR = -6;
	public static final int ERROR_SERIAL_NUMBER = -100;

	// 营业执照
	public static final int ITEM_BIZ_LICENSE_TYPE = 50;
	// 营业执照公司名称
	public static final int ITEM_BIZ_LICENSE_COMPANY_NAME = 51;
	// 营业执照企业法人/经营者
	public static final int ITEM_BIZ_LICENSE_OWNER_NAME = 52;
	// 营业执照企业类型
	public static final int ITEM_BIZ_LICENSE_COMPANY_TYPE = 53;
	// 营业执照地址
	public static final int ITEM_BIZ_LICENSE_ADDRESS = 54;
	// 营业执照经营范围
	public static final int ITEM_BIZ_LICENSE_SCOPE = 55;
	// 营业执照登记号码
	public static final int ITEM_BIZ_LICENSE_REGISTRATION_CODE = 56;
	// 营业执照/组织证构的证书编码
	public static final int ITEM_BIZ_LICENSE_SERIAL_NUMBER = 57;
	// 营业执照注册资本
	public static final int ITEM_BIZ_LICENSE_REG_CAPITAL = 58;
	// 营业执照实收资本
	public static final int ITEM_BIZ_LICENSE_PAIDIN_CAPITAL = 59;
	// 组织证书/营业执照组织机构代码
	public static final int ITEM_BIZ_LICENSE_ORG_NUMBER = 60;
	// 组织证书/营业执照税号
	public static final int ITEM_BIZ_LICENSE_TAX_NUMBER = 61;
	// 营业执照/组织证构营业期限起始时间
	public static final int ITEM_BIZ_LICENSE_OPERATING_PERIOD_START = 62;
	// 营业执照/组织证构营业期限截止时间
	public static final int ITEM_BIZ_LICENSE_OPERATING_PERIOD_END = 63;
	// 营业执照/组织证构营业期限
	public static final int ITEM_BIZ_LICENSE_OPERATING_PERIOD = 64;
	// 营业执照登记机关
	public static final int ITEM_BIZ_LICENSE_REGISTRATION_INSTITUTION = 65;
	// 营业执照登记时间
	public static final int ITEM_BIZ_LICENSE_REGISTRATION_TIME = 66;
	// 营业执照营业开始时间
	public static final int ITEM_BIZ_LICENSE_START_TIME = 67;
	// 营业执照状态类型
	public static final int ITEM_BIZ_LICENSE_STATUS = 68;
	// 营业执照企业职务
	public static final int ITEM_BIZ_LICENSE_DUTY = 69;
	// 营业执照纳税人识别号
	public static final int ITEM_BIZ_LICENSE_TAXPAYER_NUM = 70;
	// 完税证明国税局税号
	public static final int ITEM_BIZ_LICENSE_NATIONALTAX_NUM = 71;
	// 完税证明地税局税号
	public static final int ITEM_BIZ_LICENSE_LOCALTAX_NUM = 72;
	// 完税证明参考号码
	public static final int ITEM_BIZ_REFERENCE_NUM = 73;
	// 组织机构证书有效期
	public static final int ITEM_BIZ_LICENSE_VALIDITY = 74;
	// 组织机构证书发证机关
	public static final int ITEM_BIZ_LICENSE_ISSUED_ORG = 75;
	// 社会信用代码
	public static final int ITEM_BIZ_LICENSE_CREDIT_CODE = 90;
	
	public static final int ITEM_BIZ_LICENSE_RESERVED = 91;
	

	// 营业执照
	public static final int CARD_BIZ_LICENSE = 23;
	// 纳税证书
	public static final int CARD_TAX_CERTIFICATE = 24;
	// 组织机构证书
	public static final int CARD_ORGANIZATION_CERTIFICATE = 25;
	
    // 初始化
    public static native int init(String param);
    public static native int initByFD(Context context, FileDescriptor fd, long offset, long len, String param);

    // 释放资源
    public static native void destroy();

    // 识别接口功能（传文件路径）
    public static native int recognizeCardJpg(String filePath, ResultCard resultCard, int cardType);

    // 识别接口功能（传二进制数据）
    public static native int recognizeCardData(byte[] data, ResultCard resultCard, int cardType);


    public static class ResultCard implements Serializable {
        /**
         * A fixed serialVersionUID keeps serialized results readable as long as this value stays
         * the same.
         */
        private static final long serialVersionUID = 3514315499336638160L;

        /**
         * May be null or empty; every lookup helper below returns null in that case instead of
         * iterating.
         */
        public ResultItem items[];

        public int iLineNum;

        public int cardType;

        public int headWidth;

        public int headHeight;

        public int headLeft;

        public int headTop;

        public int rotAngle;

        @Override
        public String toString() {
            return "ResultCard [items=" + Arrays.toString(items) + ", iLineNum=" + iLineNum + ", cardType="
                    + cardType + ", headWidth=" + headWidth + ", headHeight=" + headHeight + ", headLeft="
                    + headLeft + ", headTop=" + headTop + ", rotAngle=" + rotAngle + "]";
        }
        // 获取指定内容所在行的位置
        public int[] getTheLinePos(String theContent) {
            // Returns null for null or empty text as well as for a missing item array, so callers
            // must handle null.
            if (TextUtils.isEmpty(theContent) || isEmptyObjects(items)) {
                return null;
            }
            for (int i=0;i<items.length;i++) {
                // Matching is exact and case-sensitive, and the first match wins, so later items
                // with the same text are never returned. The array returned belongs to the item
                // itself, so changing it changes the stored position.
                if(theContent.equals(items[i].pLineText)) {
                    return items[i].pLinePos;
                }
            }
            return null;
        }

        // 获取指定类型的pos
        public int[] getThePos(int pLineType) {
            if (isEmptyObjects(items)) {
                return null;
            }
            ResultItem item = null;
            for (int i=0;i<items.length;++i) {
                item = items[i];
                // Null entries are skipped, and the first item whose type code matches decides the
                // result.
                if (item != null
                        && item.pLineType == pLineType) {
                    return items[i].pLinePos;
                }
            }
            return null;
        }
        // 判断对象是否为空
        private boolean isEmptyObjects(Object... objs) {
            // Because items is a ResultItem[], Java passes it straight through as the varargs
            // array, so a null items field arrives here as a null objs.
            return objs == null || objs.length <= 0;
        }
        // 从上往下，从左到右排序
        public void sortResultItem() {
            if (items != null && items.length > 0) {
                // Copies the array into a list so that Collections.sort can order it. That sort is
                // stable, so items with identical positions keep their relative order.
                List<ResultItem> listItem = new ArrayList<ResultItem>();
                for (ResultItem item : items) {
                    listItem.add(item);
                }
                Collections.sort(listItem, new PositionComparator());
                // The sorted list is written back as a new array of the same length. Every item
                // and its pLinePos must be non-null, because the comparator dereferences both.
                items = listItem.toArray(new ResultItem[items.length]);
            }
        }
        private static final class PositionComparator implements Comparator<ResultItem> {
            @Override
            public final int compare(ResultItem a, ResultItem b) {

                int[] pLinePosA = a.pLinePos;
                int[] pLinePosB = b.pLinePos;
                // Orders by index 1 first, then by index 0 when those are equal. For example,
                // [10,20,..] sorts before [5,30,..] because 20 < 30, and [5,20,..] sorts before
                // [10,20,..] because the index 1 values tie and 5 < 10.
                if(pLinePosA[1] > pLinePosB[1]) {
                    return 1;
                } else if(pLinePosA[1] == pLinePosB[1]) {
                    if( pLinePosA[0] > pLinePosB[0]) {
                        return 1;
                    }
                    if( pLinePosA[0] < pLinePosB[0]) {
                        return -1;
                    }
                    return 0;
                }
                return -1;
            }
        }
    }

    public static class ResultItem implements Serializable {

        public int pLineType;

        public String pLineTypeString;

        public String pLineText;

        /**
         * Starts as four zeros unless the native side fills it; the comparator reads only indexes
         * 0 and 1.
         */
        public int pLinePos[] = new int[4];

        @Override
        public String toString() {
            return "ResultItem [pLineType=" + pLineType + ", pLineTypeString=" + pLineTypeString
                    + ", pLineText=" + pLineText + ", pLinePos=" + Arrays.toString(pLinePos) + "]";
        }
    }
}
