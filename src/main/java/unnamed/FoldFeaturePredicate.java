/*
 * Kotlin one-argument lambda singleton that flags sidecar display features to reject. A feature is
 * flagged when its type is not 1 or when its bounding rectangle has zero width or zero height.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FoldFeaturePredicate extends Lambda implements Function1 {
    public static final FoldFeaturePredicate INSTANCE = new FoldFeaturePredicate(1);

    public FoldFeaturePredicate(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object feature) {
        // The cast means passing anything other than a SidecarDisplayFeature throws
        // ClassCastException.
        return isInvalid((SidecarDisplayFeature) feature);
    }

    public final Boolean isInvalid(SidecarDisplayFeature sidecarDisplayFeature) {
        return sidecarDisplayFeature.getType() != 1 || sidecarDisplayFeature.getRect().width() == 0 || sidecarDisplayFeature.getRect().height() == 0;
    }
}
