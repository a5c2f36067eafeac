// Stand-in for Minecraft's StringRepresentable: an enum with a serialized name, and its string codec.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        E[] all = values.get();
        return Codec.STRING.comapFlatMap(s -> {
            for (E e : all) if (e.getSerializedName().equals(s)) return DataResult.success(e);
            return DataResult.error(() -> "Unknown element name: " + s);
        }, StringRepresentable::getSerializedName);
    }
}
