#!/usr/bin/env python3
"""Makes the main screen's art: small PNGs, one solid shape each. Run from the project root."""
from art import png, circle

frame = lambda x, y, s: min(x, y, s - 1 - x, s - 1 - y) < 2
full = lambda x, y, s: True
moon = lambda x, y, s: circle(x, y, s) and not circle(x - s // 4, y - s // 4, s)
res = 'src/main/res/'
png(res + 'drawable/blue_bg.png', 16, (30, 136, 229, 255), full)                   # today's show label
png(res + 'drawable/gray_border_bg.png', 16, (158, 158, 158, 255), frame)          # later show label
png(res + 'mipmap-mdpi/ty_me_default_head_sculpture.png', 64, (189, 189, 189, 255), circle)
png(res + 'mipmap-mdpi/ty_room_live_icon.png', 16, (229, 57, 53, 255), circle)     # room is live
png(res + 'mipmap-mdpi/ty_room_not_play.png', 16, (117, 117, 117, 255), circle)    # room is off
png(res + 'mipmap-mdpi/sleep.png', 32, (63, 81, 181, 255), moon)                   # overlay on an off room
