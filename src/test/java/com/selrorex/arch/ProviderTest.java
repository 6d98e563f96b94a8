/*
 * Checks two things about Provider: that register files an instance under its own class and under
 * the types it extends or implements, with a later registration taking over the types both share,
 * and that provide fills the @Provide fields of a target, inherited ones included, from those
 * entries.
 */
package com.selrorex.arch;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class ProviderTest {

    interface Named {
    }

    interface Greeter extends Named {
    }

    static class Base implements Greeter {
    }

    static final class Child extends Base {
    }

    static class Target {
        @Provide
        Base base;
        @Provide
        Named named;
    }

    static final class SubTarget extends Target {
        @Provide
        Child child;
        Greeter notProvided;
    }

    @Test
    public void registersUnderEveryTypeAndProvidesInheritedFields() {
        Child child = new Child();
        Base base = new Base();
        Provider.register(child);
        // Registered second, so base takes over the types it shares with child, Base and Named
        // among them, while Child stays mapped to child.
        Provider.register(base);
        assertSame(child, Provider.get(Child.class));
        assertSame(base, Provider.get(Base.class));
        assertSame(base, Provider.get(Named.class));

        SubTarget target = new SubTarget();
        Provider.provide(target);
        assertSame(child, target.child);
        assertSame(base, target.base);
        assertSame(base, target.named);
        // notProvided has no @Provide, so provide leaves it null even though a Greeter is
        // registered.
        assertNull(target.notProvided);
    }
}
