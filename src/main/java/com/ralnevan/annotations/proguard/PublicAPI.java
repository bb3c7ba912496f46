package com.ralnevan.annotations.proguard;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks a type that belongs to the SDK's public surface. */
@Documented
@Target(ElementType.TYPE)
public @interface PublicAPI {
}
