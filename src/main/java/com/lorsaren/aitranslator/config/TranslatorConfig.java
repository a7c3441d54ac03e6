/*
 * Defines the translator's client settings as a Forge config spec: API key, chat-completions
 * endpoint, vision model, an optional translation model, request timeout and default target
 * language. A static block declares every value on one shared builder, grouped under "api" and
 * "defaults" sections, and the spec is built afterwards. Calling register binds the spec to a
 * client TOML file, after which the public value fields read that file's entries.
 */
package com.lorsaren.aitranslator.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public class TranslatorConfig {

    /**
     * Shared by the static block and SPEC; each push and comment call changes its state, so the
     * order of calls decides each key's section.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.ConfigValue<String> API_KEY;
    public static final ForgeConfigSpec.ConfigValue<String> API_ENDPOINT;
    public static final ForgeConfigSpec.ConfigValue<String> MODEL;
    public static final ForgeConfigSpec.ConfigValue<String> TRANSLATION_MODEL;
    public static final ForgeConfigSpec.IntValue REQUEST_TIMEOUT_SECONDS;
    public static final ForgeConfigSpec.ConfigValue<String> DEFAULT_TARGET_LANG;

    static {
        BUILDER.comment("AI Translator Overlay - Client Configuration")
               .push("api");

        API_KEY = BUILDER.comment(
                "Your OpenAI (or compatible) API key.",
                "Example: sk-xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx",
                "Defaults to Ollama (local/free), which accepts any non-empty value here."
            )
            .define("apiKey", "ollama");

        API_ENDPOINT = BUILDER.comment(
                "API endpoint for chat completions.",
                "Defaults to a local Ollama instance. You can point this at any OpenAI-compatible",
                "endpoint instead, e.g. OpenAI: https://api.openai.com/v1/chat/completions"
            )
            .define("apiEndpoint", "http://localhost:11434/v1/chat/completions");

        MODEL = BUILDER.comment(
                "Vision model to use for OCR + translation.",
                "Defaults to a local Ollama vision model. OpenAI examples: gpt-4o, gpt-4o-mini",
                "Other Ollama examples: llava"
            )
            .define("model", "minicpm-v");

        TRANSLATION_MODEL = BUILDER.comment(
                "Optional separate text model for the translation phase (leave blank to reuse 'model' above).",
                "Useful when your vision model is good at OCR but weak in the target language: keep",
                "a vision model for OCR and route the text-only translation step to a stronger model.",
                "Defaults to a multilingual Ollama text model. Other examples: mistral-nemo, qwen2.5, gpt-4o-mini"
            )
            .define("translationModel", "aya-expanse:8b");

        // Allowed range is 10 to 300 seconds, with 120 as the default.
        REQUEST_TIMEOUT_SECONDS = BUILDER.comment(
                "How long to wait for an API response, in seconds, before giving up.",
                "Raise this if you're running a large local model (e.g. via Ollama) that needs",
                "more time to generate a reply; lower it to fail faster on a slow/unreachable endpoint."
            )
            .defineInRange("requestTimeoutSeconds", 120, 10, 300);

        // Closes the "api" section so the next keys land under "defaults" instead.
        BUILDER.pop();

        BUILDER.push("defaults");

        DEFAULT_TARGET_LANG = BUILDER.comment("Default target language for translation.")
            .define("defaultTargetLanguage", "French");

        BUILDER.pop();
    }

    /**
     * Static initializers run in textual order, so this build happens after the static block has
     * defined every value.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    public static void register(ModLoadingContext ctx) {
        // Registered as a CLIENT config under a fixed file name.
        ctx.registerConfig(ModConfig.Type.CLIENT, SPEC, "aitranslator-client.toml");
    }
}
