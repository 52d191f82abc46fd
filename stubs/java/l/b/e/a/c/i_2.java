package l.b.e.a.c;

/**
 * Stand-in for the component container type (minified name) that
 * com.google.mlkit.common.internal.a.a takes in its constructor (ML Kit is not served); no members
 * are used.
 */
public interface i_2 {
}
