// Stand-in for Minecraft 1.21's PacketCodecs (intermediary class_9135), host code: the int and
// boolean codecs.
package net.minecraft;

public final class class_9135 {
    private class_9135() {
    }

    public static final class_9139<class_9129, Integer> field_48550 = new class_9139<>() {
        public Integer decode(class_9129 buf) {
            return buf.readInt();
        }

        public void encode(class_9129 buf, Integer value) {
            buf.writeInt(value);
        }
    };

    public static final class_9139<class_9129, Boolean> field_48547 = new class_9139<>() {
        public Boolean decode(class_9129 buf) {
            return buf.readBoolean();
        }

        public void encode(class_9129 buf, Boolean value) {
            buf.writeBoolean(value);
        }
    };
}
