/*
 * Checks that two unsaved Fields with the same name and no value are equal and collapse to one
 * HashSet entry, and that a Long typed value reads back as its decimal text.
 */
package com.sysavio.metadatamanager.model;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.List;
import org.junit.Test;

public class FieldTest {

    @Test
    public void unsavedFieldsMatchAndHashByContentAndTakeValuesOfAnyType() {
        Field title = new Field("/Fields/Title", null);
        Field same = new Field("/Fields/Title", null);
        assertEquals(title, same);
        assertEquals(1, new HashSet<>(List.of(title, same)).size());

        title.setTypedValue(5L);
        assertEquals("5", title.getValue());
    }
}
