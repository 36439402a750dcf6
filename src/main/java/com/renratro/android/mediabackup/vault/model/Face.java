package com.renratro.android.mediabackup.vault.model;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.database.tables.PersonaStatus;

/**
 * One face of a persona (peopleId) in one file. faceBounds is the bounding box as the server
 * sends it: numbers separated by commas or spaces.
 */
public class Face {
    public String peopleId;
    public String fileId;
    public String faceBounds;
    public PersonaStatus fileState;
    public MediaFile mediaFile;

    public Face() {
    }

    /**
     * status is not kept; the local state comes from the database.
     */
    public Face(String faceId, String fileId, String boundingBox, String status) {
        this.peopleId = faceId;
        this.fileId = fileId;
        this.faceBounds = boundingBox;
    }

    public void addFaceBounds(String bounds) {
        faceBounds = bounds;
    }

    /**
     * The bounding box numbers, or null when there is none or it does not parse.
     */
    public float[] getFaceBounds() {
        if (faceBounds == null) {
            return null;
        }
        String[] parts = faceBounds.replaceAll("[^0-9.eE+-]+", " ").trim().split(" ");
        float[] bounds = new float[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                bounds[i] = Float.parseFloat(parts[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return bounds;
    }
}
