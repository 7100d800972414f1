#!/usr/bin/env python3
"""Makes the profile screens' art: small PNGs, one solid shape each. Run from the project root."""
import colorsys
from art import png, circle

up_arrow = lambda x, y, s: y >= s * .25 and abs(x - s / 2 + .5) <= (y - s * .25) * .6 and y <= s * .75
res = 'src/main/res/mipmap-mdpi/'
for i in range(1, 29):  # the emoticons: one hue each
    r, g, b = colorsys.hsv_to_rgb((i - 1) / 28, .8, .95)
    png(res + 'apk_emotion_%d.png' % i, 32, (int(r * 255), int(g * 255), int(b * 255), 255), circle)
png(res + 'up.png', 32, (67, 160, 71, 255), up_arrow)
for i, colour in enumerate([(255, 193, 7, 255), (158, 158, 158, 255), (141, 85, 36, 255)], 1):  # gold, silver, bronze
    png(res + 'ty_rank%d.png' % i, 24, colour, circle)
