package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.AsyncTask;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.model.Persona;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the people (personas) from the local face database, most photographed first. Each persona
 * is reported as it is read, then the whole list. It schedules no server fetch, even with refresh
 * set: its callers schedule that themselves, and ExploreFragment refreshes on each finished fetch
 * (PrefetchFaceTagDone), so a fetch from here would start the next one without end.
 */
public class PersonaLoadTask extends AsyncTask<Void, Persona, List<Persona>> {
    public static final Logger logger = LoggerFactory.getLogger(PersonaLoadTask.class);

    public interface PersonaLoadListener {
        void onPersonaLoaded(Persona persona);

        void onPersonasLoaded(List<Persona> personas);
    }

    public final int limit;
    public final PersonaLoadListener listener;
    public boolean refresh;

    /** Loads all people. */
    public PersonaLoadTask(Context context, PersonaLoadListener listener) {
        this(context, -1, listener);
    }

    /** Loads at most limit people (-1: all). */
    public PersonaLoadTask(Context context, int limit, PersonaLoadListener listener) {
        this.limit = limit;
        this.listener = listener;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    @Override
    public List<Persona> doInBackground(Void... voids) {
        List<Persona> personas = new ArrayList<>();
        try {
            personas = PersonaDatabaseManager.getInstance().getPersonas(0, limit);
        } catch (Exception ex) {
            logger.t("Unable to load personas: " + ex);
        }
        for (Persona persona : personas) {
            if (isCancelled()) {
                break;
            }
            publishProgress(persona);
        }
        return personas;
    }

    @Override
    public void onProgressUpdate(Persona... personas) {
        for (Persona persona : personas) {
            listener.onPersonaLoaded(persona);
        }
    }

    @Override
    public void onPostExecute(List<Persona> personas) {
        listener.onPersonasLoaded(personas);
    }
}
