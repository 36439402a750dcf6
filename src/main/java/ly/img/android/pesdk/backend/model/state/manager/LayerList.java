package ly.img.android.pesdk.backend.model.state.manager;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;

/**
 * The ordered layer list of a {@link LayerListSettings}, bottom layer first.
 */
public class LayerList extends ArrayList<AbsLayerSettings> {
    public final LayerListSettings owner;

    public LayerList(LayerListSettings owner) {
        this.owner = owner;
    }

    /**
     * Index of the top layer, the last entry; -1 for an empty list.
     */
    public int topLayerIndex() {
        return size() - 1;
    }
}
