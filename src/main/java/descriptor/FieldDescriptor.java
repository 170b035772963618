/*
 * Describes a field by its name and its annotations, holding at most one annotation per annotation
 * type. A descriptor is built either empty through of or step by step through Builder. Builder
 * collects annotations in a map it creates on first use, and build copies that map into an
 * unmodifiable one, so later additions do not change descriptors already built. Two descriptors
 * are equal when both the name and the annotation map match.
 */
package descriptor;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
    private final String name;
    // Annotations keyed by their annotation type.
    private final Map properties;

    private FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns null when no annotation of that type was added, which includes every descriptor made
     * by of.
     */
    public Annotation getAnnotation(Class annotationType) {
        return (Annotation)this.properties.get(annotationType);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FieldDescriptor)) {
            return false;
        } else {
            FieldDescriptor descriptor = (FieldDescriptor)other;
            return !this.name.equals(descriptor.name) || !this.properties.equals(descriptor.properties) ? false : true;
        }
    }

    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        result = result * 31 + this.properties.hashCode();
        return result;
    }

    @Override
    public String toString() {
        Collection values = this.properties.values();
        return "FieldDescriptor{name=" + this.name + ", properties=" + values + "}";
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static final class Builder {
        private Map properties = null;
        private final String name;

        Builder(String name) {
            this.name = name;
        }

        /**
         * Keys by annotationType(), so adding a second annotation of the same type replaces the
         * first.
         */
        public Builder addAnnotation(Annotation annotation) {
            if (this.properties == null) {
                this.properties = new HashMap();
            }

            this.properties.put(annotation.annotationType(), annotation);
            return this;
        }

        /**
         * With no annotations added, the descriptor gets the empty map, so it equals of(name) for
         * the same name.
         */
        public FieldDescriptor build() {
            Map properties;
            if (this.properties == null) {
                properties = Collections.emptyMap();
            } else {
                properties = Collections.unmodifiableMap(new HashMap(this.properties));
            }

            return new FieldDescriptor(this.name, properties);
        }
    }
}
