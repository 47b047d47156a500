package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for RongCloud's MessageTag annotation (not served / can't run on a JVM): names a message type on the
 * wire (value) and says how it is kept (flag: ISPERSISTED, ISCOUNTED, or both = 3).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Stored in the message history. */
    int ISPERSISTED = 1;
    /** Stored and counted as unread when received. */
    int ISCOUNTED = 2;

    String value();

    int flag() default ISPERSISTED;
}
