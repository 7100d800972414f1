#!/usr/bin/env python3
"""Makes the store's art: small PNGs, one solid shape each. Run from the project root."""
from art import png

frame = lambda x, y, s: min(x, y, s - 1 - x, s - 1 - y) < 3
full = lambda x, y, s: True
res = 'src/main/res/drawable/'
png(res + 'blue_border_btn.png', 32, (30, 136, 229, 255), frame)    # chosen term
png(res + 'gray_border_btn.png', 32, (158, 158, 158, 255), frame)   # other terms
png(res + 'gift_select_bg.png', 16, (255, 160, 0, 160), full)       # chosen gift
png(res + 'me_table_bg_pressed.png', 16, (0, 0, 0, 48), full)       # pressed grid cell
