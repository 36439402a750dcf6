/*
 * Groups the JSON-shaped request and response types for the face and persona HTTP calls, each
 * nested in one outer class and all carrying the same serialVersionUID value. Paged list responses
 * extend the shared Response, which holds only status, and return a NextPage made of three Key
 * entries. The Get…Cursor classes pair that NextPage with a pageId so a caller can request the
 * following page. Items arrive as Faces or Personas and become model objects through toFace and
 * toPersona, which drop the status and modifiedDate fields that the model constructors do not
 * take.
 */
package com.renratro.android.mediabackup.vault.http;

import com.renratro.android.mediabackup.vault.model.Face;
import com.renratro.android.mediabackup.vault.model.Persona;

import java.io.Serializable;
import java.util.List;

public class FacePayload implements Serializable {

    private static final long serialVersionUID = 341701397849313984L;

    public static class Response implements Serializable {

        private static final long serialVersionUID = 341701397849313984L;

        public String status;

    }

    /**
     * Name, value and type triple; NextPage uses one per paging field, so a continuation point is
     * three of these.
     */
    public static class Key implements Serializable {

        private static final long serialVersionUID = 341701397849313984L;

        public String name;

        public String value;

        public String type;

        public Key(String name, String value, String type) {
            this.name = name;
            this.value = value;
            this.type = type;
        }

    }

    public static class NextPage implements Serializable {

        private static final long serialVersionUID = 341701397849313984L;

        public Key modifiedDate;
        public Key sortKey;
        public Key recordId;

    }

    public static class GetAllFaces implements Serializable {

        private static final long serialVersionUID = 341701397849313984L;

        public static class Response extends com.renratro.android.mediabackup.vault.http.FacePayload.Response implements Serializable {


            private static final long serialVersionUID = 341701397849313984L;

            public List<Faces> files;

            public NextPage nextPage;
        }

        /**
         * Not Serializable, unlike the types around it; records where the next request resumes:
         * the last response's nextPage together with a pageId.
         */
        public static class GetAllFacesCursor {
            public NextPage nextPage;
            public Long  pageId;
        }
    }

    public static class GetAllPersona implements Serializable {

        private static final long serialVersionUID = 341701397849313984L;

        public static class Response extends com.renratro.android.mediabackup.vault.http.FacePayload.Response implements Serializable {


            private static final long serialVersionUID = 341701397849313984L;

            public List<Personas> faces;

            public NextPage nextPage;
        }

        public static class GetAllPersonaCursor {
            public NextPage nextPage;
            public Long  pageId;
        }
    }

    public static class GetAccountOptionsIdsFlag implements Serializable {

        private static final long serialVersionUID = 341701397849313984L;

        public String universalId;

        boolean privacyFlag;
    }

    public static class Faces  implements Serializable {
        private static final long serialVersionUID = 341701397849313984L;


        public String faceId;
        public String fileId;
        public String boundingBox;
        public String status;
        public long modifiedDate;

        /**
         * Passes faceId, fileId, boundingBox and status to the Face constructor in that order;
         * modifiedDate is not carried over.
         */
        public Face toFace() {
            return new Face(faceId, fileId, boundingBox, status);
        }
    }

    public static class Personas  implements Serializable {
        private static final long serialVersionUID = 341701397849313984L;

        public String name;
        public String coverFileId;
        public String faceId;
        public String status;
        public long modifiedDate;

        /**
         * Maps faceId to the persona's peopleId, name to its displayName and coverFileId to its
         * coverPhotoId; status and modifiedDate are dropped.
         */
        public Persona toPersona() {
            return new Persona(faceId, name, coverFileId);
        }
    }

}
