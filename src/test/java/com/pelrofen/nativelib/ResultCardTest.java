/*
 * Tests the ResultCard helpers directly through BusinessCertificate.recognizeCardData, without
 * going through the SDK. Each case fills a card from text, requires a return of 0, and then checks
 * sorting or the position lookups.
 */
package com.pelrofen.nativelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultCardTest {

    /**
     * Fails at once unless recognizeCardData returns 0, so the checks that follow only ever see a
     * filled card.
     */
    private BusinessCertificate.ResultCard recognize(String card) {
        final BusinessCertificate.ResultCard result = new BusinessCertificate.ResultCard();
        assertEquals(0, BusinessCertificate.recognizeCardData(card.getBytes(StandardCharsets.UTF_8), result, 23));
        return result;
    }

    @Test
    public void sortOrdersTopToBottomThenLeftToRight() {
        // "top" has the smallest third number (10), so it sorts first. A and B tie at 40, and A's
        // smaller second number (10 against 50) puts it ahead of B.
        final BusinessCertificate.ResultCard card = recognize("23\n51 50 40 0 0 B\n52 10 40 0 0 A\n54 90 10 0 0 top\n");
        card.sortResultItem();
        assertEquals("top", card.items[0].pLineText);
        assertEquals("A", card.items[1].pLineText);
        assertEquals("B", card.items[2].pLineText);
    }

    @Test
    public void positionsAreFoundByTypeAndByExactText() {
        final BusinessCertificate.ResultCard card = recognize("23\n51 1 2 3 4 Name\n51 5 6 7 8 Other\n52 9 10 11 12 Owner\n");
        // Two items share type 51, and the first one's four numbers are returned. A type with no
        // item gives null.
        assertArrayEquals(new int[] {1, 2, 3, 4}, card.getThePos(51));
        assertNull(card.getThePos(90));
        assertArrayEquals(new int[] {9, 10, 11, 12}, card.getTheLinePos("Owner"));
        // Text lookup is exact and case-sensitive, and an empty string matches nothing.
        assertNull(card.getTheLinePos("owner"));
        assertNull(card.getTheLinePos(""));
    }
}
