/*
 * A settings screen that loads its own PunchyConfig copy in the constructor and builds four rows:
 * the two speed-preset buttons, a jump-physics toggle, three link buttons and a centred Done
 * button. Every change goes through the same chain: mutate the config, push it into Punchy's
 * static fields with applyCombatToggles, save it, then echo a status line to the player. The draw
 * method recomputes the same vertical offsets to place the preset descriptions and section
 * headings in the gaps that the layout leaves between widget rows, so both calculations must
 * change together. Link buttons go through a confirmation screen that comes back here, and closing
 * returns to the parent screen.
 */
package com.valtevel.punchy.client.gui;

import com.valtevel.punchy.Punchy;
import com.valtevel.punchy.config.PunchyConfig;

import java.util.Locale;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_407;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_5676;
import net.minecraft.class_7919;

public class PunchyConfigScreen extends class_437 {
    private final class_437 parent;
    private final PunchyConfig config;

    private class_4185 vanillaButton;
    private class_4185 punchyaButton;
    private class_5676<Boolean> jumpPhysicsToggle;

    private static final int BUTTON_WIDTH = 150;
    private static final int BUTTON_HEIGHT = 20;
    private static final int TEXT_HEIGHT = 10;
    private static final int SMALL_GAP = 4;
    private static final int SECTION_GAP = 12;

    public PunchyConfigScreen(class_437 parent) {
        super(class_2561.method_43471("screen.punchy.config.title"));
        this.parent = parent;
        // The config is read once here and reused across layout passes, so edits survive a resize
        // that re-runs the layout.
        this.config = PunchyConfig.load();
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;

        // Layout: 3 blocos verticais (presets / gameplay / suporte) empilhados,
        // com alturas fixas, centralizados verticalmente na tela.
        // Margem 10px em cada extremidade.
        int sectionH = BUTTON_HEIGHT + SMALL_GAP + TEXT_HEIGHT; // 34
        // Three section heights plus three section gaps plus 20 px of margin; with a 240 px tall
        // screen that gives 158 px of content and startY = (240 - 158) / 2 + 10 = 51.
        int sectionsHeight = sectionH * 3 + SECTION_GAP * 3;
        int totalContentHeight = sectionsHeight + 20;  // +10 top margin +10 bottom margin
        int startY = (this.field_22790 - totalContentHeight) / 2 + 10;

        int currentY = startY;

        // 1) Presets de velocidade da animacao (Vanilla / Punchya).
        applySpeedPreset();
        int buttonGap = 10;
        int totalPresetWidth = BUTTON_WIDTH * 2 + buttonGap;
        int startX = centerX - totalPresetWidth / 2;

        this.vanillaButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("button.punchy.vanilla"),
                        b -> applyPreset(PunchyConfig.SpeedPreset.VANILLA))
                .method_46433(startX, currentY).method_46437(BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());

