/*
 * Holds the same set of classes as the androidx package: a FragmentActivity subclass and
 * twenty-six empty nested subclasses, two under Standard and eight each under SingleTop,
 * SingleTask and SingleInstance. It extends the same androidx FragmentActivity, so the two sets
 * behave identically and are told apart only by package and nested name.
 */
package com.dallerio.component.core.compat.v4;

import androidx.fragment.app.FragmentActivity;

/**
 * Overrides nothing, so every nested subclass runs plain FragmentActivity code.
 */
public class ProxyActivity extends FragmentActivity {

    public static class Standard {
        public static class A1 extends ProxyActivity {
        }

        public static class A2 extends ProxyActivity {
        }
    }

    /**
     * Holds no state; its classes A1 to A8 have identical code, and SingleTop.A3 and SingleTask.A3
     * are still separate classes by name.
     */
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
