package android.originalfun.catchtheball;

/**
 * 自动生成的帮助类，用于检查代码中的 Build 配置。
 */
public final class BuildConfig {
    /** 是否应将应用视为处于调试状态。 */
    public static final boolean DEBUG = true;
}
