/*
 * Checks how LocalizedResourceUtility.urlFromFile picks a locale variant of a file, using files
 * written to a temporary directory and a class loader that sees only that directory. For an .xml
 * name the most specific existing variant is expected: language plus country, then language alone,
 * then the plain name. Other extensions come back unchanged, and a missing file comes back as a
 * file URL built from the given path.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalizedResourceUtilityTest {

    @TempDir
    Path dir;

    @Test
    void picksTheMostSpecificLocalizedXmlThatExists() throws Exception {
        Files.createDirectories(dir.resolve("msgs"));
        // The files hold placeholder content; only their names matter. The .txt file is there to
        // show that a non-XML name gets no localized lookup.
        for (String name : new String[] {"labels.xml", "labels_fr.xml", "labels_fr_CA.xml", "notes.txt"}) {
            Files.writeString(dir.resolve("msgs").resolve(name), "<x/>");
        }
        // Passing a null parent leaves only this directory and the bootstrap loader to search, so
        // files with the same names elsewhere on the test class path cannot be picked up.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, null)) {
            assertTrue(url("msgs/labels.xml", Locale.CANADA_FRENCH, loader).endsWith("msgs/labels_fr_CA.xml"));
            assertTrue(url("msgs/labels.xml", Locale.FRANCE, loader).endsWith("msgs/labels_fr.xml"));
            assertTrue(url("msgs/labels.xml", Locale.GERMANY, loader).endsWith("msgs/labels.xml"));
            assertTrue(url("msgs/notes.txt", Locale.FRANCE, loader).endsWith("msgs/notes.txt"));
            // Neither a variant nor the base file exists, so the result falls back to a file URL
            // of the path with a leading slash.
            assertEquals("file:/missing/file.xml", url("missing/file.xml", Locale.FRANCE, loader));
        }
    }

    private static String url(String file, Locale locale, ClassLoader loader) throws Exception {
        return LocalizedResourceUtility.urlFromFile(file, locale, loader).toString();
    }
}
