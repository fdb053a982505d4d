package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.block.ResearchStationBE;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/** Block entity renderer for the research station's GeckoLib model. */
public class ResearchStationRenderer extends GeoBlockRenderer<ResearchStationBE> {
    /**
     * Binds the station's GeckoLib model to this renderer.
     */
    public ResearchStationRenderer() {
        super(new StationGeoModel());
    }
}
