// Stand-in for Minecraft's PlayerSkin / SkinTextures (intermediary class_8685): body texture and arm model type.
package net.minecraft;

public record class_8685(class_8685.Texture comp_1626, class_7920 comp_1629) {

    // Stand-in for the skin's texture asset (ClientAsset.Texture in 1.21.9+; its intermediary name is not
    // known here): an asset id and the texture path the renderer binds.
    public record Texture(class_2960 id, class_2960 comp_3627) {
    }
}
