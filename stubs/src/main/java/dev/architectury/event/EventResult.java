// Stand-in for Architectury's EventResult (plain host for this mod): a listener's answer.
package dev.architectury.event;

/**
 * Only pass and interruptFalse exist here; Architectury's EventResult also has true and default
 * interrupts.
 */
public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null), FALSE = new EventResult(true, false);
    private final boolean interrupt;
    private final Boolean value;

    private EventResult(boolean interrupt, Boolean value) { this.interrupt = interrupt; this.value = value; }

    public static EventResult pass() { return PASS; }
    public static EventResult interruptFalse() { return FALSE; }
    public boolean interruptsFurtherEvaluation() { return interrupt; }
    public boolean isFalse() { return Boolean.FALSE.equals(value); }
}
