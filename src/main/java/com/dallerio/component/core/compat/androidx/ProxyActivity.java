/*
 * Declares a FragmentActivity subclass and twenty-six empty nested subclasses of it, grouped under
 * four holder classes: two in Standard and eight each in SingleTop, SingleTask and SingleInstance.
 * None of them adds a field or method, so each behaves exactly like FragmentActivity and differs
 * from the others only by its fully qualified class name.
 */
package com.dallerio.component.core.compat.androidx;

import androidx.fragment.app.FragmentActivity;

/**
 * Base for every nested A-class below; it overrides nothing, so they all inherit FragmentActivity
 * behaviour unchanged.
 */
public class ProxyActivity extends FragmentActivity {

    /**
     * Holder classes like this carry no state and only namespace their members, so the A1 here is
     * ProxyActivity.Standard.A1, a class separate from SingleTop.A1.
     */
    public static class Standard {
        public static class A1 extends ProxyActivity {
        }

        public static class A2 extends ProxyActivity {
        }
    }

    public static class SingleTop {
        public static class A1 extends ProxyActivity {
        }

        public static class A2 extends ProxyActivity {
        }

        public static class A3 extends ProxyActivity {
        }

        public static class A4 extends ProxyActivity {
        }

        public static class A5 extends ProxyActivity {
        }

        public static class A6 extends ProxyActivity {
        }

        public static class A7 extends ProxyActivity {
        }

        public static class A8 extends ProxyActivity {
        }
    }

    public static class SingleTask {
        public static class A1 extends ProxyActivity {
        }

        public static class A2 extends ProxyActivity {
        }

        public static class A3 extends ProxyActivity {
        }

        public static class A4 extends ProxyActivity {
        }

        public static class A5 extends ProxyActivity {
        }

        public static class A6 extends ProxyActivity {
        }

        public static class A7 extends ProxyActivity {
        }

        public static class A8 extends ProxyActivity {
        }
    }

    public static class SingleInstance {
        public static class A1 extends ProxyActivity {
        }

        public static class A2 extends ProxyActivity {
        }

        public static class A3 extends ProxyActivity {
        }

        public static class A4 extends ProxyActivity {
        }

        public static class A5 extends ProxyActivity {
        }

        public static class A6 extends ProxyActivity {
        }

        public static class A7 extends ProxyActivity {
        }

        public static class A8 extends ProxyActivity {
        }
    }
}
