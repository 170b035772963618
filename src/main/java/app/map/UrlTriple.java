/*
 * A serializable holder for three final URLs, kept in constructor order as first, second and
 * third, with no checks on any of them.
 */
package app.map;

import java.io.Serializable;
import java.net.URL;

// Holds three URLs
public class UrlTriple implements Serializable {
    public final URL first;
    public final URL second;
    public final URL third;

    public UrlTriple(URL first, URL second, URL third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
