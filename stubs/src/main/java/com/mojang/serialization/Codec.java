// Stand-in for DFU's Codec (plain host for this mod): the host never serialises through codecs.
package com.mojang.serialization;

public interface Codec<A> {
    default MapCodec<A> fieldOf(String name) { return new MapCodec<>() {}; }
}
