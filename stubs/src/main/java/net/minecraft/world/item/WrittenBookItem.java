// Stand-in for Minecraft's WrittenBookItem (plain host for this mod): a book whose pages are its
// WRITTEN_BOOK_CONTENT component.
package net.minecraft.world.item;

public class WrittenBookItem extends Item {
    public WrittenBookItem(Properties properties) { super(properties); }
}
