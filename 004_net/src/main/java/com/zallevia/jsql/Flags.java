/*
 * Eight public compile-time boolean constants, all false; being static final, their values are
 * inlined wherever used.
 */
package com.zallevia.jsql;

public final class Flags {

   public static final boolean flagInt = false;

   public static final boolean flagTry = false;

   public static final boolean flagNew = false;

   public static final boolean flagFor = false;

   public static final boolean flagDo = false;

   public static final boolean flagIf = false;

   public static final boolean flagByte = false;

   public static final boolean flagA = false;
}
