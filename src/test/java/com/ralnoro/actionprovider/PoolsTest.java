/*
 * Tests that the action, selector action, stored properties and image pools hand a returned object
 * out again, reset its state, and do not hand one object out twice. Each pool is static, so the
 * checks run in one method in the order the objects are taken and returned.
 */
package com.ralnoro.actionprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralnoro.servlet.tbeans.graphics.ImagePool;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class PoolsTest {

    @Test
    void poolsHandOutTakeBackAndResetTheirObjects() {
        HttpAction action = ActionProviderHttpActionPool.getHttpAction();
        action.putValue("Name", "x");
        action.setEnabled(false);
        // On reuse, the returned action comes back with its Name cleared and enabled set back to
        // true.
        ActionProviderHttpActionPool.returnHttpAction(action);
        HttpAction again = ActionProviderHttpActionPool.getHttpAction();
        assertSame(action, again);
        assertNull(again.getValue("Name"));
        assertEquals(true, again.isEnabled());
        // After a SelectorAction is returned to the plain action pool, the next action handed out
        // is still not the one this test already holds.
        ActionProviderHttpActionPool.returnHttpAction(new SelectorAction());
        assertNotSame(action, ActionProviderHttpActionPool.getHttpAction());

        SelectorAction selector = ActionProviderSelectorActionPool.getSelectorAction();
        ActionProviderSelectorActionPool.returnSelectorAction(selector);
        assertSame(selector, ActionProviderSelectorActionPool.getSelectorAction());

        StoredProperties properties = ActionProviderStoredPropertiesPool.getStoredProperties();
        properties.put("a", 1);
        ActionProviderStoredPropertiesPool.returnStoredProperties(properties);
        // Returning the properties twice still yields them only once: the first get gives them
        // back, emptied, and the next gives another object.
        ActionProviderStoredPropertiesPool.returnStoredProperties(properties);
        assertSame(properties, ActionProviderStoredPropertiesPool.getStoredProperties());
        assertNull(properties.get("a"));
        assertNotSame(properties, ActionProviderStoredPropertiesPool.getStoredProperties());

        ImagePool.ImagePoolEntry entry = ImagePool.getImage();
        BufferedImage image = entry.getImage(20, 10, BufferedImage.TYPE_INT_RGB);
        ImagePool.returnImage(entry);
        ImagePool.ImagePoolEntry reused = ImagePool.getImage();
        assertSame(entry, reused);
        // A reused entry asked for a smaller size gives a 10-wide image, while the 20-wide image
        // taken before keeps its width.
        assertEquals(10, reused.getImage(10, 5, BufferedImage.TYPE_INT_RGB).getWidth());
        assertEquals(20, image.getWidth());
    }
}
