package cysalio;

/**
 * The host's build type, from its BuildConfig.BUILD_TYPE; null when unknown.
 */
public enum BuildType {
    DEBUG, RELEASE;

    public static BuildType fromString(String value) {
        for (BuildType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
