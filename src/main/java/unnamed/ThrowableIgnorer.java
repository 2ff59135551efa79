/*
 * Kotlin one-argument function, arity 1 passed to Lambda, with two shared instances that differ
 * only in variant.
 */
package unnamed;

public final class ThrowableIgnorer extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ThrowableIgnorer handlerZero = new ThrowableIgnorer(0);
    public static final ThrowableIgnorer handlerOne = new ThrowableIgnorer(1);
    public final int variant;

    public ThrowableIgnorer(int variant) {
        super(1);
        this.variant = variant;
    }

    // Both variants accept the throwable and do nothing with it.
    @Override
    public final Object invoke(Object o) {
        int variant = this.variant;
        if (variant == 0) {
            // A non-Throwable argument fails this cast with ClassCastException; a variant other
            // than 0 or 1 throws NullPointerException below.
            Throwable throwable = (Throwable) o;
            return null;
        } else if (variant == 1) {
            Throwable throwable = (Throwable) o;
            return null;
        } else {
            throw null;
        }
    }
}
