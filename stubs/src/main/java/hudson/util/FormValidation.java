// Stand-in for Jenkins core's hudson.util.FormValidation: the answer shown beside a settings field.
package hudson.util;

import java.io.IOException;

public class FormValidation extends IOException {
    /**
     * There is no WARNING kind here, unlike Jenkins' FormValidation.Kind.
     */
    public enum Kind { OK, ERROR }

    public final Kind kind;

    private FormValidation(Kind kind, String message) {
        super(message);
        this.kind = kind;
    }

    public static FormValidation ok(String message) {
        return new FormValidation(Kind.OK, message);
    }

    public static FormValidation error(String message) {
        return new FormValidation(Kind.ERROR, message);
    }
}
