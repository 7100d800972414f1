#!/usr/bin/env python3
"""Makes the live screens' art: small PNGs, one solid shape each. Run from the project root."""
from art import png, circle

tall = lambda x, y, s: s * .3 <= x < s * .7 and 2 <= y < s - 2
wide = lambda x, y, s: tall(y, x, s)
frame = lambda x, y, s: 1 <= x < s - 1 and 1 <= y < s - 1 and min(x, y, s - 1 - x, s - 1 - y) < 3
grey, orange = (158, 158, 158, 255), (239, 108, 0, 255)
m = 'src/main/res/mipmap-mdpi/'
png(m + 'live_light_on.png', 32, (255, 235, 59, 255), circle)   # torch available (rear camera)
png(m + 'live_light_off.png', 32, grey, circle)                  # no torch (front camera)
png(m + 'ty_live_setting_vertical.png', 48, grey, tall)          # portrait
png(m + 'ty_live_setting_vertical_selected.png', 48, orange, tall)
png(m + 'ty_live_setting_horizontal.png', 48, grey, wide)        # landscape
png(m + 'ty_live_setting_horizontal_selected.png', 48, orange, wide)
png('src/main/res/drawable/ty_live_setting_selected.png', 24, orange, frame)  # chosen sharpness