        this.punchyaButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("button.punchy.punchya"),
                        b -> applyPreset(PunchyConfig.SpeedPreset.PUNCHYA))
                .method_46433(startX + BUTTON_WIDTH + buttonGap, currentY).method_46437(BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());

        // Advances 46 px (34 + 12) past the preset row; the next 14 px step leaves room for the
        // gameplay heading that the draw method places at startY + 46.
        currentY += sectionH + SECTION_GAP;

        // 2) Configuracoes de gameplay: toggle centralizado de fisica de pulo,
        //    com tooltip.
        currentY += TEXT_HEIGHT + SMALL_GAP;
        int toggleWidth = 200;
        int toggleX = centerX - toggleWidth / 2;

        // The toggle starts from the stored flag; its callback applies before reporting because
        // sendSpeedStatus reads Punchy.ANIM_SPEED and not the config.
        this.jumpPhysicsToggle = this.method_37063(class_5676.method_32614(config.isJumpPhysicsEnabled())
                .method_32617(toggleX, currentY, toggleWidth, BUTTON_HEIGHT,
                        class_2561.method_43471("option.punchy.jump_physics"),
                        (btn, value) -> {
                            config.setJumpPhysicsEnabled(value);
                            Punchy.applyCombatToggles(this.config);
                            this.config.save();
                            sendSpeedStatus();
                        }));
        this.jumpPhysicsToggle.method_47400(class_7919.method_47407(
                class_2561.method_43471("option.punchy.jump_physics.tooltip")));

        // After this step the cursor sits at startY + 92, which is where the draw method puts the
        // support heading; the buttons follow 14 px lower.
        currentY += BUTTON_HEIGHT + SECTION_GAP;

        // 3) Links de suporte.
        currentY += TEXT_HEIGHT + SMALL_GAP;
        int smallButtonWidth = 100;
        int smallGap = 8;
        // 3 botoes lado-a-lado: Coffee, Discord, Bug report.
        int totalSmallWidth = smallButtonWidth * 3 + smallGap * 2;
        // Three 100 px buttons with two 8 px gaps make 316 px, so the row starts 158 px left of
        // centre.
        int smallStartX = centerX - totalSmallWidth / 2;

        // Botao de apoio primeiro.
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("button.punchy.buy_coffee"),
                        b -> openSupportLink())
                .method_46433(smallStartX, currentY)
                .method_46437(smallButtonWidth, BUTTON_HEIGHT)
                .method_46431());

        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("button.punchy.discord"),
                        b -> openDiscordLink())
                .method_46433(smallStartX + smallButtonWidth + smallGap, currentY)
                .method_46437(smallButtonWidth, BUTTON_HEIGHT)
                .method_46431());

        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("button.punchy.report_bug"),
                        b -> openBugLink())
                .method_46433(smallStartX + (smallButtonWidth + smallGap) * 2, currentY)
                .method_46437(smallButtonWidth, BUTTON_HEIGHT)
                .method_46431());

        currentY += BUTTON_HEIGHT + SECTION_GAP;

        // Botao centralizado Concluido.
        this.method_37063(class_4185.method_46430(
                        class_5244.field_24334,
                        b -> method_25419())
                .method_46433(centerX - BUTTON_WIDTH / 2, currentY).method_46437(BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());

        // Runs last because it needs both preset buttons built; it also sends the first status
        // message.
        updateSelected();
    }

    /**
     * The translucent fill is drawn first and the parent draw last, so headings and descriptions
     * sit under the widgets.
     */
    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Fundo preto semi-transparente.
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x90000000);

        int centerX = this.field_22789 / 2;

        // Titulo centralizado no topo.
        guiGraphics.method_27534(this.field_22793, this.field_22785, centerX, 15, 0xFFFFFF);

        // Mesmo calculo de init() — texto explicativo do bloco aparece abaixo
        // dos botoes de preset.
        int sectionH = BUTTON_HEIGHT + SMALL_GAP + TEXT_HEIGHT;
        int sectionsHeight = sectionH * 3 + SECTION_GAP * 3;
        int totalContentHeight = sectionsHeight + 20;
        // Must stay identical to the layout calculation, otherwise the descriptions and headings
        // drift away from their buttons.
        int startY = (this.field_22790 - totalContentHeight) / 2 + 10; // +10 = top margin

        // Linhas de detalhe: descrevem o que cada preset de velocidade faz.
        // Alinhadas com o bloco dos botoes (mesma largura total, mesma centralizacao).
        int detailY = startY + BUTTON_HEIGHT + SMALL_GAP;
        int totalPresetWidth = BUTTON_WIDTH * 2 + 10;
        int leftPresetX = centerX - totalPresetWidth / 2;
        drawCenteredText(guiGraphics, class_2561.method_43471("screen.punchy.config.vanilla_desc"),
                leftPresetX + BUTTON_WIDTH / 2, detailY, 0xA0A0A0);
        drawCenteredText(guiGraphics, class_2561.method_43471("screen.punchy.config.punchya_desc"),
                leftPresetX + BUTTON_WIDTH + 10 + BUTTON_WIDTH / 2, detailY, 0xA0A0A0);

        // Secao titulada "Configuracoes de gameplay" precedendo o toggle unico.
        int gameplaySectionY = detailY + TEXT_HEIGHT + SECTION_GAP;
        guiGraphics.method_27534(this.field_22793, class_2561.method_43471("screen.punchy.config.gameplay_settings"),
                centerX, gameplaySectionY, 0xFFD700);

        // Secao titulada "Suporte" precedendo os botoes de links.
        int supportSectionY = gameplaySectionY + TEXT_HEIGHT + SMALL_GAP + BUTTON_HEIGHT + SECTION_GAP;
        guiGraphics.method_27534(this.field_22793, class_2561.method_43471("screen.punchy.config.support_title"),
                centerX, supportSectionY, 0x55FF55);

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void drawCenteredText(class_332 graphics, class_2561 text, int centerX, int y, int color) {
        graphics.method_27534(this.field_22793, text, centerX, y, color);
    }

    /**
     * The flag is set false on the button of the current preset and true on the other, so clicking
     * the current preset again is prevented while switching stays possible.
     */
    private void updateSelected() {
        boolean vanillaSelected = config.getSpeedPreset() == PunchyConfig.SpeedPreset.VANILLA;
        boolean punchyaSelected = config.getSpeedPreset() == PunchyConfig.SpeedPreset.PUNCHYA;

        if (this.vanillaButton != null) this.vanillaButton.field_22763 = !vanillaSelected;
        if (this.punchyaButton != null) this.punchyaButton.field_22763 = !punchyaSelected;

        sendSpeedStatus();

    }

    private void sendSpeedStatus() {
        class_310 client = this.field_22787;
        // With no client or no field_1724, for example when the screen is opened from the title
        // menu, no status is sent.
        if (client == null || client.field_1724 == null) return;

        // Locale.ROOT keeps the decimal point a dot whatever the user's locale, so a speed of 2
        // shows as "2.0".
        String multiplier = String.format(Locale.ROOT, "%.1f", Punchy.ANIM_SPEED);
        class_2561 presetName = class_2561.method_43471(config.getSpeedPreset().translationKey());
        class_2561 jumpState = class_2561.method_43471(config.isJumpPhysicsEnabled()
                ? "state.punchy.on"
                : "state.punchy.off");

        class_2561 message = class_2561.method_43469(
                "message.punchy.speed_status",
                presetName,
                multiplier,
                jumpState);

        client.field_1724.method_7353(message, true);
    }

    /**
     * Order matters: applying before saving makes the static speeds current, and updateSelected
     * then reports them and refreshes which button is selectable.
     */
    private void applyPreset(PunchyConfig.SpeedPreset preset) {
        config.setSpeedPreset(preset);
        applySpeedPreset();
        config.save();
        updateSelected();
    }

    /**
     * The whole config is re-applied, so cooldown, indicator, compat-pack and debug flags are also
     * refreshed from this copy, not only the speeds.
     */
    private void applySpeedPreset() {
        Punchy.applyCombatToggles(this.config);
    }

    // Botao "Buy Me a Coffee" - link direto.
    private void openSupportLink() {
        openLink("https://donate.example/support");
    }

    // Botao "Discord" - link direto.
    private void openDiscordLink() {
        openLink("https://chat.example/invite");
    }

    // Botao "Report bug" - usa o mesmo link do Discord.
    private void openBugLink() {
        openLink("https://chat.example/invite");
    }

    // Helper unificado: muda a tela atual para a tela nativa de confirmacao de
    // link, que mostra a URL completa e exige confirmacao.
    // Ao confirmar, abre no browser do SO e volta para esta tela. Ao cancelar,
    // so volta.
    private void openLink(String url) {
        if (this.field_22787 == null) return;
        this.field_22787.method_1507(new class_407(
                confirmed -> {
                    if (confirmed) class_156.method_668().method_670(url);
                    // Both outcomes reopen this same instance, so the edited config and its values
                    // are kept.
                    this.field_22787.method_1507(this);
                },
                url, true));
    }

    @Override
    public void method_25419() {
        // Reached from the Done button as well as from the base screen's close handling; it only
        // switches screens, since every change was already saved when it was made.
        this.field_22787.method_1507(this.parent);
    }
}
