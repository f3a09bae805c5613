/*
 * Serves as a hash key built from two required classes and an optional third, compared by value so
 * that two instances holding the same classes match. The no-argument constructor plus set lets one
 * instance be refilled before a lookup. equals and hashCode read the fields at call time, so a key
 * must not be changed while it sits in a hashed collection.
 */
package cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MultiClassKey {
    public Class<?> firstClass;
    public Class<?> secondClass;
    public Class<?> thirdClass;

    public MultiClassKey() { }

    public MultiClassKey(@NonNull Class<?> firstClass, @NonNull Class<?> secondClass,
            @Nullable Class<?> thirdClass) {

        this.set(firstClass, secondClass, thirdClass);
    }

    public void set(@NonNull Class<?> firstClass, @NonNull Class<?> secondClass,
            @Nullable Class<?> thirdClass) {
        this.firstClass = firstClass;
        this.secondClass = secondClass;
        this.thirdClass = thirdClass;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MultiClassKey.class != o.getClass()) {
            return false;
        }

        MultiClassKey that = (MultiClassKey) o;

        if (!firstClass.equals(that.firstClass)) {
            return false;
        }
        if (!secondClass.equals(that.secondClass)) {
            return false;
        }
        // The third class may be null, so it is compared null-tolerantly here and hashed as 0
        // below, which keeps equals and hashCode in step.
        if (!java.util.Objects.equals(thirdClass, that.thirdClass)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        int result = firstClass.hashCode();
        result = 31 * result + secondClass.hashCode();
        result = 31 * result + (thirdClass != null ? thirdClass.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MultiClassKey{" +
                "first=" + firstClass +
                ", second=" + secondClass +
                '}';
    }
}
