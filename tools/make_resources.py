#!/usr/bin/env python3
"""Writes every resource file the game reads into src/main/resources (the jar root).

Run from anywhere: python3 tools/make_resources.py. Standard library only, deterministic.
Layouts: /work/shared/notes/data-formats.md and the loaders it names. All placeholder content.

Bank container (app/resource/SpriteBank.java readIndex): u8 key (always 0), u16 count,
count x s32 offsets (relative to the payload), payload. k entries -> count k+1, the last
offset is the payload length.

Special image sizes (every other image is 24x24, one palette colour):
  gmenu 0      50x8    small digit strip, 10 cells of 5x8    (GameScreen drawNumber style 2)
  gmenu 1      72x130  13 stacked banners, height/13 each    (GameScreen tab titles)
  gmenu 10     71x176  16 skill banners of 71x11             (bannerWidth/Height, row*4+col)
  gmenu 12     71x204  12 spinner cells of 71x17             (spinnerWidth/Height, index 0..11)
  gmenu 13     70x10   button digits, 10 cells of 7x10       (drawButton buttonWidth/Height)
  gmenu 53,115 48x64   4 stacked labels, height/4
  gmenu 61,62  132x22  6 tab cells of 22x22                  (tabWidth/Height, tabCount 6)
  gmenu 88     160x12  loading bar clipped by percent        (drawStatPanel)
  gmenu 116    48x48   3 stacked labels, height/3
  gmenu 118    64x32   2 stacked captions, height/2
  gmenu 121    150x18  big digit strip, 10 cells of 15x18    (drawNumber style 3)
  gmenu 122    96x8    icon digits 8x8: 0-9, glyph 10 at x 80, glyph 11 at x 88
  gmenu 123    80x8    digit strip, 10 cells of 8x8          (drawNumber style 1)
  gmenu 127    48x130  13 stacked labels, height/13
  role_pic_4 13, 14  70x10  digit strips cut at getWidth()/10 (Effect kinds 97-99)
  gmenu 7 stays 24x24 (tiled, width must be even); gmenu 26 and 29 stay 24x24 (equal, >= 19).
"""
import colorsys, math, os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def bank(entries):
    offsets = [0]
    for e in entries:
        offsets.append(offsets[-1] + len(e))
    return (struct.pack('>BH', 0, len(offsets)) + b''.join(struct.pack('>i', o) for o in offsets)
            + b''.join(entries))


# ---- images -------------------------------------------------------------------------------
# (name, preload count, SpriteTable id or None); preload counts from game/SpriteTable.java,
# GameData.mapPicWidths and SplashScreen ("load", 8).
IMAGE_BANKS = [
    ('role_pic_1', 97, 1), ('role_pic_2', 59, 2), ('role_pic_3', 45, 3), ('role_pic_4', 27, 4),
    ('npc_pic_1', 35, 11), ('npc_pic_2', 30, 12), ('npc_pic_3', 139, 13),
    ('enemy_pic_1', 70, 21), ('enemy_pic_2', 97, 22), ('enemy_pic_3', 84, 23),
    ('map_pic_9', 97, 31), ('boss_pic_1', 21, 41), ('boss_pic_2', 32, 42), ('boss_pic_3', 24, 43),
    ('boss_pic_4', 44, 44), ('boss_pic_5', 33, 45), ('boss_pic_6', 15, 46), ('half_pic_1', 44, 51),
    ('gui_pic_1', 16, 91), ('gui_pic_2', 48, 92), ('gui_pic_3', 19, 93), ('gui_pic_4', 55, 94),
    ('gmenu', 172, 98), ('cover', 24, 99),
    ('map_pic_1', 60, None), ('map_pic_2', 27, None), ('map_pic_3', 41, None),
    ('map_pic_4', 24, None), ('map_pic_5', 32, None), ('map_pic_6', 32, None), ('load', 8, None),
]
SIZES = {('gmenu', 0): (50, 8), ('gmenu', 1): (72, 130), ('gmenu', 10): (71, 176),
         ('gmenu', 12): (71, 204), ('gmenu', 13): (70, 10), ('gmenu', 53): (48, 64),
         ('gmenu', 61): (132, 22), ('gmenu', 62): (132, 22), ('gmenu', 88): (160, 12),
         ('gmenu', 115): (48, 64), ('gmenu', 116): (48, 48), ('gmenu', 118): (64, 32),
         ('gmenu', 121): (150, 18), ('gmenu', 122): (96, 8), ('gmenu', 123): (80, 8),
         ('gmenu', 127): (48, 130), ('role_pic_4', 13): (70, 10), ('role_pic_4', 14): (70, 10)}
