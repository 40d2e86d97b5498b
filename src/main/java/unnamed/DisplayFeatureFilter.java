/*
 * Shared predicate that keeps a sidecar display feature only when its rect has nonzero width or
 * height; invoke casts the argument and returns the boxed result.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DisplayFeatureFilter extends Lambda implements Function1 {
  public static final DisplayFeatureFilter INSTANCE = new DisplayFeatureFilter(1);

  @Override
  public final Object invoke(Object obj) {
    return hasArea((SidecarDisplayFeature) obj);
  }

  public final Boolean hasArea(SidecarDisplayFeature feature) {
    // A 0×40 rect passes, and only a rect with both sides zero yields false.
    return (feature.getRect().width() != 0 || feature.getRect().height() != 0);
  }

  public DisplayFeatureFilter(int arity) {
    super(arity);
  }
}
