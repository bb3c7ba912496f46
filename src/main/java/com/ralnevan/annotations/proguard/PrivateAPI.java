package com.ralnevan.annotations.proguard;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks a type that only the SDK's own code may use. */
@Documented
@Target(ElementType.TYPE)
public @interface PrivateAPI {
}
