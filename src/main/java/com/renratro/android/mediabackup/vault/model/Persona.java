/*
 * An ExploreItem whose media come from a list of Face objects instead of the inherited file map,
 * with one face's file chosen as cover. setFaces must run first: before it, addFace does nothing,
 * while getFace, removeFace and removeFaces dereference the missing list. Cover choice prefers the
 * face whose fileId equals coverPhotoId and otherwise takes the first face. setCoverMediaFile
 * keeps coverPhotoId equal to the chosen file's id.
 */
package com.renratro.android.mediabackup.vault.model;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

public class Persona extends ExploreItem {

    public String peopleId;
    public String relationship;
    public String coverPhotoId;
    public MediaFile coverMediaFile;

    private List<Face> faces;

    /** coverPhotoId as it was when addFace picked a cover, kept so that file can still win. */
    private String preferredCoverId;

    public Persona(String peopleId, String displayName, String coverPhotoId) {
        this.peopleId = peopleId;
        this.coverPhotoId = coverPhotoId;
        this.displayName = displayName;
    }

    /**
     * Keeps any cover already set when no face matches. Example: coverPhotoId "c" with faces for
     * files a and b makes a's file the cover and rewrites coverPhotoId to "a".
     */
    private void findCoverMediaFile() {
        for (Face face : faces) {
            if (face.fileId.equals(coverPhotoId)) {
                coverMediaFile = face.mediaFile;
                break;
            }
        }

        if (coverMediaFile == null && !faces.isEmpty()) {
            setCoverMediaFile(faces.get(0).mediaFile);
        }
    }

    /**
     * Ignored before setFaces. The first face added picks a cover. Later, a face matching the
     * coverPhotoId held before that pick replaces a cover taken from another file.
     */
    public void addFace(Face face) {
        if (faces == null)
            return;
        faces.add(face);

        // Example: after setFaces with an empty list and coverPhotoId "c", adding a face for file
        // a saves "c" here, falls back to a and sets coverPhotoId to "a". Adding a face for file c
        // later takes the else branch and makes c the cover.
        if (coverMediaFile == null && !faces.isEmpty()) {
            preferredCoverId = coverPhotoId;
            findCoverMediaFile();
        } else if (face.fileId.equals(preferredCoverId) && !coverMediaFile.fileId.equals(preferredCoverId)) {
            setCoverMediaFile(face.mediaFile);
        }
    }

    public MediaFile getCoverMediaFile() {
        return coverMediaFile;
    }

    public Face getFace(String fileId) {
        for (Face face : faces) {
            if (face.fileId.equals(fileId)) {
                return face;
            }
        }

        return null;
    }

    /**
     * Always null; removeMediaFile below likewise always returns null without changing faces.
     * Face-based lookups go through getFace.
     */
    @Override
    public MediaFile getMediaFile(@NonNull String fileId) {
        return null;
    }

    @Override
    public int getMediaFileCount() {
        return faces == null ? 0 : faces.size();
    }

    @Override
    @NonNull
    public List<MediaFile> getMediaFiles() {
        if (faces == null || faces.isEmpty())
            return new ArrayList<>();

        List<MediaFile> mediaFiles = new ArrayList<>(faces.size());
        for (Face face : faces) {
            mediaFiles.add(face.mediaFile);
        }

        return mediaFiles;
    }

    public int getTotalFaces() {
        return faces == null ? 0 : faces.size();
    }

    @Override
    public boolean hasFileIds() {
        return faces != null && faces.size() > 0;
    }

    @Override
    public boolean hasMediaFiles() {
        return faces != null && faces.size() > 0;
    }

    @Override
    public boolean hasSubItems() {
        return false;
    }

    /**
     * Removes only the first matching face and returns at once, so iteration never continues over
     * the changed list. If that face was the cover and faces remain, the first remaining face
     * becomes cover; otherwise the old cover stays.
     */
    public void removeFace(MediaFile mediaFile) {
        for (Face face : faces) {
            if (mediaFile.fileId.equals(face.fileId)) {
                faces.remove(face);
                if (mediaFile.fileId.equals(coverPhotoId) && !faces.isEmpty()) {
                    setCoverMediaFile(faces.get(0).mediaFile);
                }
                return;
            }
        }
    }

    /**
     * At most one face per media file is removed. The cover moves once, to the first remaining
     * face, and only if some removed file was the cover.
     */
    public void removeFaces(List<MediaFile> mediaFiles) {
        boolean isCoverRemoved = false;
        for (MediaFile mediaFile : mediaFiles) {
            for (Face face : faces) {
                if (mediaFile.fileId.equals(face.fileId)) {
                    faces.remove(face);
                    if (mediaFile.fileId.equals(coverPhotoId)) {
                        isCoverRemoved = true;
                    }
                    break;
                }
            }
        }

        if (isCoverRemoved && !faces.isEmpty()) {
            setCoverMediaFile(faces.get(0).mediaFile);
        }
    }

    @Override
    public MediaFile removeMediaFile(@NonNull String fileId) {
        return null;
    }

    public void setCoverMediaFile(MediaFile coverMediaFile) {
        this.coverMediaFile = coverMediaFile;
        coverPhotoId = coverMediaFile.fileId;
    }

    public Persona() {
    }

    public void setFaces(List<Face> faces) {
        if (faces == null)
            return;
        this.faces = faces;
        findCoverMediaFile();
    }

    @NonNull
    @Override
    public String toString() {
        return "displayName: " + displayName + ", mediaCount: " + getMediaFileCount() + ", mediaFile: " + coverMediaFile;
    }
}
