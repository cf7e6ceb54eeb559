/*
 * Wraps an X509 certificate whose string form is its subject's distinguished name.
 */
package com.apptimize;

import java.security.cert.X509Certificate;

class CertificateMessage {
    final X509Certificate certificate;

    CertificateMessage(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        return certificate.getSubjectX500Principal().getName();
    }
}
