"""The PNG writer and the round shape that the art scripts (scripts/art_*.py) share."""
import os, struct, zlib


def png(path, size, colour, inside):
    rows = b''.join(b'\0' + b''.join(bytes(colour if inside(x, y, size) else (0, 0, 0, 0))
                                     for x in range(size)) for y in range(size))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


circle = lambda x, y, s: (x - s / 2 + .5) ** 2 + (y - s / 2 + .5) ** 2 <= (s / 2 - 2) ** 2
