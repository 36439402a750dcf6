/*
 * Drives a RecyclerView grid whose rows are AdapterItem objects: a leading run of HeaderBinder
 * rows, then content rows that subclasses build from loaded data. Loading runs loadItems on a
 * single-thread executor through LoadTask. onDataLoaded then swaps the content rows and keeps the
 * headers. The loading flag raised in between also tells the broadcast receiver to queue sync
 * intents until the load ends. Zoom steps through parallel span and view-type tables, while
 * selection mode tracks picked rows in selectedItems and reports changes to the registered
 * listeners.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.receiver.AdapterBroadcastReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MediaGridAdapter2<T extends Parcelable, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{
    /**
     * Runs the subclass's loadItems off the main thread and hands the result to onDataLoaded on
     * the main thread; the loading flag is raised in onPreExecute, before the background work
     * starts, and lowered again in onDataLoaded.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadTask extends AsyncTask<Void, Object, List<T>>
    {

        /**
         * Holds the application context weakly, not the activity, so the task does not keep the
         * activity alive; loadItems receives whatever get returns when the background work runs.
         */
        public final WeakReference<Context> contextRef = new WeakReference<>(MediaGridAdapter2.this.activity.getApplicationContext());
        public final boolean forceReload;

        @Override
        public List<T> doInBackground(Void... avoid)
        {
            return MediaGridAdapter2.this.loadItems(contextRef.get());
        }

        @Override
        public void onPostExecute(@NonNull List<T> list)
        {
            super.onPostExecute(list);
            MediaGridAdapter2.this.onDataLoaded(list);
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            MediaGridAdapter2.this.loading = true;
        }

        /**
         * The flag is the value given to createLoadTask: isForceReload for startLoad, false for
         * restartLoad.
         */
        public LoadTask(boolean flag)
        {
            forceReload = flag;
        }
    }


    /**
     * Zoom tables indexed by zoomIndex, which stays within 0 to 3: zoomSpans holds the span passed
     * to applySpan and viewTypes the view reported to analytics, so both arrays must keep the same
     * length.
     */
    public static final int zoomSpans[] = {
        1, 1, 2, 3
    };
    public static final UIView viewTypes[] = {
        UIView.Day, UIView.Day, UIView.Month, UIView.Year
    };
    /**
     * Filled once, in the static initializer, from app resources.
     */
    public static final int portraitColumns[];
    public static final int landscapeColumns[];
    public static final int gridPadding;
    public final Activity activity;
    public final LayoutInflater inflater;
    public final ExecutorService executor;
    /**
     * Told when selection starts and ends, when the selected range changes and when a load reports
     * its size.
     */
    public final List<PlaybackListener> selectionListeners;
    /**
     * Membership follows AdapterItem equality; a header counts as selected when its whole section
     * is in here, see isSelected.
     */
    public final Set<AdapterItem> selectedItems;
    public final Logger logger = LoggerFactory.getLogger(getClass());
    public AsyncTask<Void, Object, List<T>> loadTask;
    public AdapterBroadcastReceiver<T> receiver;
    public boolean loading;
    public final android.view.View.OnLongClickListener longClickListener;
    public final android.view.View.OnClickListener clickListener;
    public android.view.View.OnClickListener itemClickListener;
    public List<MultiSelectExitListener> zoomListeners;
    /**
     * Rows in display order, leading HeaderBinder rows first; as a copy-on-write list, the loops
     * below iterate a snapshot that changes made meanwhile do not disturb.
     */
    public List<AdapterItem> items;
    public boolean footerShown;
    public boolean selecting;
    public int currentSpan;
    /**
     * Set by a long press before selection mode starts, so listeners can tell how it was entered;
     * every select click resets it.
     */
    public boolean longPressed;
    /**
     * Starts at 1, so the first span is zoomSpans[1], which is 1.
     */
    public int zoomIndex;
    public boolean selectionEnabled;
    public boolean refreshEnabled;

    public MediaGridAdapter2(Activity activity1)
    {
        selectedItems = new HashSet<>(0);
        zoomIndex = 1;
        executor = Executors.newFixedThreadPool(1);
        items = new CopyOnWriteArrayList<>();
        activity = activity1;
        currentSpan = zoomSpans[zoomIndex];
        selectionListeners = new ArrayList<>(1);
        zoomListeners = new ArrayList<>();
        inflater = LayoutInflater.from(activity1);
        // The three listeners only forward to the final methods below; itemClickListener is not
        // final and can be replaced.
        longClickListener = new android.view.View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view)
            {
                return onItemLongClick(view);
            }
        };
        clickListener = new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                onItemSelectClick(view);
            }
        };
        itemClickListener = new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                onItemClick(view);
            }
        };
    }

    /**
     * A plain tap first enters selection mode, when allowed, then is handled as a selection
     * toggle.
     */
    public final void onItemClick(View view)
    {
        if(!isSelectionMode())
            startSelectionMode();
        clickListener.onClick(view);
    }

    /**
     * Toggles the tapped row's section: the row comes from the view tag, and setRangeSelected
     * selects or deselects everything getItemsInSection returns for its index. The tap is ignored
     * unless selection is enabled and the mode is on, or when the tag is not an AdapterItem.
     */
    public final void onItemSelectClick(View view)
    {
        longPressed = false;
        if(selectionEnabled && isSelectionMode())
        {
            Object obj1 = view.getTag();
            if(obj1 instanceof AdapterItem)
            {
                AdapterItem adapteritem = (AdapterItem)view.getTag();
                int i = items.indexOf(adapteritem);
                boolean flag;
                if(!isSelected(adapteritem))
                    flag = true;
                else
                    flag = false;
                setRangeSelected(i, flag);
            }
        }
    }

    /**
     * longPressed is set before startSelectionMode so listeners receive true; performClick then
     * fires the view's click listener for the first toggle. True consumes the long press; false
     * lets it pass when selection is disabled.
     */
    public final boolean onItemLongClick(View view)
    {
        longPressed = true;
        if(!selectionEnabled)
            return false;
        startSelectionMode();
        view.performClick();
        return true;
    }

    /**
     * Counts only the unbroken run at the start: rows [header, header, item, header] give 2.
     */
    public int countLeadingHeaders()
    {
        int i;
        for(i = 0; i < items.size() && items.get(i) instanceof HeaderBinder; i++)
        {
        }
        return i;
    }

    /**
     * Steps zoomIndex up and applies it; at the last index the step is undone and nothing is
     * logged or reloaded. From 3, i becomes 4, exceeds 3 and is clamped back to 3.
     */
    public void zoomIn()
    {
        int i = 1 + zoomIndex;
        zoomIndex = i;
        if(i > -1 + zoomSpans.length)
            zoomIndex = -1 + zoomSpans.length;
        else
            applyZoom(UIEventAction.PinchToZoomIn);
    }

    /**
     * Mirror of zoomIn, clamped at 0.
     */
    public void zoomOut()
    {
        int i = -1 + zoomIndex;
        zoomIndex = i;
        if(i < 0)
            zoomIndex = 0;
        else
            applyZoom(UIEventAction.PinchToZoomOut);
    }

    /**
     * Logs the action with the new level's view type, drops rows through the subclass's
     * clearItems, then applies the new span, which starts a load if the list is left empty; zoom
     * listeners then get the new index.
     */
    public final void applyZoom(UIEventAction uieventaction)
    {
        UiEventTracker.logViewActionPerformed(activity, uieventaction, viewTypes[zoomIndex], UIEventScreen.Gallery);
        clearItems();
        applySpan(zoomSpans[zoomIndex]);
        for(MultiSelectExitListener multiselectexitlistener : zoomListeners)
            multiselectexitlistener.onZoomChanged(zoomIndex);
    }

    /**
     * Treats the first row as a header; null on an empty list.
     */
    public HeaderBinder getFirstHeader()
    {
        if(items.size() > 0)
            return (HeaderBinder)items.get(0);
        else
            return null;
    }

    public List<HeaderBinder> getHeaders()
    {
        ArrayList arraylist = new ArrayList();
        for(int i = 0; i < items.size(); i++)
        {
            Object obj = items.get(i);
            if(!(obj instanceof HeaderBinder))
                break;
            arraylist.add((HeaderBinder)obj);
        }

        return arraylist;
    }

    /**
     * A header already in the list, by contains, is ignored; a new one goes to the top.
     */
    public void addHeader(HeaderBinder headerbinder)
    {
        if(!items.contains(headerbinder))
        {
            items.add(0, headerbinder);
            notifyItemInserted(0);
        }
    }

    public void addZoomListener(MultiSelectExitListener multiselectexitlistener)
    {
        zoomListeners.add(multiselectexitlistener);
    }

    public void setSelectionEnabled(boolean flag)
    {
        selectionEnabled = flag;
    }

    /**
     * Ends selection mode, calls onFinished on each listener and redraws every row; selectedItems
     * stays filled until startSelectionMode empties it next time.
     */
    public void clearSelection()
    {
        if(!selecting)
        {
            return;
        } else
        {
            selecting = false;
            Iterator iterator = selectionListeners.iterator();
            do
            {
                if(!iterator.hasNext())
                {
                    notifyDataSetChanged();
                    return;
                }
                PlaybackListener playbacklistener = (PlaybackListener)iterator.next();
                playbacklistener.onFinished();
            } while(true);
        }
    }

    /**
     * Rows after the leading headers: 10 rows with 2 headers give 8.
     */
    public int getContentCount()
    {
        return items.size() - countLeadingHeaders();
    }

    /** True when some row shows a data item (a file), as opposed to headers only. */
    public boolean hasSelectableItems()
    {
        for(AdapterItem adapteritem : items)
            if(adapteritem.getData() != null)
                return true;
        return false;
    }

    @NonNull
    @WorkerThread
    public abstract List<T> loadItems(@NonNull Context context);

    /**
     * Collects the data of every row, selected or not, in display order; rows without data are
     * skipped, and data that is not Parcelable throws at the cast and is skipped too.
     */
    public List<T> getSelectedParcelables()
    {
        ArrayList arraylist = new ArrayList(items.size());
        Iterator iterator = items.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            AdapterItem adapteritem = (AdapterItem)iterator.next();
            if(adapteritem.getData() != null)
            {
                try
                {
                    arraylist.add((Parcelable)adapteritem.getData());
                }
                catch(ClassCastException classcastexception) { }
            }
        } while(true);
        return arraylist;
    }

    /**
     * A FloatingHeader is selected when every row of its section is; for an empty section
     * containsAll returns true.
     */
    public boolean isSelected(AdapterItem adapteritem)
    {
        if(adapteritem instanceof FloatingHeader)
            return selectedItems.containsAll(getItemsInSection(items.indexOf(adapteritem)));
        else
            return selectedItems.contains(adapteritem);
    }

    /**
     * True for zoom indices 0 to 2, false only at 3.
     */
    public boolean isCompactZoom()
    {
        return zoomIndex <= 2;
    }

    /**
     * Starts a task only when none exists or the last one has finished; a call while a load runs
     * is dropped, so the scan and queue broadcasts below never stack loads.
     */
    public void startLoad()
    {
        boolean flag;
        if(loadTask == null || loadTask.getStatus() == android.os.AsyncTask.Status.FINISHED)
            flag = true;
        else
            flag = false;
        if(!flag)
            return;
        loadTask = createLoadTask(isForceReload()).executeOnExecutor(executor, new Void[0]);
    }

    /**
     * Cancels a running task and always starts a new one without force reload; with one executor
     * thread, the new task waits until the cancelled one leaves it.
     */
    public void restartLoad()
    {
        if(loadTask != null && loadTask.getStatus() != android.os.AsyncTask.Status.FINISHED)
            loadTask.cancel(true);
        loadTask = createLoadTask(false).executeOnExecutor(executor, new Void[0]);
    }

    public void cancelLoad()
    {
        TaskUtils.cancel(loadTask);
    }

    /**
     * Subclasses may return their own task; startLoad and restartLoad run whatever comes back on
     * the adapter's executor.
     */
    public AsyncTask<Void, Object, List<T>> createLoadTask(boolean flag)
    {
        return (new LoadTask(flag));
    }

    /** With refresh enabled, every load reloads the items from scratch. */
    public void setRefreshEnabled(boolean flag)
    {
        refreshEnabled = flag;
    }

    public boolean isForceReload()
    {
        return refreshEnabled;
    }

    @Override
    public final int getItemCount()
    {
        return items.size();
    }

    /**
     * Ids come from each row's hashCode, so rows with equal hash codes share an id.
     */
    @Override
    public final long getItemId(int i)
    {
        return (long)items.get(i).hashCode();
    }

    /**
     * The row's layout id doubles as its view type; onCreateViewHolder relies on this to inflate
     * it.
     */
    @Override
    public final int getItemViewType(int i)
    {
        return items.get(i).getLayoutId();
    }

    public abstract void onItemsRemoved(List<T> list);

    public abstract void onItemsLoaded(List<T> list);

    /**
     * An empty result keeps the current rows. Otherwise content rows are dropped, headers kept,
     * the subclass adds the new ones, and intents the receiver queued during the load are flushed,
     * only in this case. Listeners get the result size either way.
     */
    public void onDataLoaded(List<T> list)
    {
        loading = false;
        if(list.size() > 0)
        {
            removeItems(true);
            addItems(list);
            if(receiver != null)
                receiver.flushQueuedIntents();
        }
        Iterator iterator = selectionListeners.iterator();
        do
        {
            if(!iterator.hasNext())
                return;
            PlaybackListener playbacklistener = (PlaybackListener)iterator.next();
            playbacklistener.onIndexChanged(list.size());
        } while(true);
    }

    /**
     * For loads that report only a count: lowers the flag and flushes queued intents whatever the
     * count.
     */
    public void onLoadFinished(int i)
    {
        loading = false;
        if(receiver != null)
            receiver.flushQueuedIntents();
        Iterator iterator = selectionListeners.iterator();
        do
        {
            if(!iterator.hasNext())
                return;
            PlaybackListener playbacklistener = (PlaybackListener)iterator.next();
            playbacklistener.onIndexChanged(i);
        } while(true);
    }

    public boolean isLoading()
    {
        return loading;
    }

    public void onPreLoad(List<T> list, long l, UIEventAction uieventaction)
    {
    }

    public void onPostRemove(List<T> list, long l, UIEventAction uieventaction)
    {
    }

    // Sync broadcasts, handed over on the main thread by AdapterBroadcastReceiver. While a load
    // runs, updates are paused and the receiver queues them until the load has finished.
    public boolean isUpdatePaused()
    {
        return loading;
    }

    /**
     * These handlers only forward to hooks: updateItems to onItemsRemoved, addScannedItems to
     * onItemsLoaded, removeDeletedItems to onPostRemove, removeItemsDeletedFromDevice to
     * onPostLoad.
     */
    public void updateItems(List<T> list)
    {
        onItemsRemoved(list);
    }

    public void addScannedItems(List<T> list)
    {
        onItemsLoaded(list);
    }

    public void removeDeletedItems(List<T> list, long sizeInBytes, UIEventAction uieventaction)
    {
        onPostRemove(list, sizeInBytes, uieventaction);
    }

    public void removeItemsDeletedFromDevice(List<T> list, long sizeInBytes, UIEventAction uieventaction)
    {
        onPostLoad(list, sizeInBytes, uieventaction);
    }

    /**
     * Both reload through startLoad, so they do nothing while a load is running.
     */
    public void onScanDone()
    {
        startLoad();
    }

    public void onFileQueued()
    {
        startLoad();
    }

    @Override
    public final void onBindViewHolder(@NonNull VH viewholder, int i)
    {
        items.get(i).bind(viewholder, i, this);
    }

    /**
     * Builds the holder from the first row whose layout id matches the view type, inflating that
     * layout without attaching it to the parent.
     */
    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public final VH onCreateViewHolder(@NonNull ViewGroup viewgroup, int i1)
    {
        Iterator iterator = items.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            AdapterItem adapteritem = (AdapterItem)iterator.next();
            if(adapteritem.getLayoutId() == i1)
            {
                return (VH) adapteritem.createViewHolder(inflater.inflate(adapteritem.getLayoutId(), viewgroup, false), this);
            }
        } while(true);
        // No item uses this view type: hand back an empty placeholder holder
        return (VH) new RecyclerView.ViewHolder(new View(activity.getApplicationContext()))
        {

        };
    }

    public boolean isFooterShown()
    {
        return footerShown;
    }

    public void setFooterShown(boolean flag)
    {
        footerShown = flag;
    }

    public void onPostLoad(List<T> list, long l, UIEventAction uieventaction)
    {
    }

    public abstract void clearItems();

    /**
     * With rows present only the column count changes; an empty adapter starts a load instead,
     * unless one is already running.
     */
    public void applySpan(int i1)
    {
        currentSpan = i1;
        if(getItemCount() > 0)
            applyColumns(i1);
        else
        if(!loading)
            startLoad();
    }

    public abstract void applyColumns(int i);

    public void onAttach()
    {
    }

    /**
     * Drops all rows and reapplies the current span, which reloads when clearItems left the list
     * empty.
     */
    @CallSuper
    public void refresh()
    {
        clearItems();
        applySpan(currentSpan);
    }

    public void onDetach()
    {
    }

    public abstract void addItems(@NonNull List<T> list);

    /**
     * Read by registerReceiver to choose optional actions; by default only new scanned items are
     * listened for.
     */
    public boolean listensNewItemScanned()
    {
        return true;
    }

    public boolean listensScanDone()
    {
        return false;
    }

    public boolean listensNewFileQueued()
    {
        return false;
    }

    /**
     * Registers at most once; SyncItemUpdated and SyncItemDeleted are always in the filter, the
     * other actions depend on the listens hooks. The double cast only adapts the generic type for
     * the receiver.
     */
    public void registerReceiver()
    {
        if(receiver != null)
            return;
        receiver = new AdapterBroadcastReceiver<>((MediaGridAdapter2<T, RecyclerView.ViewHolder>) (MediaGridAdapter2) this);
        IntentFilter intentfilter = new IntentFilter("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
        if(listensNewItemScanned())
            intentfilter.addAction("com.renratro.android.home.intent.sync.action.NewItemScanned");
        intentfilter.addAction("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
        intentfilter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
        if(listensScanDone())
            intentfilter.addAction("com.renratro.android.home.intent.sync.action.ScanDone");
        if(listensNewFileQueued())
            intentfilter.addAction("com.renratro.android.home.intent.sync.action.NewFileQueued");
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentfilter);
    }

    /**
     * Stops the receiver's executor, unregisters it and clears the field so registerReceiver can
     * create a new one.
     */
    @CallSuper
    public void unregisterReceiver()
    {
        if(receiver != null)
        {
            receiver.shutdownExecutor();
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void removeItem(HeaderBinder headerbinder)
    {
        int i = items.indexOf(headerbinder);
        if(i >= 0)
        {
            items.remove(i);
            notifyItemRemoved(i);
        }
    }

    /**
     * Keeps the leading header run and drops every later row; with 2 headers and 5 rows, j is 5
     * and the notify is notifyItemRangeRemoved(2, 5). Callers passing false must notify the
     * RecyclerView themselves.
     */
    public void removeItems(boolean flag)
    {
        ArrayList arraylist = new ArrayList();
        for(int i = 0; i < items.size(); i++)
        {
            AdapterItem adapteritem = items.get(i);
            if(!(adapteritem instanceof HeaderBinder))
                break;
            arraylist.add((HeaderBinder)adapteritem);
        }

        int j = items.size() - arraylist.size();
        items.clear();
        items.addAll(arraylist);
        if(flag)
            notifyItemRangeRemoved(items.size(), j);
    }

    public int getCurrentSpan()
    {
        return currentSpan;
    }

    public abstract String getSectionTitle(int i);

    public abstract List<AdapterItem> getItemsInSection(int i);

    /**
     * Adds or removes the whole section of row i, reports the new total to listeners, then redraws
     * the rows after i, taking the section's rows to follow it directly: a section of 3 at index 4
     * redraws rows 5 to 7.
     */
    public void setRangeSelected(int i, boolean flag)
    {
        List list = getItemsInSection(i);
        if(flag)
            selectedItems.addAll(list);
        else
            selectedItems.removeAll(list);
        for(Iterator iterator = selectionListeners.iterator(); iterator.hasNext(); ((PlaybackListener)iterator.next()).onRangeChanged(selectedItems.size(), i));
        notifyItemRangeChanged(i + 1, list.size());
    }

    /**
     * Selects or deselects the single row at i; -1 is ignored.
     */
    public void setSelected2(boolean flag, int i)
    {
        if(i == -1)
            return;
        AdapterItem adapteritem = items.get(i);
        if(flag)
            selectedItems.add(adapteritem);
        else
            selectedItems.remove(adapteritem);
        for(Iterator iterator = selectionListeners.iterator(); iterator.hasNext(); ((PlaybackListener)iterator.next()).onRangeChanged(selectedItems.size(), i));
        notifyItemChanged(i);
    }

    public int getSelectedCount()
    {
        return selectedItems.size();
    }

    /**
     * Only when selection is enabled and not already on: clears any earlier selection, tells
     * listeners whether a long press started it and redraws all rows.
     */
    public void startSelectionMode()
    {
        if(selectionEnabled && !selecting)
        {
            selectedItems.clear();
            selecting = true;
            for(Iterator iterator = selectionListeners.iterator(); iterator.hasNext(); ((PlaybackListener)iterator.next()).onStateChanged(longPressed));
            notifyDataSetChanged();
        }
    }

    public boolean isSelectionMode()
    {
        return selecting;
    }

    /**
     * Data of the selected rows in HashSet order, not display order; rows without Parcelable data
     * are skipped.
     */
    public List<T> getSelectedItems()
    {
        ArrayList arraylist = new ArrayList(selectedItems.size());
        Iterator iterator = selectedItems.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            AdapterItem adapteritem = (AdapterItem)iterator.next();
            if(adapteritem.getData() != null)
            {
                try
                {
                    arraylist.add((Parcelable)adapteritem.getData());
                }
                catch(ClassCastException classcastexception) { }
            }
        } while(true);
        return arraylist;
    }

    public void addSelectionListener(PlaybackListener playbacklistener)
    {
        selectionListeners.add(playbacklistener);
    }

    /**
     * Runs at class loading, reading a Context stored under AppContext in the service locator and
     * taking column counts and padding from its resources.
     */
    static 
    {
        Context context = (Context)ServiceLocator.getInstance().get("AppContext");
        portraitColumns = context.getResources().getIntArray(R.array.number_of_columns_port);
        landscapeColumns = context.getResources().getIntArray(R.array.number_of_columns_land);
        gridPadding = context.getResources().getDimensionPixelOffset(R.dimen.media_fragment_grid_padding);
    }
}
