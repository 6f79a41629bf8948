// Stand-in for the virtual-space engine's reflection helper (not the real engine): one boolean field.
package mirror;

import java.lang.reflect.Field;

public class RefBoolean {

    private final Field field;

    private RefBoolean(Field field) {
        this.field = field;
    }

    /** Null when cls has no such field. */
    public static RefBoolean of(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return new RefBoolean(f);
        } catch (Exception e) {
            return null;
        }
    }

    public void set(Object target, boolean value) {
        try {
            field.setBoolean(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
