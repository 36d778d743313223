/*
 * Style is the only member: an empty serializable class whose fixed serialVersionUID keeps its
 * serialized form stable when the class changes.
 */
package app.popup;

import java.io.Serializable;

/**
 * Options of a popup. PopupConfig keeps a Style, so it must be serializable.
 */
public class PopupOptions {
    public static class Style implements Serializable {
        private static final long serialVersionUID = 1L;
    }
}
