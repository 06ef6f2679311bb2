// Stand-in for NeoForge's IModBusEvent (plain host for this mod).
package net.neoforged.fml.event;

/** Marks events posted on the mod bus. */
public interface IModBusEvent {}
