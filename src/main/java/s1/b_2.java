package s1;

import descriptor.d_2;

/**
 * Takes object encoders by type.
 */
public interface b_2 {
    b_2 a(Class type, d_2 encoder);
}
