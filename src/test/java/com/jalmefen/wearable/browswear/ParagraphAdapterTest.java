/*
 * Checks that ParagraphAdapter.addText splits text into lines, trims them, drops lines with
 * nothing left, and adds each remaining piece to the adapter's sequences.
 */
package com.jalmefen.wearable.browswear;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParagraphAdapterTest {

    @Test
    public void addTextSplitsLinesTrimsSpacesAndDropsBlankPieces() {
        ParagraphAdapter adapter = new ParagraphAdapter(RuntimeEnvironment.getApplication(), null, null);
        // The first call gives "one" with its spaces and the \r removed, while the tabs around
        // "two" survive. The empty and space-only lines are dropped.
        adapter.addText("  one \r\n\n   \n\ttwo\t\n");
        // A second call appends to the same list, adding "three" and dropping the blank line after
        // it.
        adapter.addText("three\n \r\n");
        List<String> texts = new ArrayList<>();
        for (CharSequence text : adapter.sequences) {
            texts.add(text.toString());
        }
        assertEquals(Arrays.asList("one", "\ttwo\t", "three"), texts);
        assertEquals(3, adapter.getCount());
    }
}
