/*
 * Exercises HookRegistry, which routes a method invocation to its registered callbacks or to a
 * replacement, together with handlers built on it. greet, other and setTag are static targets used
 * only for their Method objects; recorder stores each argument array in calls. Each test registers
 * entries and then calls dispatchInvocation with a receiver, the Method, the original result and
 * the arguments. It checks the value returned and what the callbacks received. tearDown resets SDK
 * state after every test.
 */
package com.apptimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HookEngineTest {
    /**
     * JUnit creates a new instance for each test, so calls starts empty every time.
     */
    private final List<Object[]> calls = new ArrayList<>();

    public static String greet(String name) {
        return name;
    }

    public static String other(String name) {
        return name;
    }

    public static void setTag(String tag, String value) {
    }

    /**
     * Records only the argument array, which is what the assertions compare.
     */
    private final MethodCallback recorder = new MethodCallback() {
        @Override
        public void onInvoke(Method method, Object target, Object[] arguments) {
            calls.add(arguments);
        }
    };

    @After
    public void tearDown() {
        StartTest.restart();
    }

    @Test
    public void setupStartsTheEngineWhichDeclinesAndHookDispatchRunsCallbacks() throws Exception {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "HookKey", new ApptimizeOptions());
        // After setup the engine has declined to hook: a pending message exists, it counts as
        // initialized without hooks and hooking is not active, yet manual dispatch below still
        // works.
        assertNotNull(HookRegistry.getPendingMessage());
        assertTrue(HookRegistry.isInitializedWithoutHooks());
        assertFalse(HookRegistry.isHookingActive());

        Method greet = HookEngineTest.class.getMethod("greet", String.class);
        HookRegistry.addCallbackEntry(greet, recorder, 1, false);
        // With only callbacks registered, dispatch returns the original result unchanged and the
        // callback receives the arguments.
        assertEquals("result", HookRegistry.dispatchInvocation(null, greet, "result", "Ann"));
        assertEquals(1, calls.size());
        assertArrayEquals(new Object[] {"Ann"}, calls.get(0));

        // Once the callback is removed, a further dispatch does not reach it, so calls keeps one
        // entry.
        HookRegistry.removeCallback(greet, recorder);
        HookRegistry.dispatchInvocation(null, greet, "result", "Bob");
        assertEquals(1, calls.size());
    }

    @Test
    public void aReplacementTakesThePlaceOfTheResultAndOfTheCallbacks() throws Exception {
        Method other = HookEngineTest.class.getMethod("other", String.class);
        HookRegistry.addCallbackEntry(other, recorder, 1, false);
        // A replacement turns the original result into the returned value; the callback registered
        // on the same method is not run.
        HookRegistry.registerReplacement(other, new ReplacementHook() {
            @Override
            public Object replace(Method method, Object receiver, Object result) {
                return "replaced " + result;
            }
        });
        assertEquals("replaced result", HookRegistry.dispatchInvocation(null, other, "result", "Ann"));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void aHookedAttributeSetterRecordsTheAttribute() throws Exception {
        final List<String> recorded = new ArrayList<>();
        // Overriding recordAttribute captures what the hooks record instead of passing it on.
        AttributeHooks hooks = new AttributeHooks(new EventTracker(null) {
            @Override
            void recordAttribute(AttributeNamespace namespace, String name, Object value) {
                recorded.add(namespace + " " + name + "=" + value);
            }
        });
        Method setTag = HookEngineTest.class.getMethod("setTag", String.class, String.class);
        HookRegistry.addCallbackEntry(setTag, new TextAttributeHandler(hooks), 2, false);
        // Only the first call is recorded, as a CUSTOM attribute named "plan"; the call with an
        // empty name adds nothing.
        HookRegistry.dispatchInvocation(null, setTag, null, "plan", "gold");
        HookRegistry.dispatchInvocation(null, setTag, null, "", "skipped");
        assertEquals(Arrays.asList("CUSTOM plan=gold"), recorded);
    }

    @Test
    public void theStackTraceReplacementDropsNativeCopiesOfTheFrameBefore() throws Exception {
        // install registers the replacement for Throwable.getStackTrace used below.
        HookInstaller.install();
        // Line number -2 marks a native frame. The copy repeats the class and method of the Java
        // frame before it and is dropped; the native frame of another class is kept.
        StackTraceElement java = new StackTraceElement("a.B", "run", "B.java", 10);
        StackTraceElement copy = new StackTraceElement("a.B", "run", null, -2);
        StackTraceElement other = new StackTraceElement("a.C", "call", null, -2);
        StackTraceElement[] frames = {java, copy, other};
        Throwable thrown = new Throwable();

        Object filtered = HookRegistry.dispatchInvocation(thrown, Throwable.class.getMethod("getStackTrace"), frames);
        assertArrayEquals(new StackTraceElement[] {java, other}, (Object[]) filtered);
        // A result that is not a frame array comes back as the same object.
        Object notFrames = "text";
        assertSame(notFrames, HookRegistry.dispatchInvocation(thrown, Throwable.class.getMethod("getStackTrace"), notFrames));
    }
}
