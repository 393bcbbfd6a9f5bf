package app.api;

/**
 * The types an API is described by.
 */
public final class ApiDefinitions {

    /** Names an API by the client type C it builds and the options type O it takes. */
    public static class ApiKey<C, O extends OptionsSpec> {
    }

    /** Options an API is built with. */
    public interface OptionsSpec {
    }

    /** The calls an API offers. */
    public interface ApiSpec {
    }
}
