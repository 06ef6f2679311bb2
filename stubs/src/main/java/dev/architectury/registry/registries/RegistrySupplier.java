// Stand-in for Architectury's RegistrySupplier (plain host for this mod): a registered entry,
// made on first get().
package dev.architectury.registry.registries;

import java.util.function.Supplier;

public interface RegistrySupplier<T> extends Supplier<T> {}
