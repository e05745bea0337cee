#!/usr/bin/env python3
"""Writes every resource file the game reads into src/main/resources (the jar root).

Run from anywhere: python3 tools/make_resources.py. Standard library only, deterministic.
Layouts: those the loaders read (named below with each format). All placeholder content.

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
  gmenu 88     160x12  loading bar clipped by percent        (drawLoadingBar)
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
# GameData.mapPicPreloadCounts and SplashScreen ("load", 8).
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
      42: 'Nothing more here.', 43: 'The full game is open.', 44: 'Upgrade done.', 45: 'Not enough stars.',
      46: 'That slot is taken.', 47: 'The bag is full.', 48: 'Not enough to buy one.',
      49: 'Quit to the title?', 50: 'Item used.', 51: 'Cannot use that here.', 52: 'Game saved.',
      53: 'The full game is locked.', 82: 'Slot empty', 83: 'Overwrite this slot?', 94: 'Done: ',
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


def combo_pic(combo, x=0, y=0):
    """A main-group picture with bit 15 set: SpriteComboRenderer loads MapLayer group 13 + combo."""
    assert 0 <= combo < 0x1000
    return struct.pack('>HBbhh', 0x8000 | combo, 0, -1, x, y)


# Map geometry shared by stages 0 and 1 (both read attribute layer 0): 720x336 pixels, 30 x 14
# cells of 24x24. Ground is rows 12-13 (y 288..335), so the player's feet rest at y 288 and the
# event cell under the feet ((y - 1) / 24) is row 11, "just above the ground".
MAP_W, MAP_H, COLS, ROWS, CELL = 720, 336, 30, 14, 24
GROUND_ROWS = (ROWS - 2, ROWS - 1)
FEET_ROW = GROUND_ROWS[0] - 1
GROUND_TOP = GROUND_ROWS[0] * CELL                    # 288
STAGECOUNT = 13                                       # GameData.stageCount: combo c = entry 13 + c

# Exits: stage 0's last two columns send the player to stage 1 column 4; stage 1's first column
# back to stage 0 column 27. Entry columns are kept off the exit columns.
EXIT_0_COLS, EXIT_0_BLOCK, EXIT_0_TO = (COLS - 2, COLS - 1), 1, (1, 4)
EXIT_1_COLS, EXIT_1_BLOCK, EXIT_1_TO = (0,), 2, (0, 27)
# Stage 0's scene: stepping on column 6 runs block 4 (a dialogue with portraits, the helper
# walks, the screen fades, items are given). Left of the start, column 1 opens the shop (block 5:
# buy, boosters, sell, advanced items, one after the other) and column 0 the skill upgrade (6).
SCENE_COL, SCENE_BLOCK = 6, 4
SHOP_COL, SHOP_BLOCK, UPGRADE_COL, UPGRADE_BLOCK = 1, 5, 0, 6
CELLS_0 = {SCENE_COL: SCENE_BLOCK, SHOP_COL: SHOP_BLOCK, UPGRADE_COL: UPGRADE_BLOCK}
# Stage 1's last two columns lead on to the boss arena, stage 53 (row {0, 15, 52}: it shares stage
# 1's attribute and event layers, so its exits are the same).
EXIT_2_COLS, EXIT_2_BLOCK, EXIT_2_TO = (COLS - 2, COLS - 1), 3, (53, 8)
assert EXIT_0_TO[1] not in EXIT_1_COLS and EXIT_1_TO[1] not in EXIT_0_COLS

# Stage 0's objects: one combo (entry 30, free: no stageLayerIds row uses 30..39) holding type-1
# pictures. MapLayer.loadGroup makes their message positions from the picture offsets relative to
# the combo group, while the actors draw at absolute map positions and MapLayer.paint clips to the
# combo group's rectangle at the combo picture's offset; so the combo picture stands at (0, 0) and
# the combo group is as large as the map. Kinds 21/22/24/25 snap to their 24-cell:
# x = x // 24 * 24 + 12, y = y // 24 * 24 + 24, so y in 264..287 puts the bottom on y 288.
COMBO_0 = 17
OBJ_Y = GROUND_TOP - CELL                             # 264 -> message y 288
OBJECTS_0 = [(21, 288), (240000 + 17, 192), (240000 + 45, 408)]   # value, x: at 300, 204, 420


def ground_cells():
    return [(r, c) for r in GROUND_ROWS for c in range(COLS)]


def event_layer(cols, value):
    return layer(ROWS, COLS, {FEET_ROW * COLS + c: value for c in cols}, event=True)


def map_first(m):  # stage 0: stageLayerIds row {attr 0, group 1, event 4}
    pics = [combo_pic(COMBO_0)] + [pic(1, CELL * c, CELL * r) for r, c in ground_cells()]
    m[1] = map_group(MAP_W, MAP_H, 0x6FA8DC, pics)       # picture 0 is drawn last, over the ground
    m[0] = layer(ROWS, COLS, {r * COLS + c: 1 for r, c in ground_cells()})
    m[4] = layer(ROWS, COLS, dict([(FEET_ROW * COLS + c, EXIT_0_BLOCK) for c in EXIT_0_COLS]
                                  + [(FEET_ROW * COLS + c, b) for c, b in CELLS_0.items()]),
                 event=True)                             # also stage rows 5/17/31/44/57's attr layer
    m[STAGECOUNT + COMBO_0] = map_group(MAP_W, MAP_H, 0xFFFFFF, [
        pic(0, x, OBJ_Y, ptype=1, value=v) for v, x in OBJECTS_0])


def map_second(m):  # stage 1: stageLayerIds row {attr 0 (as stage 0), group 13, event 52}
    pics = [pic(2 + r - GROUND_ROWS[0], CELL * c, CELL * r, kind=1) for r, c in ground_cells()]
    m[13] = map_group(MAP_W, MAP_H, 0xC9A66B, pics)      # map_pic_2 ground on a sand background
    m[52] = layer(ROWS, COLS, dict([(FEET_ROW * COLS + c, EXIT_1_BLOCK) for c in EXIT_1_COLS]
                                   + [(FEET_ROW * COLS + c, EXIT_2_BLOCK) for c in EXIT_2_COLS]),
                  event=True)                            # also rows 22/39/53
    pics = [pic(4 + r - GROUND_ROWS[0], CELL * c, CELL * r, kind=2) for r, c in ground_cells()]
    m[15] = map_group(MAP_W, MAP_H, 0x7A4E8C, pics)      # stage 53, the arena: map_pic_3 ground


def mapdata():
    m = [NO_LAYER] * 78                      # attr ids 0-14, event ids 4 and 40-77: no grid
    for g in [1] + list(range(13, 30)):      # group ids: one picture on a navy 240x320 group
        m[g] = map_group(240, 320, 0x000080, [pic(0, 108, 148)])
    map_first(m)
    map_second(m)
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


def change_map(stage, entry):  # opcode 45: changeMap((o0 << 8) + o1, (o2 << 8) + o3)
    return ins(45, (U8, stage >> 8), (U8, stage & 255), (U8, entry >> 8), (U8, entry & 255))


def spawn_actor(kind, x, y):  # opcode 59: spawnActor(o0, o1, o2); s16 operands, 2 slots each
    return ins(59, (S16, kind), (S16, x), (S16, y))


# GameCore.loadMap runs block MAP_BLOCKS + GameData.stageIndex once a map has loaded, so the
# script holds a block for each of the 68 stages. spawnActor kinds: 1-17 enemies of that type,
# 101-105 the boss of stage kind - 100, 201-217 helpers; (x, y) is the map point of the feet.
# Stage 0 has no enemies; stage 1 has three (enough experience for a level), the arena (stage 53)
# the first boss.
MAP_BLOCKS, STAGES = 64, 68
SPAWNS = {0: [(201, 400, GROUND_TOP)],
          1: [(1, 300, GROUND_TOP), (1, 440, GROUND_TOP), (1, 580, GROUND_TOP)],
          53: [(101, 560, GROUND_TOP)]}


def script_blocks():
    blocks = [[] for _ in range(MAP_BLOCKS + STAGES)]   # empty blocks end at once
    blocks[0] = [END]
    blocks[EXIT_0_BLOCK] = [change_map(*EXIT_0_TO), END]
    blocks[EXIT_1_BLOCK] = [change_map(*EXIT_1_TO), END]
    blocks[EXIT_2_BLOCK] = [change_map(*EXIT_2_TO), END]
    blocks[SCENE_BLOCK] = [
        ins(40, (U8, 0)),                      # setEventFlag(0): once a visit
        ins(81, (U8, 0)),                      # the text table: pack entry 52
        ins(70, (U8, 1), (U8, 2), wait=True),  # dialogue, table lines 1-2 (with portraits)
        ins(43, (U8, 0), (S16, 240), (U8, 3)), # moveActor(0, 240, 3): the helper walks
        ins(79, wait=True), ins(80, wait=True),  # fadeOut, fadeIn
        ins(73, (U8, 19), (U8, 1)),            # giveItem(19, 1)
        ins(73, (U8, 46), (U8, 200)),          # giveItem(46, 200): gold
        ins(73, (U8, 28), (U8, 1)),            # giveItem(28, 1): an upgrade star
        END]
    # setGameMode(mode) opens the shop in that mode, or the upgrade (5); each waits for it to close.
    blocks[SHOP_BLOCK] = [ins(83, (U8, mode), wait=True) for mode in (1, 3, 2, 4)] + [END]
    blocks[UPGRADE_BLOCK] = [ins(83, (U8, 5), wait=True), END]
    for stage, spawns in SPAWNS.items():
        blocks[MAP_BLOCKS + stage] = [spawn_actor(*s) for s in spawns] + [END]
    return blocks


def script_bank():
    return bank([script(script_blocks())])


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
MAP_TUNE = [(67, 48), (69, 48), (71, 96), (74, 48), (72, 48), (71, 48), (69, 48), (67, 144)]  # m0.b


# ---- output and check ------------------------------------------------------------------------
def files():
    out = {name: image_bank(k, name, n) for k, (name, n, _) in enumerate(IMAGE_BANKS)}
    out.update({name: group_bank(*spec) for name, spec in GROUP_BANKS.items()})
    out.update({'res': res(), 'mapdata': mapdata(), 'script': script_bank(),
                'cover.b': b'\x01' + midi(TITLE_TUNE), 'm0.b': b'\x01' + midi(MAP_TUNE, tempo=450000)})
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


def read_group(e):
    """MapLayer.loadGroup: (w, h, background, [(flags, kind, type, value, x, y)]); no tiles."""
    n, w, h, bg = struct.unpack_from('>HHHi', e)
    pos, pics = 10, []
    for _ in range(n):
        flags, kind, ptype = struct.unpack_from('>HBb', e, pos)
        pos += 4
        value = -1
        if ptype != -1:
            value, = struct.unpack_from('>i', e, pos)
            pos += 4
        x, y = struct.unpack_from('>hh', e, pos)
        pics.append((flags, kind, ptype, value, x, y))
        pos += 4
    tiles, = struct.unpack_from('>H', e, pos)
    assert tiles == 0 and pos + 2 == len(e), 'group length'
    return w, h, bg & 0xFFFFFF, pics


def read_layer(e, event):
    """MapDataLoader.loadAttrLayer / loadEventLayer: None or (rows, cols, {cell: value})."""
    if struct.unpack_from('>b', e)[0] <= 0:
        return None
    rows, cols, n = struct.unpack_from('>HHH', e, 1)
    size, cells = (5 if event else 3), {}
    for k in range(n):
        cell, = struct.unpack_from('>H', e, 7 + size * k)
        cells[cell] = (struct.unpack_from('>H', e, 9 + size * k)[0] if event
                       else struct.unpack_from('>b', e, 9 + size * k)[0])
        assert cell < rows * cols, 'cell out of the grid'
    return rows, cols, cells


def read_script(blob):
    """ScriptPlayer.load: blocks as lists of (op, [(kind, value)]), decoded like execute()."""
    e, = entries(blob)
    count, = struct.unpack_from('>H', e)
    starts = struct.unpack_from('>%dh' % (count + 1), e, 2)
    n, pos = starts[-1], 4 + 2 * count
    ops, kinds, data = e[pos:pos + n + 1], e[pos + n + 1:pos + 2 * n + 1], e[pos + 2 * n + 1:]
    assert len(data) == n and ops[n] != 0 and all(a <= b for a, b in zip(starts, starts[1:]))
    blocks = []
    for b in range(count):
        pc, block = starts[b], []
        while pc < starts[b + 1]:
            assert ops[pc] != 0, 'block starts inside an instruction'
            op, operands = ops[pc], []
            while True:
                size = WIDTH[kinds[pc]]
                operands.append((kinds[pc], int.from_bytes(data[pc:pc + size], 'big',
                                                           signed=kinds[pc] in (S8, S16, S32))))
                pc += size
                if ops[pc] != 0:
                    break
            block.append((op, operands))
        blocks.append(block)
    return blocks


def check_maps(blob):
    """Stages 0 and 1 as SpriteComboRenderer.load reads them, and the objects' message points."""
    m = entries(blob)
    assert len(m) == 78
    for stage, (attr, group, event, exits, block) in enumerate(
            [(0, 1, 4, EXIT_0_COLS, EXIT_0_BLOCK), (0, 13, 52, EXIT_1_COLS, EXIT_1_BLOCK)]):
        if stage == 1:
            exits = EXIT_1_COLS + EXIT_2_COLS
        w, h, _, pics = read_group(m[group])
        assert (w, h) == (MAP_W, MAP_H) and all(k < 6 for _, k, _, _, _, _ in pics)
        rows, cols, ground = read_layer(m[attr], False)
        assert (rows, cols) == (ROWS, COLS) and w // cols == CELL == h // rows
        rows, cols, ev = read_layer(m[event], True)
        if stage == 0:
            exits = exits + tuple(CELLS_0)
        assert ev == {FEET_ROW * COLS + c: (EXIT_2_BLOCK if c in EXIT_2_COLS and stage else
                                            CELLS_0[c] if c in CELLS_0 and not stage else block)
                      for c in exits}
        assert all(ground[(FEET_ROW + 1) * COLS + c] == 1 and FEET_ROW * COLS + c not in ground
                   for c in exits)
        combos = [(f & 0xFFF, x, y) for f, _, _, _, x, y in pics if f >> 15]
        assert combos == ([(COMBO_0, 0, 0)] if stage == 0 else [])
    w, h, _, parts = read_group(m[STAGECOUNT + COMBO_0])
    assert (w, h) == (MAP_W, MAP_H)
    points = []
    for _, _, ptype, value, x, y in parts:        # MapLayer.loadGroup cases 21 and default (24)
        assert ptype == 1 and (value == 21 or 240000 <= value < 250000)
        points.append((value if value == 21 else 24, value % 10000 if value != 21 else 0,
                       x // 24 * 24 + 12, y // 24 * 24 + 24))
    assert points == [(21, 0, 300, GROUND_TOP), (24, 17, 204, GROUND_TOP), (24, 45, 420, GROUND_TOP)]
    # Entry 4 is also the attribute layer of stage rows 5/17/31/44/57, which no way leads to:
    # read as one (3-byte records), its cells fall out of the grid and those stages have no ground.


def check_script(blob):
    blocks = read_script(blob)
    assert len(blocks) == MAP_BLOCKS + STAGES == 132 and blocks[0] == [(2, [(U8, 0)])]
    for b, (stage, entry) in ((EXIT_0_BLOCK, EXIT_0_TO), (EXIT_1_BLOCK, EXIT_1_TO),
                              (EXIT_2_BLOCK, EXIT_2_TO)):
        assert blocks[b] == [(45, [(U8, stage >> 8), (U8, stage & 255), (U8, entry >> 8),
                                   (U8, entry & 255)]), (2, [(U8, 0)])]
    assert blocks[SCENE_BLOCK][2] == (70 | 0x80, [(U8, 1), (U8, 2)])
    assert blocks[UPGRADE_BLOCK] == [(83 | 0x80, [(U8, 5)]), (2, [(U8, 0)])]
    assert all(blocks[b] == [] for b in range(7, 64))
    # The map blocks, decoded as execute() reads them: spawnActor(kind, x, y), then end.
    for b in range(MAP_BLOCKS, MAP_BLOCKS + STAGES):
        spawns = SPAWNS.get(b - MAP_BLOCKS)
        assert blocks[b] == ([(59, [(S16, k), (S16, x), (S16, y)]) for k, x, y in spawns]
                             + [(2, [(U8, 0)])] if spawns else []), blocks[b]
    # Raw slots of block 65 (stage 1): op 59 then 0s, kind 64 on every s16 slot (only the first
    # is read), data big-endian; 300 = 0x012C, 440 = 0x01B8, 288 = 0x0120.
    e, = entries(blob)
    starts = struct.unpack_from('>133h', e, 2)
    n, pos = starts[-1], 4 + 2 * 132
    ops, kinds, data = e[pos:pos + n + 1], e[pos + n + 1:pos + 2 * n + 1], e[pos + 2 * n + 1:]
    a = starts[65]
    assert starts[66] - a == 19
    assert list(ops[a:a + 6]) == [59, 0, 0, 0, 0, 0] and ops[a + 6] == 59 and ops[a + 18] == 2
    assert list(kinds[a:a + 18]) == [S16] * 18 and kinds[a + 18] == U8
    assert list(data[a:a + 12]) == [0, 1, 1, 44, 1, 32, 0, 1, 1, 184, 1, 32]

def main():
    os.makedirs(OUT, exist_ok=True)
    out, images = files(), {b[0] for b in IMAGE_BANKS}
    check_maps(out['mapdata'])
    check_script(out['script'])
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
