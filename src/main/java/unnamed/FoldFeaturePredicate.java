package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class FoldFeaturePredicate extends FeaturePredicate implements Function1 {
    public static final FoldFeaturePredicate INSTANCE = new FoldFeaturePredicate(1);

    public FoldFeaturePredicate(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object feature) {
        return isInvalid((SidecarDisplayFeature) feature);
    }

    /**
     * True means drop the feature: type other than 1, or a rect with zero width or height.
     */
    public final Boolean isInvalid(SidecarDisplayFeature sidecarDisplayFeature) {
        return sidecarDisplayFeature.getType() != 1 || sidecarDisplayFeature.getRect().width() == 0 || sidecarDisplayFeature.getRect().height() == 0;
    }
}
