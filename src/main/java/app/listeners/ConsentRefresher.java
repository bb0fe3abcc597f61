package app.listeners;

public final class ConsentRefresher {

    public final ConsentLoadedListener listener;

    public ConsentRefresher(ConsentLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the consent status again, then goes on to load the certificate.
     */
    public final void refreshConsent() {
        listener.activity.appComponent.a.b.getInt("consent_status", 0);
        listener.activity.loadCertificate();
    }
}
