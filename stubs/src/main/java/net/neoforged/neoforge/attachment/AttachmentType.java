// Stand-in for NeoForge's AttachmentType (plain host for this mod): a default-value factory for
// data attached to a holder.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;

import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Attachment types built from a default-value supplier; unlike NeoForge, serialize here drops its
 * codec, so nothing is saved.
 */
public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;

    private AttachmentType(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }
    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(defaultValue); }
    T createDefault() { return defaultValue.get(); }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;

        private Builder(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }
        public Builder<T> serialize(Codec<T> codec, Predicate<? super T> shouldSerialize) { return this; }
        public AttachmentType<T> build() { return new AttachmentType<>(defaultValue); }
    }
}
