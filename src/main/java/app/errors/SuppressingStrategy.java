package app.errors;

import app.checks.NullChecks;
import app.platform.ThrowableSupport;

public class SuppressingStrategy extends ThrowableSupport {
    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        NullChecks.checkParameter(cause, "cause");
        NullChecks.checkParameter(exception, "exception");
        cause.addSuppressed(exception);
    }
}