BANK_BY_ID = {sid: (name, n) for name, n, sid in IMAGE_BANKS if sid is not None}


def image_size(name, i):
    return SIZES.get((name, i), (24, 24))


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(w, h, rgb):
    """Indexed colour (type 3), 1 bit, one palette entry: IHDR, PLTE, IDAT, IEND; no tRNS."""
    rows = (b'\0' + bytes((w + 7) // 8)) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 1, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(rgb)) + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def colour(bank_no, i):
    """A hue per bank, a shade per entry; blue's (b + 3i) mod 256 keeps entries distinct."""
    r, g, b = colorsys.hsv_to_rgb(bank_no * 0.137 % 1.0, 0.55, 0.55 + 0.1 * (i % 4))
    return int(r * 255), int(g * 255), (int(b * 255) + 3 * i) % 256


def image_bank(bank_no, name, count):
    return bank([png(*image_size(name, i), colour(bank_no, i)) for i in range(count)])


# ---- group banks (app/codec/cache/CacheGroup.java load) ---------------------------------------
# name -> (records, image bank id of the parts); record counts from game/ResourceIds.java.
GROUP_BANKS = {'role': (315, 1), 'enemy': (586, 21), 'map_9': (115, 31), 'npc': (224, 11),
               'boss_1': (60, 41), 'boss_2': (62, 42), 'boss_3': (61, 43), 'boss_4': (81, 44),
               'boss_5': (73, 45), 'half': (49, 51), 'coverdata': (27, 99)}


def group_record(parts, w, h, ax, ay):
    """parts: (image, bank id, x, y, transform); x, y from the box's top-left."""
    out = struct.pack('>hhhhB', w, h, ax, ay, len(parts))
    for image, bank_id, x, y, transform in parts:
        out += struct.pack('>HBhh', image & 0x3FF | (transform & 7) << 12, bank_id, x, y)
    return out


def group_bank(records, bank_id):
    name, preload = BANK_BY_ID[bank_id]
    entries = []
    for gid in range(records):
        image = gid % preload
        w, h = image_size(name, image)
        entries.append(group_record([(image, bank_id, 0, 0, 0)], w, h, w // 2, h))  # bottom-centre
    return bank(entries)


# ---- texts (app/game/core/ScrollText.java loadText) ---------------------------------------------
def text(lines):
    for line in lines:
        assert line.isascii() and len(line) <= 255, line  # ASCII: characters == UTF-8 bytes
    data = ''.join(lines).encode('utf-8')
    assert len(data) < 32768
    return struct.pack('>H', len(lines)) + bytes(len(l) for l in lines) + struct.pack('>i', len(data)) + data


UI = {0: 'OK', 1: 'Back', 2: 'Yes', 3: 'No', 4: 'New game', 5: 'Continue', 6: 'Help', 7: 'About',
      8: 'Sound', 9: 'Exit', 10: 'Menu', 11: 'Select', 12: 'Cancel', 13: 'None', 14: 'Status',
      15: 'Items', 16: 'Skills', 17: 'Save', 18: 'Tasks', 19: 'Options', 20: 'Level', 21: 'Health',
      22: 'Energy', 23: 'Exp', 24: 'Coins', 25: 'Medals', 26: 'Shop', 27: 'Bag',
      28: 'Price', 29: 'Total', 30: 'Now', 31: 'Next', 32: 'Attack', 33: 'Guard', 34: 'Speed',
      35: 'Reach', 36: 'Cost', 37: 'Owned', 38: 'Top level', 39: 'Next:', 40: 'Paused', 41: 'Loading',
      42: 'Save the game?', 43: 'Load the saved game?', 44: 'Upgrade done.', 45: 'Not enough stars.',
      46: 'That slot is taken.', 47: 'The bag is full.', 48: 'Not enough to buy one.',
      49: 'Quit to the title?', 50: 'Item used.', 51: 'Cannot use that here.', 52: 'Game saved.',
      53: 'No saved game yet.', 82: 'Slot empty', 83: 'Overwrite this slot?', 94: 'Done: ',
      95: 'Complete: ', 100: 'Press left soft key to go on', 101: 'Task open',
      102: 'Task under way', 103: 'Task done'}
NOUNS = ['Herb', 'Tonic', 'Bun', 'Tea', 'Gem', 'Key', 'Rope', 'Lamp', 'Bell', 'Kite', 'Drum',
         'Cap', 'Boot', 'Coat', 'Ring', 'Band']
ADJS = ['Small', 'Big', 'Red', 'Blue']


def item_row(t):  # name-desc-unused-price-currency-divisor (Hazard.getTableField)
    name = '%s %s' % (ADJS[(t - 1) // 16 % 4], NOUNS[(t - 1) % 16])
    return '%s-A %s for the road.-0-%d-45-%d' % (name, name.lower(), 5 * t, 1 + t % 3)


def mission(mid):  # type, description, needs, rewards (game/actor/Mission.java)
    if mid == 0:
        return ['1', 'Bring two herbs to the gate.', '1-2', '46-50']
    return [str(1 + mid % 13), 'Task %d: fetch what is asked.' % mid,
            '%d-%d' % (1 + mid % 44, 1 + mid % 3), '46-%d' % (10 * mid)]


SPEAKERS = ['0000000', '0300000', '0700000', '1000000']  # AnimationState.parseCode categories 0/3/7/10


def scene_text(n):  # 7-digit speaker code, ':' separator, text; every line >= 8 characters
    return ['%s:Scene %d, line %d. Placeholder words.' % (SPEAKERS[k % 4], n, k + 1) for k in range(3)]


def angles():  # GameCanvas.loadAngleTables: 91 x u16 sin*1000, 90 x u16 tan*1024
    sin = [round(math.sin(math.radians(a)) * 1000) for a in range(91)]
    tan = [min(65535, round(math.tan(math.radians(a)) * 1024)) for a in range(90)]
    return struct.pack('>181H', *(sin + tan))


def res():
    e = [text([]), text([UI.get(i, 'Text %d' % i) for i in range(104)]),
         text(['A small phone game.', 'Placeholder art and words.', 'Thanks for playing.'])]
    e += [text(['Help page %d' % p, 'Use the keys to move and jump.', 'Press 5 to act.'])
          for p in range(1, 11)]
    e.append(text([item_row(t) for t in range(1, 47)]))
    e += [text(mission(m)) for m in range(37)]                                       # 14..50
    e.append(text(['Reach level %d-Skill %d hits harder.' % (1 + k % 4, k) for k in range(16)]))  # 51
    e += [text(scene_text(n)) for n in range(101)]                                  # 52..152
    e.append(angles())                                                              # 153
    assert len(e) == 154
    return bank(e)


# ---- map data (app/map/MapDataLoader.java, MapLayer.java, SpriteComboRenderer.java) ------------
# Attribute grid: rows x cols cells, row-major (cell = row * cols + col); a cell covers
# (group width / cols) x (group height / rows) pixels. We use 24x24 cells, the renderer's tile
# size, so group sizes are multiples of 24. Value 1 = solid ground; unset cells read -1 (air).
NO_LAYER = b'\0'


def layer(rows, cols, cells, event=False):
    out = struct.pack('>bHHH', 1, rows, cols, len(cells))
    for cell, value in sorted(cells.items()):
        out += struct.pack('>HHB', cell, value, 0) if event else struct.pack('>Hb', cell, value)
    return out


def pic(image, x, y, kind=0, transform=0, ptype=-1, value=0):
    """One picture: kind < 6 = map_pic_(kind+1); ptype -1 = static, no value follows."""
    out = struct.pack('>HBb', image & 0x3FF | transform << 12, kind, ptype)
    return out + (struct.pack('>i', value) if ptype != -1 else b'') + struct.pack('>hh', x, y)


def map_group(w, h, background, pics):
    return struct.pack('>HHHi', len(pics), w, h, background) + b''.join(pics) + struct.pack('>H', 0)


def map_first(m):  # stage 0: spawnTable row {attr 0, group 1, event 4}
    w, h, cols, rows = 720, 336, 30, 14
    ground = [(r, c) for r in (rows - 2, rows - 1) for c in range(cols)]  # two rows, y 288..336
    m[1] = map_group(w, h, 0x6FA8DC, [pic(1, 24 * c, 24 * r) for r, c in ground])
    m[0] = layer(rows, cols, {r * cols + c: 1 for r, c in ground})
    m[4] = NO_LAYER


def mapdata():
    m = [NO_LAYER] * 78                      # attr ids 0-14, event ids 4 and 40-77: no grid
    for g in [1] + list(range(13, 30)):      # group ids: one picture on a navy 240x320 group
        m[g] = map_group(240, 320, 0x000080, [pic(0, 108, 148)])
    map_first(m)
    return bank(m)


# ---- script (app/script/engine/ScriptPlayer.java load, ScriptInterpreter execute) --------------
U8, S8, S16, S32 = 32, 48, 64, 80            # operand kinds; 0/1/2 = memory bank slot
WIDTH = {U8: 1, S8: 1, S16: 2, S32: 4, 0: 1, 1: 1, 2: 1}


def ins(op, *operands, wait=False):
    """One instruction; operands are (kind, value); wait=True yields after it (negative op)."""
    return op | (0x80 if wait else 0), list(operands) or [(U8, 0)]


END = ins(2)


def script(blocks):
    ops, kinds, data, starts = [], [], [], []
    for block in blocks:
        starts.append(len(ops))
        for op, operands in block:
            assert len(operands) <= 8
            for n, (kind, value) in enumerate(operands):
                size = WIDTH[kind]
                raw = (value & (1 << 8 * size) - 1).to_bytes(size, 'big')
                for j in range(size):
                    ops.append(op if n == 0 and j == 0 else 0)
                    kinds.append(kind)
                    data.append(raw[j])
    starts.append(len(ops))
    assert len(ops) < 32768
    return (struct.pack('>H', len(blocks)) + struct.pack('>%dh' % len(starts), *starts)
            + bytes(ops + [1]) + bytes(kinds) + bytes(data))   # the extra op byte is the sentinel


def script_bank():
    blocks = [[] for _ in range(64)]         # empty blocks end at once
    blocks[0] = [END]
    return bank([script(blocks)])


# ---- music (app/game/core/AudioPlayer.java): u8 media type (1 = MIDI), then the media ------------
def midi(notes, tempo=500000, division=96):
    def delta(n):
        out = [n & 0x7F]
        while n > 0x7F:
            n >>= 7
            out.insert(0, n & 0x7F | 0x80)
        return bytes(out)
    track = b'\0\xff\x51\x03' + tempo.to_bytes(3, 'big') + b'\0\xc0\x00'  # tempo, piano
    for pitch, ticks in notes:
        track += b'\0\x90' + bytes([pitch, 96]) + delta(ticks) + b'\x80' + bytes([pitch, 0])
    track += b'\0\xff\x2f\0'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, division)
            + b'MTrk' + struct.pack('>I', len(track)) + track)


TITLE_TUNE = [(72, 48), (76, 48), (79, 48), (76, 48), (77, 48), (81, 48), (79, 48), (84, 144)]


# ---- output and check ------------------------------------------------------------------------
def files():
    out = {name: image_bank(k, name, n) for k, (name, n, _) in enumerate(IMAGE_BANKS)}
    out.update({name: group_bank(*spec) for name, spec in GROUP_BANKS.items()})
    out.update({'res': res(), 'mapdata': mapdata(), 'script': script_bank(),
                'cover.b': b'\x01' + midi(TITLE_TUNE)})
    return out


def entries(blob):
    key, count = struct.unpack_from('>BH', blob)
    offs = struct.unpack_from('>%di' % count, blob, 3)
    payload = blob[3 + 4 * count:]
    assert key == 0 and offs[0] == 0 and offs[-1] == len(payload), 'bad header'
    assert all(a <= b for a, b in zip(offs, offs[1:])), 'offsets decrease'
    return [payload[a:b] for a, b in zip(offs, offs[1:])]


def check_png(p):
    assert p[:8] == b'\x89PNG\r\n\x1a\n'
    pos, kinds = 8, []
    while pos < len(p):
        n, = struct.unpack_from('>I', p, pos)
        kind, body = p[pos + 4:pos + 8], p[pos + 8:pos + 8 + n]
        assert struct.unpack_from('>I', p, pos + 8 + n)[0] == zlib.crc32(kind + body), 'crc'
        kinds.append(kind)
        pos += 12 + n
    assert kinds == [b'IHDR', b'PLTE', b'IDAT', b'IEND'], kinds


def main():
    os.makedirs(OUT, exist_ok=True)
    out, images = files(), {b[0] for b in IMAGE_BANKS}
    for name, blob in sorted(out.items()):
        if not name.endswith('.b'):
            items = entries(blob)
            if name in images:
                for p in items:
                    check_png(p)
                assert len(set(items)) == len(items), name + ': repeated image bytes'
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(blob)
    print('wrote %d files, %d bytes, to %s'
          % (len(out), sum(map(len, out.values())), os.path.normpath(OUT)))


if __name__ == '__main__':
    main()
