// Stand-in for NeoForge's IPayloadHandler (plain host for this mod).
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
