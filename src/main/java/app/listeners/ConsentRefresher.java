package app.listeners;

public final class ConsentRefresher {

    public final ConsentLoadedListener listener;

    public ConsentRefresher(ConsentLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the consent status again, then goes on to load the consent form.
     */
    public final void refreshConsent() {
        listener.activity.appComponent.preferences.getInt("consent_status", 0);
        listener.activity.loadConsentForm();
    }
}
