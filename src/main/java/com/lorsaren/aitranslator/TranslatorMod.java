/*
 * Serves as the mod's entry point: the constructor registers the mod configuration with the
 * current loading context and logs a message, and the class exposes the mod id and a shared logger
 * as constants.
 */
package com.lorsaren.aitranslator;

import com.lorsaren.aitranslator.config.TranslatorConfig;
import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * AI Translator Overlay — mod entry point; registers the mod configuration.
 */
@Mod(TranslatorMod.MODID)
public class TranslatorMod {

    public static final String MODID = "aitranslator";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TranslatorMod() {
        TranslatorConfig.register(ModLoadingContext.get());
        LOGGER.info("AI Translator Overlay loaded.");
    }
}
