/*
 * Checks that DefaultOptions treats every instance, including the shared Instance, as equal with
 * equal hash codes in both argument orders. It must not equal an object of another type, or null.
 */
package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultOptionsTest {

    @Test
    public void allInstancesAreEqualAndNothingElse() {
        DefaultOptions other = new DefaultOptions();
        assertEquals(DefaultOptions.Instance, other);
        assertEquals(other, DefaultOptions.Instance);
        assertEquals(DefaultOptions.Instance.hashCode(), other.hashCode());
        assertFalse(DefaultOptions.Instance.equals(new Object()));
        assertFalse(DefaultOptions.Instance.equals(null));
    }
}
