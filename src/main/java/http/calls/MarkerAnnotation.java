/*
 * Supplies a runtime instance of the MethodMarker annotation and a helper that prepends it to an
 * annotation array. The single shared instance goes first in a new array, followed by the original
 * annotations in their order; when p_2.l returns true the input array comes back unchanged.
 */
package http.calls;

import java.lang.annotation.Annotation;

import retrofit2.p_2;

/**
 * 实现注解MethodMarker
 */
public final class MarkerAnnotation implements MethodMarker {

        public static final MethodMarker instance = new MarkerAnnotation();

        public static Annotation[] addMarker(Annotation[] annotations) {
            if (p_2.l(annotations, MethodMarker.class)) {
                return annotations;
            }
            Annotation[] newAnnotations = new Annotation[annotations.length + 1];
            newAnnotations[0] = instance;
            System.arraycopy(annotations, 0, newAnnotations, 1, annotations.length);
            return newAnnotations;
        }

        @Override
        public Class<? extends Annotation> annotationType() {
            return MethodMarker.class;
        }

        /**
         * Equality holds against any MethodMarker, so the constant hash code 0 keeps equals and
         * hashCode consistent.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof MethodMarker;
        }

        @Override
        public String toString() {
            return "@" + MethodMarker.class.getName() + "()";
        }

        @Override
        public int hashCode() {
            return 0;
        }

}
