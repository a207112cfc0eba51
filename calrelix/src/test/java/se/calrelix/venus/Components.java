package se.calrelix.venus;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;

/**
 * Reaches the program's Swing components from the tests, as a user reaches them on the screen.
 */
public final class Components {

    private Components() {
    }

    /**
     * The given component or the first one below it of the type, or null.
     */
    public static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        for (Component child : component instanceof Container ? ((Container) component).getComponents() : new Component[0]) {
            T found = find(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The value of a field declared by the owner's class, private ones too.
     */
    public static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
