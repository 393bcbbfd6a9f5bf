package collection;

import java.util.HashMap;

/**
 * A map from keys to values.
 */
public class KeyedMap<K, V> extends HashMap<K, V> {
}
