#version 150

uniform vec4 ColorModulator;
uniform float Time;
uniform vec2 Pan;
uniform vec2 Size;
uniform vec3 Tint;

in vec2 texCoord;

out vec4 fragColor;

// The screen's particle hash: low 16 bits of the mixed index, 0..1.
float h01(int a) {
    uint x = uint(a);
    x ^= x >> 16; x *= 0x7FEB352Du; x ^= x >> 15; x *= 0x846CA68Bu; x ^= x >> 16;
    return float(x & 0xFFFFu) / 65535.0;
}

// 120 stars in three layers that move with the pan at 0.05, 0.10 and 0.15 and twinkle with time.
void main() {
    vec2 p = floor(texCoord * Size);
    vec4 c = vec4(0.0);
    for (int i = 0; i < 120; i++) {
        int layer = 1 + i % 3;
        vec2 s = floor(mod(vec2(h01(i * 3 + 1), h01(i * 3 + 2)) * Size + Pan * (float(layer) * 0.05), Size));
        float sz = layer == 3 ? 2.0 : 1.0;
        if (p.x < s.x || p.y < s.y || p.x >= s.x + sz || p.y >= s.y + sz) continue;
        float tw = 0.5 + 0.5 * sin(Time * (0.8 + h01(i * 7) * 2.2) + float(i));
        c = vec4(i % 5 == 0 ? Tint : (Tint + 1.0) * 0.5, (50.0 + 170.0 * tw * (0.45 + 0.18 * float(layer))) / 255.0);
    }
    fragColor = c * ColorModulator;
}
