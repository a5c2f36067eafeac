// Stand-in for Minecraft's ListTag: a list of tags (of any types; each element is stored with its own id).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;

    public ListTag() {
        this(new ArrayList<>());
    }

    ListTag(List<Tag> list) {
        this.list = list;
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int i, Tag t) {
        return list.set(i, t);
    }

    @Override
    public void add(int i, Tag t) {
        list.add(i, t);
    }

    @Override
    public Tag remove(int i) {
        return list.remove(i);
    }

    public Optional<CompoundTag> getCompound(int i) {
        return i >= 0 && i < size() ? get(i).asCompound() : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(int i) {
        return getCompound(i).orElseGet(CompoundTag::new);
    }

    public Optional<String> getString(int i) {
        return i >= 0 && i < size() ? get(i).asString() : Optional.empty();
    }

    public byte getId() {
        return TAG_LIST;
    }

    public ListTag copy() {
        List<Tag> out = new ArrayList<>(list.size());
        for (Tag t : list) out.add(t.copy());
        return new ListTag(out);
    }

    /**
     * The count is written first and an id before each element, unlike the NBT list format, which
     * writes one element type id ahead of the count.
     */
    public void write(DataOutput out) throws IOException {
        out.writeInt(list.size());
        for (Tag t : list) {
            out.writeByte(t.getId());
            t.write(out);
        }
    }

    @Override
    public Optional<ListTag> asList() {
        return Optional.of(this);
    }

    @Override
    public String toString() {
        return "[" + String.join(",", list.stream().map(Tag::toString).toList()) + "]";
    }
}
