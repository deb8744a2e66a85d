package com.ralnoro.svcs.context;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class will store information about the current client context (i.e.,
 * information about the current client application and perhaps information
 * about the current client user).
 *
 */
public final class ContextInformation {

    /**
     * The logger.
     */
    private static final Logger LOGGER = LogManager.getLogger(ContextInformation.class);

    /**
     * The contexts, keyed by their context key.
     */
    static Map<String, ContextInformationInterface> contextMap = new HashMap<String, ContextInformationInterface>();

    /**
     * The contexts for which we are retrieving information.
     */
    static ContextInformationInterface[] contexts = new ContextInformationInterface[] {
            new SecurityContextInformation(), new ClientApplicationInformation() };
 
    /**
     * Builds the key lookup used by setContextInformation from the same array that
     * getContextInformation walks. If two contexts shared a key, the later one in the array would
     * replace the earlier one here.
     */
    static
    {
       for ( ContextInformationInterface memento : contexts ) {
          contextMap.put(memento.getKey(), memento);
       }
    }

    /**
     * Hide the public constructor and utility methods from default constructors
     */
    private ContextInformation() {
        // do nothing
    }

    /**
     * Gets the context information.
     *
     * @return the context information
     */
    public static Object getContextInformation() {
        // Always returns a new map and never null. Contexts whose information is null are left
        // out, so the map may be empty.
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (ContextInformationInterface memento : contexts) {
            String key = memento.getKey();
            Object o = memento.getContextInformation();
            if (null != o) {
                map.put(key, o);
            }
        }
        return map;
    }

    /**
     * Set context information.
     *
     * @param object
     *            a map containing context information for each key.
     */
    @SuppressWarnings("unchecked")
    public static void setContextInformation(Object object) {
        if (null == object) {
            throw new NullPointerException("Argument must not be null...");
        } else if (!(object instanceof Map<?, ?>)) {
            throw new IllegalArgumentException("Provided object must be a java.util.Map implementation. It was: "
                    + object);
        }

        // Values are passed on as they are. A key that is not a String fails with
        // ClassCastException when it is read below.
        Map<String, Object> map = (Map<String, Object>) object;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Keys with no registered context are skipped and only logged at debug level, so
            // unknown entries never cause a failure.
            ContextInformationInterface memento = contextMap.get(key);
            if (null != memento) {
                memento.setContextInformation(value);
            } else {
                LOGGER.debug("");
            }
        }
    }

    /**
     * Clear context info.
     */
    public static void clearContextInformation() {
        // Clears every registered context in array order, whatever keys were set.
        for (ContextInformationInterface memento : contexts) {
            memento.clearContextInformation();
        }
    }

}
