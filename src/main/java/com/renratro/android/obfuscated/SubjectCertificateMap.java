/*
 * Indexes X509 certificates by subject name, so each subject maps to the set of certificates that
 * carry it. Equality and hash code depend only on this map. Two indexes built from the same
 * certificates in any order therefore compare equal, because Map and Set equality ignore order.
 */
package com.renratro.android.obfuscated;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class SubjectCertificateMap implements TrustRootIndex {

    /**
     * Insertion order is kept for both subjects and certificates. A repeated certificate is stored
     * once because it goes into a set.
     */
    public final Map<X500Principal, Set<X509Certificate>> certificatesBySubject = new LinkedHashMap<>();

    public SubjectCertificateMap(X509Certificate ... certificates) {
        for (X509Certificate certificate : certificates) {
            X500Principal subjectX500Principal = certificate.getSubjectX500Principal();
            // The first certificate seen for a subject creates that subject's set, and later ones
            // are added to it.
            Set<X509Certificate> certificateSet = this.certificatesBySubject.get(subjectX500Principal);
            if (certificateSet == null) {
                certificateSet = new LinkedHashSet<>(1);
                this.certificatesBySubject.put(subjectX500Principal, certificateSet);
            }
            certificateSet.add(certificate);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        return (other instanceof SubjectCertificateMap)
                && ((SubjectCertificateMap) other).certificatesBySubject.equals(this.certificatesBySubject);
    }

    @Override
    public int hashCode() {
        return this.certificatesBySubject.hashCode();
    }

}
