/*
 * Groups seven consecutive int constants, s1 to s7, in the nested class a_2; neither class has any
 * behaviour beyond an empty constructor.
 */
package com.google.android.gms.ads.d;

public final class a
{

    public static final class a_2 
    {

        public static final int s1 = 2131558465;
        public static final int s2 = 2131558466;
        public static final int s3 = 2131558467;
        public static final int s4 = 2131558468;
        public static final int s5 = 2131558469;
        public static final int s6 = 2131558470;
        public static final int s7 = 2131558471;

        public a_2()
        {
        }
    }


    public a()
    {
    }
}
