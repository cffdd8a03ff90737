package cysalio;

/**
 * Lets the following reflective calls reach hidden framework members, where the runtime
 * restricts them; once per process, and a failure leaves things as they were.
 */
public final class FrameworkReflection {
    private static volatile boolean prepared;

    public static void prepare() {
        if (prepared) {
            return;
        }
        prepared = true;
        try {
            Class<?> runtime = Class.forName("dalvik.system.VMRuntime");
            Object vm = runtime.getMethod("getRuntime").invoke(null);
            runtime.getMethod("setHiddenApiExemptions", String[].class).invoke(vm, (Object) new String[]{"L"});
        } catch (Throwable ignore) {
        }
    }
}
