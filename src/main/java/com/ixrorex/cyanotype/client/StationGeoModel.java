/*
 * Supplies GeckoLib with the research station's model, texture and animation locations. Geometry
 * and animation files are fixed, while the texture is read from the current machine skin on each
 * call, so an applied skin changes the station's look.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.block.ResearchStationBE;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class StationGeoModel extends GeoModel<ResearchStationBE> {
    @Override
    public class_2960 getModelResource(ResearchStationBE animatable) {
        return Cyanotype.id("geo/research_station.geo.json");
    }

    @Override
    public class_2960 getTextureResource(ResearchStationBE animatable) {
        return MachineSkin.current().texture;
    }

    @Override
    public class_2960 getAnimationResource(ResearchStationBE animatable) {
        return Cyanotype.id("animations/research_station.animation.json");
    }
}
