#!/usr/bin/env python3
"""Makes the rooms' art: small PNGs, one solid shape each. Run from the project root."""
from art import png, circle

square = lambda x, y, s: 2 <= x < s - 2 and 2 <= y < s - 2
frame = lambda x, y, s: square(x, y, s) and min(x, y, s - 1 - x, s - 1 - y) < 5
bubble = lambda x, y, s: 2 <= x < s - 2 and s * .2 <= y < s * .7
up = lambda x, y, s: y >= s * .25 and abs(x - s / 2 + .5) <= (y - s * .25) * .8 and y <= s * .75
down = lambda x, y, s: up(x, s - 1 - y, s)
wedge = lambda x, y, s: circle(x, y * 2 - s, s * 2) and abs(x - s / 2 + .5) <= s - 1 - y
m = 'src/main/res/mipmap-mdpi/'
png(m + 'check.png', 24, (67, 160, 71, 255), square)                    # private chat on
png(m + 'uncheck.png', 24, (158, 158, 158, 255), frame)                 # private chat off
png(m + 'subscription_on_hd.png', 32, (229, 57, 53, 255), circle)       # followed
png(m + 'ty_danma_open_normal.png', 32, (255, 193, 7, 255), bubble)     # barrage on
png(m + 'ty_danma_close_normal.png', 32, (117, 117, 117, 255), bubble)  # barrage off
png(m + 'ty_room_audio_mode_def_pic.png', 64, (94, 53, 177, 255), circle)  # audio-only backdrop
png(m + 'wifi_icon.png', 24, (255, 255, 255, 255), wedge)
png(m + 'ty_room_mem_arrow_normal.png', 24, (158, 158, 158, 255), down)  # row menu closed
png(m + 'ty_room_mem_arrow_pressed.png', 24, (233, 30, 99, 255), up)     # row menu open
d = 'src/main/res/drawable/'
png(d + 'ty_live_audio_btn.png', 32, (30, 136, 229, 255), circle)       # switch to audio only
png(d + 'ty_live_video_btn.png', 32, (251, 140, 0, 255), square)        # switch back to video
