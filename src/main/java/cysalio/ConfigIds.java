/*
 * Gathers Android string resource ids from the generated R class as int constants in the nested
 * Keys class, so code can name a setting's preference key and its fallback value through one
 * place.
 */
package cysalio;

import com.qh.mse.answer.R;

/**
 *  Defined Config Ids
 */
public final class ConfigIds {
    /**
     * Most settings come as a pair: a _KEY id for the preference name and a _DEFAULT id for its
     * fallback value. CHOOSE_PRE_INSTALLED_MODEL_KEY and ENABLE_CUSTOM_SETTINGS_KEY have no
     * _DEFAULT partner here.
     */
    public static final class Keys{
        /**
         * Each constant is a resource id, not the text itself, so resolve it with
         * Context.getString or Resources.getString before using it as a key or value.
         */
        public static final int CHOOSE_PRE_INSTALLED_MODEL_KEY = R.string.CHOOSE_PRE_INSTALLED_MODEL_KEY;
        public static final int CPU_POWER_MODE_DEFAULT = R.string.CPU_POWER_MODE_DEFAULT;
        public static final int CPU_POWER_MODE_KEY = R.string.CPU_POWER_MODE_KEY;
        public static final int CPU_THREAD_NUM_DEFAULT = R.string.CPU_THREAD_NUM_DEFAULT;
        public static final int CPU_THREAD_NUM_KEY = R.string.CPU_THREAD_NUM_KEY;
        public static final int ENABLE_CUSTOM_SETTINGS_KEY = R.string.ENABLE_CUSTOM_SETTINGS_KEY;
        public static final int IMAGE_PATH_DEFAULT = R.string.IMAGE_PATH_DEFAULT;
        public static final int IMAGE_PATH_KEY = R.string.IMAGE_PATH_KEY;
        public static final int INPUT_COLOR_FORMAT_DEFAULT = R.string.INPUT_COLOR_FORMAT_DEFAULT;
        public static final int INPUT_COLOR_FORMAT_KEY = R.string.INPUT_COLOR_FORMAT_KEY;
        public static final int INPUT_MEAN_DEFAULT = R.string.INPUT_MEAN_DEFAULT;
        public static final int INPUT_MEAN_KEY = R.string.INPUT_MEAN_KEY;
        public static final int INPUT_SHAPE_DEFAULT = R.string.INPUT_SHAPE_DEFAULT;
        public static final int INPUT_SHAPE_KEY = R.string.INPUT_SHAPE_KEY;
        public static final int INPUT_STD_DEFAULT = R.string.INPUT_STD_DEFAULT;
        public static final int INPUT_STD_KEY = R.string.INPUT_STD_KEY;
        public static final int LABEL_PATH_DEFAULT = R.string.LABEL_PATH_DEFAULT;
        public static final int LABEL_PATH_KEY = R.string.LABEL_PATH_KEY;
        public static final int MODEL_PATH_DEFAULT = R.string.MODEL_PATH_DEFAULT;
        public static final int MODEL_PATH_KEY = R.string.MODEL_PATH_KEY;
        public static final int SCORE_THRESHOLD_DEFAULT = R.string.SCORE_THRESHOLD_DEFAULT;
        public static final int SCORE_THRESHOLD_KEY = R.string.SCORE_THRESHOLD_KEY;
    }
}
