package com.ixrorex.cyanotype.fabric;

import com.ixrorex.cyanotype.platform.IClientPlatform;

import java.io.IOException;

import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_5912;
import net.minecraft.class_5944;

/** Fabric implementation of the client platform hooks. */
public final class FabricClientPlatform implements IClientPlatform {

  @Override
  public class_304 keyMapping(String name, boolean guiOnly, class_3675.class_307 type, int code, String category) {
    // The key category is passed through as given; guiOnly has no effect.
    return new class_304(name, type, code, category); // guiOnly is not used here
  }

  @Override
  public class_5944 shader(class_5912 provider, class_2960 id, class_293 format) throws IOException {
    // redirect vanilla-namespace lookups of our prefixed shader files to our own namespace
    String prefix = "shaders/core/" + id.method_12836() + "_";
    // A shader named "<ns>_x" is looked up by vanilla under minecraft:shaders/core/<ns>_x.*, which
    // this rewrites to <ns>:shaders/core/x.*; other resources pass through unchanged.
    class_5912 mapped = rl -> {
      if (rl.method_12836().equals("minecraft") && rl.method_12832().startsWith(prefix)) {
        return provider.method_14486(class_2960.method_60655(id.method_12836(),
            "shaders/core/" + rl.method_12832().substring(prefix.length())));
      }
      return provider.method_14486(rl);
    };
    // the shader is named <namespace>_<path>, which the lookup above maps back
    return new class_5944(mapped, id.method_12836() + "_" + id.method_12832(), format);
  }
}
