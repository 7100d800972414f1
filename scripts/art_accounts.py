#!/usr/bin/env python3
"""Makes the account screens' art: small PNGs, one solid shape each. Run from the project root."""
from art import png, circle

left_arrow = lambda x, y, s: x >= s * .3 and abs(y - s / 2 + .5) <= (x - s * .3) * .6 and x <= s * .7
square = lambda x, y, s: s * .2 <= x < s * .8 and s * .3 <= y < s * .75
res = 'src/main/res/'
png(res + 'drawable/ty_common_back_btn.png', 48, (255, 255, 255, 255), left_arrow)
png(res + 'mipmap-mdpi/kk_sex_icon_man.png', 24, (30, 136, 229, 255), circle)
png(res + 'mipmap-mdpi/kk_sex_icon_women.png', 24, (236, 64, 122, 255), circle)
png(res + 'mipmap-mdpi/btn_camera.png', 48, (255, 255, 255, 255), square)
png(res + 'mipmap-mdpi/ic_launcher.png', 48, (233, 30, 99, 255), circle)
