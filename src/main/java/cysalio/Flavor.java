package cysalio;

/**
 * The host's product flavour, from its BuildConfig.FLAVOR; null when unknown.
 */
public enum Flavor {
    NORMAL;

    public static Flavor fromString(String value) {
        for (Flavor flavor : values()) {
            if (flavor.name().equalsIgnoreCase(value)) {
                return flavor;
            }
        }
        return null;
    }
}
