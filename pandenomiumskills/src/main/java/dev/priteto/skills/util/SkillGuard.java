/*
 * Sends short feedback text to a player object and logs errors, both with rate limits. blocked and
 * error build a message and pass it to message. message drops the text if the same player got one
 * within 2.5 seconds; otherwise it builds a chat Component and calls sendSystemMessage by
 * reflection. error also prints the stack trace, at most once every 30 seconds for the same
 * location, exception class and message.
 */
package dev.priteto.skills.util;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/** Reflection-resolved, throttled player feedback and error logging. */
public final class SkillGuard {
    /**
     * Weak keys let player objects be collected without explicit removal; the lookup and update
     * below run under the map's lock, so they happen as one step.
     */
    private static final Map<Object, Long> MESSAGES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<String, Long> WARNINGS = new ConcurrentHashMap<>();

    private SkillGuard() {}

    public static void blocked(Object player, String ability, String reason) {
        message(player, "[Priteto] " + ability + ": " + reason);
    }

    public static void error(Object player, String location, Throwable problem) {
        // The key combines location, exception class and message, so the same exception type with
        // a different message is throttled separately.
        String key = location + ':' + problem.getClass().getName() + ':' + problem.getMessage();
        long now = System.nanoTime();
        Long before = WARNINGS.putIfAbsent(key, now);
        // 30,000,000,000 ns is 30 seconds; putIfAbsent returns null for a key not seen before, so
        // the first occurrence always logs.
        if (before == null || now - before > 30_000_000_000L) {
            WARNINGS.put(key, now);
            System.err.println("[Priteto] " + location + " error (gameplay safeguards active): " + problem);
            problem.printStackTrace(System.err);
        }
        message(player, "[Priteto] " + location + " failed; please check the server log.");
    }

    private static void message(Object player, String text) {
        if (player == null) return;
        long now = System.nanoTime();
        synchronized (MESSAGES) {
            Long before = MESSAGES.get(player);
            // The timestamp is stored before sending, so a send that fails still uses up the 2.5
            // second window.
            if (before != null && now - before < 2_500_000_000L) return;
            MESSAGES.put(player, now);
        }
        try {
            Class<?> component = Class.forName("net.minecraft.network.chat.Component");
            Object msg = component.getMethod("literal", String.class).invoke(null, text);
            // The method is looked up on the player's runtime class, so any object with a public
            // sendSystemMessage(Component) works; anything else ends in the silent catch below.
            Method send = player.getClass().getMethod("sendSystemMessage", component);
            send.invoke(player, msg);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            // Diagnostic messaging must never be a new failure source.
        }
    }
}
