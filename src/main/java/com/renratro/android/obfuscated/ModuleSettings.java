package com.renratro.android.obfuscated;

/**
 * What a module's registrar is configured with (SpriteDurationRegistration.configure): the
 * editor's settings, an {@link EditorBuilder}.
 */
public interface ModuleSettings {
}
