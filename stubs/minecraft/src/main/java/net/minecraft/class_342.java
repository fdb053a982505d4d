package net.minecraft;

/** Stand-in for Minecraft's client/gui/widget/TextFieldWidget. */
public class class_342 extends class_339 {
    /** setText */ public void method_1852(java.lang.String a0) {  }
    /** setDrawsBackground */ public void method_1858(boolean a0) {  }
    /** setChangedListener */ public void method_1863(java.util.function.Consumer a0) {  }
    /** setEditableColor */ public void method_1868(int a0) {  }
    /** setCursorToStart */ public void method_1870(boolean a0) {  }
    /** setMaxLength */ public void method_1880(int a0) {  }
    /** getText */ public java.lang.String method_1882() { return null; }
    /** setTextPredicate */ public void method_1890(java.util.function.Predicate a0) {  }
    /** setPlaceholder */ public void method_47404(class_2561 a0) {  }
}
