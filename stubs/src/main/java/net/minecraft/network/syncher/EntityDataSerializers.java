// Stand-in for Minecraft's EntityDataSerializers (plain host for this mod).
package net.minecraft.network.syncher;

/**
 * These only name a class; Minecraft's serializers write and read values.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(Integer.class);
    public static final EntityDataSerializer<Long> LONG = new EntityDataSerializer<>(Long.class);
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>(Float.class);
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>(Boolean.class);
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>(String.class);

    private EntityDataSerializers() {}
}
