package ly.img.android.pesdk.backend.model.state.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ly.img.android.pesdk.backend.model.constant.RevertStrategy;

/**
 * Marks a plain field of a {@link Settings} class as part of its history state: {@link Settings#P()}
 * saves it and {@link Settings#V(Settings.SaveState)} puts it back, by the given strategy.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RevertibleField {
    RevertStrategy strategy();
}
