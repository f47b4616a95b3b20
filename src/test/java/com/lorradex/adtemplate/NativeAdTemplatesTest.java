/*
 * Checks which layout text NativeAdTemplates.renderTemplate gives for each template id, with empty
 * ad data and type 0. Ids 3, 5 and 16 share the 1.0.0 layout, while 2, 4 and 15 each have their
 * own. Any other id, negative ones included, gets the same text as id 2.
 */
package com.lorradex.adtemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lorradex.model.AdTemplateData;

import org.junit.Test;

public class NativeAdTemplatesTest {
    private final NativeAdTemplates mTemplates = new NativeAdTemplates();

    private String render(int templateId) {
        return mTemplates.renderTemplate(new AdTemplateData(), 0, templateId);
    }

    @Test
    public void eachIdGetsItsLayout() {
        assertTrue(render(3).contains("sdk_version: \"1.0.0\""));
        assertEquals(render(3), render(5));
        assertEquals(render(3), render(16));
        assertTrue(render(2).contains("sdk_version: \"2.0.0\""));
        // Id 4 writes the key in quotes, as JSON does, which sets it apart from id 2.
        assertTrue(render(4).contains("\"sdk_version\": \"2.0.0\""));
        assertTrue(render(15).contains("VideoPlaceholder"));
        assertNotEquals(render(2), render(4));
        assertNotEquals(render(2), render(15));
        assertNotEquals(render(2), render(3));
    }

    @Test
    public void unknownIdsTakeTheDefaultBranch() {
        // the default branch has the same content as case 2
        assertEquals(render(2), render(0));
        assertEquals(render(2), render(99));
        assertEquals(render(2), render(-1));
    }
}
