/*
 * A serializable holder for one final URL, set once in the constructor.
 */
package app.map;

import java.io.Serializable;
import java.net.URL;

// Holds a single URL
public class SingleUrlHolder implements Serializable {
    public final URL url;

    public SingleUrlHolder(URL url) {
        this.url = url;
    }
}
