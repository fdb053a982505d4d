#version 150

uniform vec4 ColorModulator;
uniform float Time;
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

// 16 meteors, each crossing on its own 4-10 s period with a white head and a 12-step tinted trail.
void main() {
    vec2 p = floor(texCoord * Size);
    vec4 c = vec4(0.0);
    for (int i = 0; i < 16; i++) {
        float period = 4.0 + h01(i) * 6.0;
        float ph = mod(Time + h01(i * 5) * period, period) / period;
        vec2 head = vec2(h01(i * 2) * 1.1 + ph * 0.45, h01(i * 3) * 0.7 + ph * 0.22) * Size;
        float env = sin(3.14159265 * ph);
        for (int k = 0; k < 12; k++) {
            vec2 q = floor(head - vec2(float(k) * 5.0, float(k) * 2.2));
            if (p.x < q.x || p.y < q.y || p.x >= q.x + 3.0 || p.y >= q.y + 2.0) continue;
            c = vec4(k == 0 ? vec3(1.0) : Tint, floor(200.0 * env * (1.0 - float(k) / 12.0)) / 255.0);
        }
    }
    fragColor = c * ColorModulator;
}
