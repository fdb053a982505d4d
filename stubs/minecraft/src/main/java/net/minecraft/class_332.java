package net.minecraft;

/** Stand-in for Minecraft's client/gui/DrawContext. */
public class class_332 {
    /** drawTexture */ public void method_25293(class_2960 a0, int a1, int a2, int a3, int a4, float a5, float a6, int a7, int a8, int a9, int a10) {  }
    /** fill */ public void method_25294(int a0, int a1, int a2, int a3, int a4) {  }
    /** fillGradient */ public void method_25296(int a0, int a1, int a2, int a3, int a4, int a5) {  }
    /** drawCenteredTextWithShadow */ public void method_27534(class_327 a0, class_2561 a1, int a2, int a3, int a4) {  }
    /** drawCenteredTextWithShadow */ public void method_35719(class_327 a0, class_5481 a1, int a2, int a3, int a4) {  }
    /** enableScissor */ public void method_44379(int a0, int a1, int a2, int a3) {  }
    /** disableScissor */ public void method_44380() {  }
    /** drawBorder */ public void method_49601(int a0, int a1, int a2, int a3, int a4) {  }
    /** setShaderColor */ public void method_51422(float a0, float a1, float a2, float a3) {  }
    /** drawItem */ public void method_51427(class_1799 a0, int a1, int a2) {  }
    /** drawText */ public int method_51430(class_327 a0, class_5481 a1, int a2, int a3, int a4, boolean a5) { return 0; }
    /** drawText */ public int method_51433(class_327 a0, java.lang.String a1, int a2, int a3, int a4, boolean a5) { return 0; }
    /** drawTooltip */ public void method_51434(class_327 a0, java.util.List a1, int a2, int a3) {  }
    /** drawText */ public int method_51439(class_327 a0, class_2561 a1, int a2, int a3, int a4, boolean a5) { return 0; }
    /** drawTextWrapped */ public void method_51440(class_327 a0, class_5348 a1, int a2, int a3, int a4, int a5) {  }
    /** getMatrices */ public class_4587 method_51448() { return null; }
    /** getVertexConsumers */ public class_4597.class_4598 method_51450() { return null; }
    /** draw */ public void method_51452() {  }
    /** draw */ public void method_51741(java.lang.Runnable a0) {  }
    /** drawGuiTexture */ public void method_52706(class_2960 a0, int a1, int a2, int a3, int a4) {  }
}
