// Plain stand-in for the hosting platform: a filter with the operators = and in.
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String field;
    private final String op;
    private final Object value;

    public QFilter(String field, String op, Object value) {
        this.field = field;
        this.op = op;
        this.value = value;
    }

    public boolean test(DynamicObject obj) {
        return test(obj, field);
    }

    /**
     * A dotted field that walks into a collection matches when any row matches.
     */
    private boolean test(DynamicObject obj, String path) {
        int dot = path.indexOf('.');
        Object head = dot < 0 ? null : obj.get(path.substring(0, dot));
        if (head instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) head).stream().anyMatch(row -> test(row, path.substring(dot + 1)));
        }
        Object actual = obj.get(path);
        if ("in".equals(op)) {
            Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            return values.stream().anyMatch(one -> same(one, actual));
        }
        // Every operator except in is treated as equality here; the platform's QFilter also
        // supports operators such as > and like.
        return same(value, actual);
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && a.toString().equals(b.toString());
    }
}
