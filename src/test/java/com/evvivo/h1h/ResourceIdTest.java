/*
 * Checks that every nested class of com.base.balibrary.R has a same-named class in the app's R,
 * and that each of its public fields has the same value there. int arrays are compared by content
 * and other values with equals. A missing class or field fails with ClassNotFoundException or
 * NoSuchFieldException.
 */
package com.evvivo.h1h;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** The hand-written com.base.balibrary.R must name the same resources as the generated R. */
public class ResourceIdTest {
    @Test
    public void libraryIdsMatchGeneratedIds() throws Exception {
        for (Class<?> lib : com.base.balibrary.R.class.getDeclaredClasses()) {
            Class<?> app = Class.forName("com.evvivo.h1h.R$" + lib.getSimpleName());
            for (Field f : lib.getFields()) {
                Object expected = f.get(null);
                Object actual = app.getField(f.getName()).get(null);
                // Styleable arrays would fail an equals check even with equal contents, so they
                // are compared element by element.
                if (expected instanceof int[]) {
                    assertArrayEquals(f.getName(), (int[]) expected, (int[]) actual);
                } else {
                    assertEquals(f.getName(), expected, actual);
                }
            }
        }
    }
}
