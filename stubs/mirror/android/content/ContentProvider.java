// Stand-in for the virtual-space engine's mirror of android.content.ContentProvider (not the real
// engine).
package mirror.android.content;

import mirror.RefBoolean;

public class ContentProvider {

    /** The private field ContentProvider.mExported, or null if absent. */
    public static RefBoolean mExported = RefBoolean.of(android.content.ContentProvider.class, "mExported");
}
