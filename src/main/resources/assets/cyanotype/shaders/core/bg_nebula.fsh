#version 150

uniform vec4 ColorModulator;
uniform float Time;
uniform vec2 Pan;
uniform vec2 Size;
uniform vec3 Tint;

in vec2 texCoord;

out vec4 fragColor;

// Two wavy bands in 4 px columns, fading downwards; the second is the tint with red and blue swapped.
void main() {
    vec2 p = texCoord * Size;
    float u = (p.x - mod(p.x, 4.0) + Pan.x * 0.05) / Size.x;
    vec4 c = vec4(0.0);
    for (int layer = 0; layer < 2; layer++) {
        float l = float(layer);
        float wave = sin(u * 6.0 + Time * 0.4 + l * 1.7) * 0.5 + sin(u * 13.0 - Time * 0.7) * 0.25;
        float top = floor(Size.y * (0.06 + l * 0.10) + wave * Size.y * 0.09);
        float hh = floor(Size.y * 0.30 * (0.6 + 0.4 * sin(u * 4.0 + Time * 0.3 + l)));
        if (hh <= 2.0 || p.y < top || p.y >= top + hh) continue;
        float a = floor(64.0 * (0.5 + 0.5 * sin(u * 9.0 + Time * 0.5 + l * 2.0))) / 255.0 * (1.0 - (p.y - top) / hh);
        c = vec4((layer == 0 ? Tint : Tint.bgr) * a + c.rgb * (1.0 - a), a + c.a * (1.0 - a));
    }
    fragColor = vec4(c.rgb / max(c.a, 0.0001), c.a) * ColorModulator;
}
