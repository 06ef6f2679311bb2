// Stand-in for NeoForge's AttachmentHolder (plain host for this mod): attached data, made from the
// type's default on first read.
package net.neoforged.neoforge.attachment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, t -> type.createDefault()); }
    public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }
    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }
    public <T> T setData(AttachmentType<T> type, T value) { @SuppressWarnings("unchecked") T old = (T) attachments.put(type, value); return old; }
}
