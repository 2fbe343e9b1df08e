/*
 * Immutable holder for one X.509 signing certificate carried by an event.
 */
package com.apptimize;

import java.security.cert.X509Certificate;

// Payload of EventType.SIGNING_CERTIFICATE: a signing certificate of a debuggable app.
final class CertificateEvent {
    final X509Certificate certificate;

    CertificateEvent(X509Certificate certificate) {
        this.certificate = certificate;
    }
}
