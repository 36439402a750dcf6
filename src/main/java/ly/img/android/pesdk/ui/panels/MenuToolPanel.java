package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.ToolItem;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * The editor's main menu ("imgly_tool_mainmenu"), the root tool: the list of tools of
 * UiConfigMainMenu, where a tap opens that tool, and the close and save buttons of the editor.
 */
public class MenuToolPanel extends AbstractToolPanel implements DataSourceListAdapter.k<ToolItem> {
    public static final int LAYOUT_RESOURCE = R.layout.imgly_panel_tool_menu;

    @Nullable
    public HorizontalListView toolListView;
    @Nullable
    public DataSourceListAdapter toolAdapter;

    @Keep
    public MenuToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
    }

    @Override
    public int getLayoutResource() {
        return LAYOUT_RESOURCE;
    }

    @Override
    public void onAttached(Context context, @NonNull View panelView) {
        super.onAttached(context, panelView);

        toolListView = panelView.findViewById(R.id.imgly_menu_tool_list);
        toolAdapter = new DataSourceListAdapter();
        toolAdapter.H(getStateHandler().getStateModel(UiConfigMainMenu.class).getToolList());
        toolAdapter.K(this);
        toolListView.setAdapter(toolAdapter);

        panelView.findViewById(R.id.imgly_menu_close).setOnClickListener(v -> getMenuState().onCloseClicked());
        panelView.findViewById(R.id.imgly_menu_save).setOnClickListener(v -> getMenuState().onSaveClicked());
    }

    @Override
    public void onItemClick(ToolItem item) {
        getMenuState().pushToolById(item.getId());
    }

    @NonNull
    private UiStateMenu getMenuState() {
        return getStateHandler().getStateModel(UiStateMenu.class);
    }

    @Override
    public void onDetached() {
        if (toolAdapter != null) {
            // Lets go of the tool list, which lives on in the settings.
            toolAdapter.H(null);
            toolAdapter.K(null);
        }
        if (toolListView != null) {
            toolListView.setAdapter(null);
        }
        toolAdapter = null;
        toolListView = null;
    }
}
