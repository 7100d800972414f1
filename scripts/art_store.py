#!/usr/bin/env python3
"""Makes the store's art: small PNGs, one solid shape each. Run from the project root."""
import struct, zlib

def png(path, size, colour, inside):
    rows = b''.join(b'\0' + b''.join(bytes(colour if inside(x, y, size) else (0, 0, 0, 0))
                                     for x in range(size)) for y in range(size))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))

frame = lambda x, y, s: min(x, y, s - 1 - x, s - 1 - y) < 3
full = lambda x, y, s: True
res = 'src/main/res/drawable/'
png(res + 'blue_border_btn.png', 32, (30, 136, 229, 255), frame)    # chosen term
png(res + 'gray_border_btn.png', 32, (158, 158, 158, 255), frame)   # other terms
png(res + 'gift_select_bg.png', 16, (255, 160, 0, 160), full)       # chosen gift
png(res + 'me_table_bg_pressed.png', 16, (0, 0, 0, 48), full)       # pressed grid cell
