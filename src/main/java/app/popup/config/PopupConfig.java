/*
 * Holds the settings for one popup as a serializable bean with fixed starting values: priority 1,
 * timeout 3000, the animated, cancelable, autoDismiss and dismissible flags on, forceShow off, and
 * icon, style and both activity classes null. nextActivity is the one field with a setter; the
 * others keep their defaults unless a serialized instance restores other values.
 */
package app.popup.config;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import app.popup.PopupOptions;

import java.io.Serializable;

/**
 * Serialization writes every non-transient field, so Style must be serializable too; if it is not,
 * writing a config that holds a style throws NotSerializableException.
 */
public class PopupConfig implements Serializable {
    private int priority = 1;
    private boolean animated = true;
    private boolean cancelable = true;
    private boolean autoDismiss = true;
    private boolean dismissible = true;
    private boolean forceShow = false;
    private int timeout = 3000;
    /**
     * Boxed so that null can mean no icon; unboxing getIcon() into an int without a null check
     * throws NullPointerException.
     */
    private Integer icon = null;
    private Class<? extends Activity> skipActivity = null;
    private Class<? extends Activity> nextActivity = null;
    private PopupOptions.Style style = null;

    /**
     * Passing null clears the stored class, so getNextActivity returns null again.
     */
    public void setNextActivity(@Nullable Class<? extends Activity> nextActivity) {
        this.nextActivity = nextActivity;
    }

    public int getPriority() {
        return priority;
    }

    @Nullable
    public Class<? extends Activity> getSkipActivity() {
        return skipActivity;
    }

    @Nullable
    @DrawableRes
    public Integer getIcon() {
        return icon;
    }

    @Nullable
    public PopupOptions.Style getStyle() {
        return style;
    }

    public int getTimeout() {
        return timeout;
    }

    @Nullable
    public Class<? extends Activity> getNextActivity() {
        return nextActivity;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public boolean isForceShow() {
        return forceShow;
    }
}
