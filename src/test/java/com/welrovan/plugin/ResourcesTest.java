/*
 * Scans each .java file under src/main/java for references of the form R.type.name. It checks that
 * each one resolves, through the app's own R class, to a resource of that same type and entry name
 * in the running app. A count check makes sure the scan really found references.
 */
package com.welrovan.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ResourcesTest extends AppTest {

    @Test
    public void everyResourceTheCodeNamesIsInTheApkUnderItsName() throws Exception {
        // The lookbehind rejects a preceding word character or dot, so qualified uses such as
        // android.R.string are skipped. Group 1 is the resource type and group 2 the field.
        Pattern use = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
        Resources resources = app.getResources();
        List<Path> sources;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            // Path.endsWith compares whole name elements, so only a file named exactly R.java is
            // skipped, not one such as FooR.java.
            sources = files.filter(f -> f.toString().endsWith(".java") && !f.endsWith("R.java")).collect(Collectors.toList());
        }
        int checked = 0;
        for (Path source : sources) {
            Matcher m = use.matcher(new String(Files.readAllBytes(source), "UTF-8"));
            while (m.find()) {
                // Reads the int id from the nested class R$type. An unknown type or field throws
                // here and fails the test.
                int id = Class.forName("com.welrovan.plugin.R$" + m.group(1)).getField(m.group(2)).getInt(null);
                String where = source.getFileName() + ": R." + m.group(1) + "." + m.group(2);
                assertEquals(where, m.group(1), resources.getResourceTypeName(id));
                // Entry names may contain dots that R fields write as underscores, so an entry
                // "a.b" matches field a_b.
                assertEquals(where, m.group(2), resources.getResourceEntryName(id).replace('.', '_'));
                checked++;
            }
        }
        // The relative path depends on the working directory. Without this count, a walk that
        // found no sources would pass with nothing checked.
        assertTrue(checked > 100);
        assertEquals("Prefs", app.getString(R.string.Prefs));
    }
}
