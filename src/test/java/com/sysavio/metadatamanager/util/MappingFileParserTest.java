/*
 * Checks both mapping readers on comma-separated key,value lines: a missing value maps to empty
 * text or to false, and spaces around keys and values are trimmed, so "b , c" maps b to c.
 */
package com.sysavio.metadatamanager.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Test;

public class MappingFileParserTest {

    @Test
    public void aKeyWithoutValueMapsToEmptyTextOrFalse() throws Exception {
        File file = File.createTempFile("mapping", ".dat");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "a,\nb , c\n");
        assertEquals(Map.of("a", "", "b", "c"), MappingFileParser.readFieldMapping(file));
        assertEquals(Map.of("a", false, "b", true), MappingFileParser.readFieldMappingWithBooleanValue(
                new ByteArrayInputStream("a,\nb,true\n".getBytes(StandardCharsets.UTF_8))));
    }
}
