/*
 * Pairs a reflected method with a read-only annotations list, printed as DeclaringClass.method()
 * followed by the list.
 */
package http.calls;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public final class ServiceMethodInfo {

    public final Method method;
    public final List<?> annotations;

    public ServiceMethodInfo(Method method, List<?> annotations) {
        this.method = method;
        // The wrapper is a view, so later changes to the passed list still show.
        this.annotations = Collections.unmodifiableList(annotations);
    }

    public Method getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return String.format("%s.%s() %s", method.getDeclaringClass().getName(), method.getName(),
                annotations);
    }
}
