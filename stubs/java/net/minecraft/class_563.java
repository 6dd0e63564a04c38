// Stand-in for Minecraft 1.21's ElytraEntityModel (intermediary class_563), host code: poses the two
// wings as the game does before the mod's mixin adds to them, a fixed spread that is tucked further
// while sneaking.
package net.minecraft;

public class class_563 {
    private final class_630 field_3365 = new class_630(); // left wing
    private final class_630 field_27412 = new class_630(); // right wing

    public void method_17079(class_1309 entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                             float headYaw, float headPitch) {
        float pitch = (float) Math.toRadians(entity.method_18276() ? 40 : 15);
        float roll = (float) Math.toRadians(entity.method_18276() ? -45 : -15);
        field_3365.field_3654 = pitch;
        field_3365.field_3675 = 0;
        field_3365.field_3674 = roll;
        field_27412.field_3654 = pitch;
        field_27412.field_3675 = 0;
        field_27412.field_3674 = -roll;
    }

    public class_630 leftWing() {
        return field_3365;
    }

    public class_630 rightWing() {
        return field_27412;
    }
}
