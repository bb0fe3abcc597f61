/*
 * Stand-in for the consent SDK's success listener (the SDK is not served here): a() when the
 * consent information is up to date, b(form) when a consent form has loaded.
 */
package d4;

import y2.j_2;

public interface c_2 {

    void a();

    void b(j_2 form);
}
