package software.bernie.geckolib.animatable;

/** Stand-in for GeckoLib's GeoBlockEntity: an animated block entity. */
public interface GeoBlockEntity extends GeoAnimatable {
}
