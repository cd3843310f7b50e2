package com.fenrelia.voice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void joinsTheFirstCandidateOfEachWord() {
        assertEquals("今天下雨。", JsonParser.parseIatResult("{\"sn\":1,\"ls\":true,\"ws\":["
                + "{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"今天\"},{\"sc\":0,\"w\":\"今日\"}]},"
                + "{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"下雨\"}]},{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"。\"}]}]}"));
    }

    @Test
    public void noWordsGiveNothing() {
        assertEquals("", JsonParser.parseIatResult("{\"sn\":1,\"ls\":true,\"ws\":[]}"));
    }
}
