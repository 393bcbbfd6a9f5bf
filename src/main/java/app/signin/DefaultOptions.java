/*
 * Options object with no fields of its own, used as the option type of the sign-in API key and
 * shared through Instance.
 */
package app.signin;

import java.util.Arrays;
import java.util.Objects;

import app.api.ApiDefinitions;
import app.util.Equality;

/**
 * Options without any settings; all instances are equal.
 */
public final class DefaultOptions implements ApiDefinitions.OptionsSpec {

    /**
     * Shared instance.
     */
    public static final DefaultOptions Instance = new DefaultOptions();

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof DefaultOptions)) return false;
        // After the type check, every remaining comparison is of null with null, so the result
        // depends only on how Equality.equal treats two nulls.
        Objects.requireNonNull(other);
        return Equality.equal(null, null)
                && Equality.equal(null, null)
                && Equality.equal(null, null)
                && Equality.equal(null, null)
                && Equality.equal(null, null);
    }

    @Override
    public final int hashCode() {
        // The hash comes from a fixed array, so every instance gets the same hash code, as objects
        // that compare equal must.
        return Arrays.hashCode(
                new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE,
                        null, null, null, null});
    }

}
