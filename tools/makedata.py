#!/usr/bin/env python3
"""Writes the game's resources under src/main/resources: blank placeholder art (flat PNGs), the
text tables, the sprite and AI packs, the maps, the screen files and the music.
Run from the project root: python3 tools/makedata.py"""
import math, os, struct, zlib

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')


def write(path, data):
    path = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data if isinstance(data, bytes) else data.encode('utf-8'))


def png(w, h, rgba=(128, 128, 128, 255)):
    """A w x h image of one flat colour."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    raw = b''.join(b'\0' + bytes(rgba) * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def bundle(images):
    """The .bin image list MainCanvas.loadImages reads: length-prefixed PNGs, ended by 0."""
    return b''.join(struct.pack('>i', len(i)) + i for i in images) + struct.pack('>i', 0)


def table(rows):
    return ''.join(','.join(str(v) for v in r) + '\n' for r in rows)


def blocks(mats):
    return ''.join('%d\n' % len(m) + table(m) for m in mats)


def pak(entries):
    out = b''
    for name, data in entries:
        data = data.encode() if isinstance(data, str) else data
        out += struct.pack('>H', len(name)) + name.encode() + struct.pack('>i', len(data)) + data
    return out


# ---------------------------------------------------------------- art
CLEAR = (0, 0, 0, 0)
# layer -> frame counts per theme set (Level.frameCounts), and frame sizes
FRAME_COUNTS = [[3, 7, 22, 18, 33], [4, 7, 10, 9, 33], [3, 7, 3, 25, 33], [4, 7, 11, 25, 33], [4, 7, 7, 17, 33]]
THEME_BG = [CLEAR, CLEAR, CLEAR, (40, 30, 20, 255), (30, 40, 30, 255)]
TILE = [(150, 110, 60, 255), (90, 90, 140, 255), (60, 110, 150, 255), (120, 90, 60, 255), (100, 100, 100, 255)]
MARK = (200, 160, 90, 128)      # layer-4 ids 20-27, the cells the player climbs or acts at


def art():
    for s, counts in enumerate(FRAME_COUNTS):
        for layer, n in enumerate(counts):
            if layer in (1, 4) and s:
                continue
            if layer == 0:
                img = png(256, 320, THEME_BG[s])
            elif layer == 3:
                img = png(16, 16, TILE[s])
            else:
                img = png(16, 16, CLEAR)
            imgs = [png(16, 16, MARK) if layer == 4 and 20 <= i <= 27 else img for i in range(n)]
            write('/f%d%d/f%d%d.bin' % (layer, s, layer, s), bundle(imgs))
    for i in range(42):
        write('/Prop/%d.png' % i, png(12, 12, (230, 200, 40, 255)))
    write('/Prop/num/num.bin', bundle([png(90, 9, (255, 255, 255, 255))] * 3))
    write('/qt/menunum/menunum.bin', bundle([png(8, 8, (255, 255, 255, 255))] * 10))
    for i in range(7):
        write('/qt/%d.png' % i, png(24, 36, (200, 160, 120, 255)))
    write('/qt/7.png', png(16, 16, (255, 255, 255, 255)))
    write('/qt/8.png', png(240, 160, (20, 20, 60, 255)))
    write('/qt/13.png', png(40, 16, (255, 255, 160, 255)))
    for i in range(8):
        write('/npcmunimg/%d.png' % i, png(40, 14, (60, 60, 60, 255) if i == 7 else (255, 255, 255, 255)))
    write('/aim/tong.bin', bundle([png(230, 140, (90, 60, 30, 255))]))
    write('/SpriteImage/effectimg.bin', bundle([png(32, 32, (255, 240, 200, 255))]))
    write('/SpriteImage/effectimg1.png', png(40, 24, (255, 255, 255, 255)))
    write('/SpriteImage/effectimg2.png', png(32, 24, (255, 80, 80, 255)))
    write('/ui/icon.bin', bundle([png(16, 16, (255, 220, 0, 255))] * 94))


# ---------------------------------------------------------------- sprites
N_TYPES = 82
N_FRAMES = 24
N_STATES = 40


class Spec:
    def __init__(self, w=24, h=32, hp=20, state=0, stats=None, attack=(), contact=False, colour=(180, 60, 60, 255),
                 ranges=(32, 32, 64, 64), anim=None, boxes=None):
        self.w, self.h, self.hp, self.state, self.ranges, self.boxes = w, h, hp, state, ranges, boxes
        self.stats = stats or {}
        self.attack = attack        # states whose frame carries the attack box
        self.contact = contact      # every frame hurts on touch
        self.colour = colour
        self.anim = anim or {}      # state -> n: its animation runs frames 0 .. n-1 (or the list n), a tick each
        # boxes: per frame, the box stood on, where the frame draws the image too


SPECS = {t: Spec() for t in range(N_TYPES)}
SPECS[0] = Spec(w=30, h=40, hp=100, colour=(60, 160, 60, 255),
                stats={12: 100, 41: 1, 42: 1, 43: 1, 44: 2},
                attack=(7, 8, 9, 10, 11, 19, 20, 23, 24, 30))
SPECS[1] = Spec(w=16, h=16, hp=1, state=14, contact=True, colour=(255, 140, 0, 255))
for t in (25, 26):
    SPECS[t] = Spec(w=24, h=24, hp=20, stats={25: 1}, colour=(120, 200, 255, 255))
SPECS[71] = Spec(w=30, h=40, hp=100, colour=(60, 120, 200, 255))
for t in range(75, 81):
    SPECS[t] = Spec(w=24, h=40, hp=100, colour=(200, 160, 120, 255))


def spritenum():
    rows = []
    for t in range(N_TYPES):
        s = SPECS[t]
        row = [0] * 49
        row[0], row[1], row[3], row[7], row[10], row[11] = t, s.state, s.hp, s.hp, s.w, s.h
        for k, v in s.stats.items():
            row[k] = v
        rows.append(row)
    return rows


def sprite_entries(t):
    s = SPECS[t]
    body = [0, -s.h, s.w, 0]
    hurting = s.contact
    # Hurting boxes stop 1 px above the feet, so they miss what the fighter stands on, and 1 px in
    # from the sides, so fighters side by side do not hurt; the reach lies in front, as boxes are
    # drawn facing direction 0 (toward smaller x).
    touch = [1, -s.h, s.w - 1, -1]
    reach = [-24, -s.h, s.w if hurting else 0, -1]
    frames = [[[0, b[0], b[1], 0]] for b in s.boxes] if s.boxes else [[[0, 0, -s.h, 0]]] * N_FRAMES
    box1 = s.boxes or [body] * N_FRAMES
    box0 = [touch if hurting else [0, 0, 0, 0]] + [reach if s.attack else (touch if hurting else [0, 0, 0, 0])] * (N_FRAMES - 1)
    seq = [1 if st in s.attack else 0 for st in range(N_STATES)]
    anims = sorted(s.anim.items())
    for i, (st, n) in enumerate(anims):
        seq[st] = 2 + i
    return [table([[0, 0, 0, s.w, s.h]]),
            blocks([[[1, 0]], [[1, 1]]] + [[[1, f] for f in (range(n) if isinstance(n, int) else n)] for st, n in anims]),
            blocks(frames),
            table(box1),
            table(box0),
            table([seq]),
            table([[99] * N_STATES])]


# AI files per type, as SpriteLoader.loadEnemyAi asks for them
AI_FILES = {}
for ids, ks in (((0, 2, 5, 37), '23456'), ((3, 20), '12345'),
                ((1, 7, 9, 28, 33, 34, 36, 38, 40, 57, 58), '2345'), ((4, 6, 8, 14, 19, 21), '123456'),
                ((10, 25, 26), '126'), ((13, 15, 16, 17, 18, 22), '123'), ((23, 24), '236'),
                ((12, 31, 35, 42, 43, 48, 49, 59, 66, 67, 69), '23'), ((30, 51), '26'),
                ((71, 72, 75, 76, 77, 78, 79, 80, 81), '12'),
                ((11, 29, 32, 39, 44, 45, 46, 47, 50, 52, 53, 54, 55, 56, 60, 61, 62, 63, 64, 65, 68, 70, 74), '2')):
    for t in ids:
        AI_FILES[t] = ks

# AI tables per type and file; a file not given is empty, and _2 is then one empty zone block.
AI = {
    # the player: with no floor under it, standing or walking turns into a fall
    0: {'3': [[-1, 5, 0, -1, 0, 2], [-1, 5, 0, -1, 3, 2]], '4': [[0, 3]], '5': [[0, 0]]},
    # the goal: touched by the player it opens (state 1), and closes again a tick after
    69: {'2': [[[0, 1, 1, 100, 2, -1]]], '3': [[-1, 1, -1, 0, -1, 2]]},
}
# the pets stay in zone 1, where their home follows the player: out of idle they hover toward it
# (8), turning to the player every 4 ticks
for t in (25, 26):
    AI[t] = {'2': [[], [[8, 0, 1, 100, 2, -1], [8, 8, 4, 100, 2, -1]]]}
# the villagers' talk spots: zone 2 while the player stands at them
for t in range(75, 81):
    AI[t] = {'1': [[480, 320], [80, 60], [24, 40]], '2': [[], [], []]}

# ---- fighters and bosses: types 1-24 and their companions 28, 29, 31-40, 46, 52, 53, 61, 67
# One sure drop (prop 29): count 1, one entry of drop row 0 with bound 100.
DROP = {14: 1, 15: 1, 16: 0, 17: 100}
# Enemies (not 11, the mount) hurt on touch and reach 24 px in front in state 8; a hit (12) ends in idle after 6 ticks,
# and the rest is their own state machine. 6, the generic walker: zone 0 is the screen, zone 1 the
# player within 48 px; idle -> walk, walk or idle -> attack (8) when near, 8 back to idle, and a fall
# (5) where there is no floor under it.
for t in (2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18, 19):
    SPECS[t] = Spec(hp=10, contact=True, attack=(8,), stats=dict(DROP))
    AI[t] = {'2': [[[0, 12, 6, 100, 2, -1]]]}
BACK = [[0, 12, 6, 100, 2, -1], [0, 8, 10, 100, 2, -1]]
AI[6] = {'1': [[480, 320], [48, 40]],
         '2': [[[1, 0, 4, 100, 2, -1]] + BACK, [[8, 1, 1, 100, 2, -1], [8, 0, 4, 100, 2, -1]] + BACK],
         '3': [[-1, 5, 0, -1, 0, 2], [-1, 5, 0, -1, 1, 2]], '4': [[0, 3]], '5': [[0, 0]]}


def rule(new, req, period, zone=-1):
    """A timed row of _2: state req turns into new every period ticks (given _6 row zone)."""
    return [new, req, period, 100, 2, zone]


def touch(new, req, t):
    """A row of _3: in state req (-1 any), touching a fighter of type t gives state new."""
    return [-1, new, -1, t, req, 2]


# _4/_5 rules: 0 no floor under it, 1 on a floor, 2 a wall ahead
RULES = {'4': [[0, 3], [0, 2]], '5': [[0, 0], [1, 0], [1, 1]]}
LANDS = dict(RULES, **{'3': [[-1, 14, 1, -1, 8, 2]]})      # a falling shot (8) ends on the floor
# The other ground walkers patrol (3) from homeX toward the range the map gives them and back: at
# its end they stop (15) and turn (23). 3 and 4 attack (8) the player within reach px (zone 1); 2
# and 5, which have no zones, the player they run into.
PATROL = [rule(3, 0, 4), rule(23, 15, 8)]
FALLS = [[-1, 5, 0, -1, st, 2] for st in (0, 1, 3)]
for t, reach in ((3, 120), (4, 120)):
    AI[t] = dict(RULES, **{'1': [[480, 320], [reach, 40]], '2': [PATROL + BACK, [rule(8, 3, 1), rule(8, 0, 4),
                                                                               rule(8, 15, 1)] + BACK], '3': FALLS})
for t in (2, 5):
    AI[t] = dict(RULES, **{'2': [PATROL + BACK], '3': FALLS + [touch(8, st, 0) for st in (0, 3, 15)]})
AI[5]['2'][0] = PATROL + [rule(1, 8, 10), rule(0, 1, 10)] + BACK      # 5 backs off (1) after an attack
# 14, the lantern fish, only patrols, and waits long at each end.
AI[14] = dict(RULES, **{'1': [[480, 320]], '2': [[rule(3, 0, 4), rule(23, 15, 100)] + BACK], '3': FALLS})
# 7 takes a run-up away from the player (8), charges at it (9, with its club 29), slows (10, 11) and
# rests.
AI[7] = dict(RULES, **{'3': FALLS, '2': [[rule(8, 0, 20), rule(9, 8, 12), rule(10, 9, 20), rule(11, 10, 10),
                                          rule(0, 11, 10), rule(0, 12, 6)]]})
# 8 flies its patrol fast (3), slowly past its end (1), and bobs (16, 17) near the player.
BOB = [rule(17, 16, 8), rule(0, 17, 8), rule(0, 12, 6)]
AI[8] = {'1': [[480, 320], [64, 64]],
         '2': [[rule(3, 0, 5), rule(23, 1, 12), rule(23, 15, 4)] + BOB,
               [rule(16, 0, 3), rule(16, 3, 1), rule(16, 1, 1), rule(16, 15, 1)] + BOB]}
# 9 walks its range (3) with 67 ahead of it and rests at the end (28) before it turns.
AI[9] = {'2': [[rule(3, 0, 6), rule(23, 28, 20), rule(0, 12, 6)]]}
# 12 flies up and down (16, 17) along its range and turns at its end (15).
AI[12] = {'2': [[rule(16, 0, 4), rule(23, 15, 10), rule(0, 12, 6)]]}
# 13 drifts (3) and, over the player (zone 1), drops 34 (10).
AI[13] = {'1': [[480, 320], [16, 320]],
          '2': [[rule(3, 0, 4), rule(0, 3, 30), rule(0, 10, 20), rule(0, 12, 6)],
                [rule(10, 3, 1), rule(10, 0, 1), rule(0, 10, 20), rule(0, 12, 6)]]}
# 15 lies hidden (18) at a place of its range, comes up (1), shoots 28 (8) and hides again.
SPECS[15].state = 18
AI[15] = {'1': [[480, 320]], '2': [[rule(0, 12, 6), rule(1, 18, 20), rule(8, 1, 8), rule(18, 8, 15), rule(18, 0, 5)]]}
# 17 waits at home (18), jumps (7, 9) as high as its range, spits 40 at frame 6 of its hold (8) and
# falls back (10); 46 splashes when it jumps.
SPECS[17].state = 18
SPECS[17].anim = {8: 8}
AI[17] = {'1': [[480, 320]], '2': [[rule(7, 18, 30), rule(9, 7, 5), rule(10, 8, 10), rule(10, 12, 6)]]}
# 18 flies in (7), dashes (9) dropping 33, and climbs away (11); off screen it flies back home.
AI[18] = {'1': [[480, 320]], '2': [[rule(11, 9, 20), rule(11, 12, 6)]]}
# 19 charges (30) at the player (zone 1) until a wall or 16 ticks, then stands stunned (31).
SPECS[19].state = 1
SPECS[19].attack = (30,)
AI[19] = dict(RULES, **{'1': [[480, 320], [200, 40]], '3': [[-1, 31, 2, -1, 30, 2]],
                        '2': [[rule(31, 30, 16), rule(1, 31, 20), rule(1, 12, 6)],
                              [rule(30, 1, 10), rule(31, 30, 16), rule(1, 31, 20), rule(1, 12, 6)]]})
# 10 readies (7: four counts), attacks (9) a count at each frame 7, and flies on (16) at the last.
SPECS[10].anim = {9: 8}
SPECS[10].attack = (9,)
AI[10] = {'1': [[480, 320]], '6': [[24, 1, -99]],
          '2': [[rule(14, 31, 25), rule(7, 0, 10), rule(9, 7, 5), rule(16, 9, 1, 0), rule(7, 16, 40), rule(0, 12, 6)]]}
# Bosses 21, 22 and 24 walk (1), attack (8) and rest (0) in turn; a hit knocks them back (12). Down at
# no HP (13) they fall (14) after 10 ticks, which frees the arena. 20 and 23 follow their demos.
for t in range(20, 25):
    SPECS[t] = Spec(w=40, h=48, hp=30, state=1, contact=True, attack=(8,), stats=dict(DROP), colour=(160, 40, 160, 255))
    AI[t] = {'2': [[[14, 13, 10, 100, 2, -1], [8, 1, 20, 100, 2, -1], [0, 8, 20, 100, 2, -1], [1, 0, 15, 100, 2, -1],
                    [1, 12, 6, 100, 2, -1]]]}
for t in (22, 24):
    SPECS[t].ranges = (32, -59, 64, 64)     # seen only once the auto-scroll reaches endX
SPECS[21].anim = {8: 16}                    # its attack throws 32 along the floor at frame 15
# Boss 24 also marks the player's place (8, with 10), sends 52 up there (9), aims 53 (10) and fires (20).
AI[24]['2'][0][2:3] = [rule(9, 8, 20), rule(10, 9, 10), rule(20, 10, 30), rule(0, 20, 35)]
# Boss 23, the worm, as its stage-15 demo plays it (ActionState.updateEvents): under ground (18) it
# comes up at homeX or x 22 on tick 8 and stays 40 ticks (so after a hit it rears up again only
# once the demo's closing is over), rears up (8; its rocks fall from tick 8), lies spent (2) while they lie, where a
# dash passes them, then holds its head out (11), and a hit (12) sends it under again.
SPECS[23].state = 18
AI[23] = {'2': [[[14, 13, 10, 100, 2, -1], [8, 18, 40, 100, 2, -1], [2, 8, 20, 100, 2, -1], [11, 2, 34, 100, 2, -1],
                 [18, 11, 40, 100, 2, -1], [18, 12, 1, 100, 2, -1]]]}
# Boss 20, the monkey, as its stage-20 demo plays it: up its tree at homeY it idles (1, 28), throws
# (8, 30; 29 at a third of its HP) and waits (10); a dash into the tree then shakes it down (17),
# and it lies (2) where it lands (the rule: a floor under it), is hit (12), reels (11) and climbs
# back (16). Down at no HP it falls, lands and goes (13, 14).
AI[20] = {'2': [[[14, 13, 10, 100, 2, -1], [8, 1, 20, 100, 2, -1], [10, 8, 20, 100, 2, -1], [30, 10, 40, 100, 2, -1],
                 [28, 30, 20, 100, 2, -1], [30, 29, 10, 100, 2, -1], [8, 28, 20, 100, 2, -1],
                 [16, 2, 40, 100, 2, -1], [11, 12, 6, 100, 2, -1], [16, 11, 10, 100, 2, -1]]],
          '3': [[-1, 2, 0, -1, 17, 2]], '4': [[20, 3]], '5': [[1, 0]]}
# Companion shots hurt on touch.
for t in (28, 29, 31, 32, 33, 34, 35, 36, 37, 39, 40, 46, 52, 53):
    SPECS[t] = Spec(w=16, h=16, state=14, contact=True, colour=(250, 160, 40, 255))
# Boss 23's rocks, hung above the view (8), fall (5), land and lie (0), then go (14) for the next volley.
AI[37] = {'2': [[[5, 8, 10, 100, 2, -1], [14, 0, 30, 100, 2, -1]]]}
# The other shots fly (8; 31 creeps toward the player, 1; 40 turns to it, 9; 53 once aimed, 8) and
# go; 35, 5's shield, follows 5 until a shot knocks it off (12); 61 is spat up (16), falls (5) and 68
# takes it back.
for t, rows in ((28, [rule(14, 8, 30)]), (29, [rule(14, 9, 20)]), (31, [rule(1, 7, 3), rule(14, 1, 40)]),
                (33, [rule(14, 8, 40)]), (34, [rule(14, 8, 40)]), (36, [rule(14, 8, 30)]),
                (40, [rule(9, 8, 1), rule(14, 9, 10)]), (46, [rule(14, 8, 8), rule(14, 7, 10)]), (52, [rule(14, 8, 20)]),
                (53, [rule(8, 7, 1), rule(14, 8, 40)]), (35, [rule(14, 12, 10)]), (61, [rule(5, 17, 1)])):
    AI[t] = dict(LANDS if t in (33, 34) else {}, **{'2': [rows]})
AI[35]['3'] = [touch(12, -1, 1)]
SPECS[35].state = 0
SPECS[52] = Spec(w=32, h=64, state=14, contact=True)
SPECS[61] = Spec(w=16, h=16, state=14, contact=True, colour=(255, 90, 0, 255))
SPECS[67] = Spec(w=32, h=24, contact=True, colour=(200, 120, 60, 255))
# The player: an attack (7) ends in idle, a shot (16) in a stand (17, where the shot's kind in
# stats[37] ends), and a bounce off a wall (31) falls once back at its height. The skill (19; _6 row
# 0: stats[37] 18) hides it (18) until it is used again; hidden on a floor (rule 1) nothing hurts it.
# A double jump (21) falls once it moves down (_6 row 1: stats[27] 1..99). Touching these hurts it;
# touching 56 wakes 56.
AI[0]['2'] = [[[0, 7, 6, 100, 2, -1], [0, 11, 4, 100, 2, -1], rule(17, 16, 10), rule(0, 17, 2), rule(18, 19, 8, 0),
               [0, 19, 8, 100, 2, -1], [5, 31, 3, 100, 2, -1], rule(5, 21, 1, 1)]]
AI[0]['3'] = [[-1, -1, 1, -1, 18, 2]] + AI[0]['3'] + [[-1, -1, -1, t, -1, 2] for t in list(range(2, 11)) + list(range(12, 25))
                                                      + [28, 29, 31, 32, 33, 34, 35, 36, 37, 39, 40, 46, 52, 53, 56, 61, 67]]
AI[0]['5'] += [[1, 0]]
AI[0]['6'] = [[37, 18, 18], [27, 99, 1]]

# ---- stage sprites: the other types
# 11, the mount of the riding stages: in state 16 with stats[24] 1 it hovers, keeping the speeds
# the keys give it while riding; riding holds it 35 px inside the view's right edge.
SPECS[11] = Spec(w=32, h=24, hp=100, state=16, stats={24: 1}, colour=(200, 200, 80, 255))
# 66, a chest: touched it opens (1; 2 with the pet's unlock skill), closes when left, and 10 ticks
# after opening it is gone (14) and drops stats[14] items.
SPECS[66] = Spec(w=24, h=24, stats={14: 1}, colour=(160, 100, 40, 255))
AI[66] = {'2': [[[0, 1, 1, 100, 2, -1], [14, 2, 10, 100, 2, -1]]], '3': [[-1, 1, -1, 0, 0, 2], [-1, 1, -1, 0, 1, 2]]}
# 70, the vertical stage's hazard: state 5 moves it down to y 3104 and keeps the camera rising; a hit
# on the player puts it in state 1, and 25 ticks later it is back in 5.
SPECS[70] = Spec(w=32, h=32, state=5, colour=(220, 60, 200, 255))
AI[70] = {'2': [[[5, 1, 25, 100, 2, -1]]]}
# What the player stands on: 27 (in state 1 it also blocks); 30, waiting (stats[24] 1) until ridden,
# then patrolling its range (3; 16 up and down for kinds 2 and 3, the zones); 51, which rises (4)
# once the switch 50 it names is stepped on; 45, which breaks (7) under the player and goes; 63,
# which falls (17) while stood on and comes back 30 ticks after; 65, which shakes (7), falls (10)
# and comes back; 57, which 43 drops (13, its frame 3) and which lands (6) on a floor (tile 15 too).
PLATE = (120, 140, 90, 255)
for t in (27, 30, 45, 51, 57, 60, 63, 65):
    SPECS[t] = Spec(w=48, h=16, colour=PLATE)
SPECS[57].h = 32
SPECS[60].state = 14
SPECS[63].ranges = (32, 32, 64, 0)      # out of sight, and so off under the player, once it falls below the view
SPECS[50] = Spec(w=32, h=8, colour=PLATE)
AI[30] = {'2': [[rule(3, 0, 1, 0)], [rule(3, 0, 1, 0)], [rule(16, 0, 1, 0)], [rule(16, 0, 1, 0)]], '6': [[24, 0, 0]]}
AI[51] = {'2': [[], [], [rule(4, 0, 1, 0)]], '6': [[24, 0, 0]]}
AI[45] = {'2': [[rule(14, 7, 15), rule(14, 9, 15)]]}
AI[63] = {'2': [[rule(16, 17, 30)]]}
AI[65] = {'2': [[rule(10, 7, 10), rule(14, 10, 30)]]}
SPECS[43] = Spec(w=32, h=24, anim={13: 4}, colour=(90, 90, 200, 255))
AI[43] = {'2': [[rule(13, 0, 30), rule(14, 13, 10)]]}
AI[57] = dict(RULES, **{'3': [[-1, 6, 1, -1, 5, 2]]})
# 38 blocks the way and falls where there is no floor under it.
SPECS[38] = Spec(w=32, h=32, colour=PLATE)
AI[38] = dict(RULES, **{'3': [[-1, 5, 0, -1, 0, 2]]})
# The player climbs 56, 59 and 64: 56, active only while the first pet is out, wakes (8) at its
# touch; 59 grows (1) at its touch, and grown (2) brings 60 up 125 px over it; 64 carries the player
# up its range and back.
SPECS[56] = Spec(w=16, h=64, contact=True, colour=(60, 200, 60, 255))
AI[56] = {'2': [[rule(9, 8, 20)]]}
SPECS[59] = Spec(w=16, h=120, colour=(60, 200, 60, 255))
AI[59] = {'2': [[rule(2, 1, 10)]], '3': [touch(1, 0, 0)]}
SPECS[64] = Spec(w=16, h=48, colour=(60, 200, 60, 255))
# 49, a switch: touched it shows (stats[33] 0) the chests of its group, and 100 ticks later it hides
# those still shut again.
SPECS[49] = Spec(w=16, h=16, colour=(255, 255, 0, 255))
AI[49] = {'2': [[rule(0, 8, 100)]], '3': [touch(8, 0, 0)]}
# 54 holds still; 55 shuttles from homeX diagonally (16, back in 17; the map gives range * 10 + kind,
# 1 up-right, 2 down-right); 62 takes its state and zone from the map.
for t in (54, 55):
    SPECS[t] = Spec(w=48, h=16, state=16 if t == 55 else 0, colour=PLATE)
# 44, a wheel's hub, and the four 47s SpriteController puts on it in states 0-3: each state runs the
# 24 frames of a turn, 2 ticks a frame, from its own quarter, and a frame's box is the seat 64 px from
# the hub's middle at that angle, so a seat rises on the right, carrying its rider.
SPECS[44] = Spec(w=16, h=16, colour=PLATE)
SEATS = [(round(64 * math.cos(a)), round(64 * math.sin(a))) for a in (math.radians(15 * f - 90) for f in range(24))]
SPECS[47] = Spec(w=32, h=16, colour=PLATE, ranges=(96, 96, 96, 96), boxes=[[x - 8, -8 - y, x + 24, 8 - y] for x, y in SEATS],
                 anim={k: [(6 * k + i // 2) % 24 for i in range(48)] for k in range(4)})
# 68 spits 61 up (8), waits (0) and rests (9) once 61 is back.
SPECS[68] = Spec(w=32, h=16, colour=(200, 60, 0, 255))
AI[68] = {'2': [[rule(8, 0, 30), rule(0, 8, 5), rule(0, 9, 20)]]}


def ai_entries(t):
    out = []
    for k in AI_FILES.get(t, ''):
        data = AI.get(t, {}).get(k, [[]] if k == '2' else [])
        out.append(('/SpriteAI/Enemy%d_%s.txt' % (t, k), blocks(data) if k == '2' else table(data)))
    return out


def sprites():
    write('/Sprite/Spritenum.txt', table(spritenum()))
    write('/Sprite/Spruteispian.txt', table([[t] + list(SPECS[t].ranges) for t in range(N_TYPES)]))
    for sset, types in ((0, range(0, 31)), (1, range(31, N_TYPES))):
        write('/Sprite/sprit%d.pak' % sset, pak([('/Sprite%d/Sprite%d_%d.txt' % (sset, t, k), e)
                                                 for t in types for k, e in enumerate(sprite_entries(t))]))
    write('/Sprite/spritai.pak', pak([e for t in range(N_TYPES) for e in ai_entries(t)]))
    sheets = [t for t in range(81) if t not in (3, 4, 5, 6, 51)]
    write('/SpriteImage/spriteimag.pak', pak([('/SpriteImage/%d.png' % t, png(SPECS[t].w, SPECS[t].h, SPECS[t].colour))
                                              for t in sheets]))
    write('/AI/effect0.txt', table([[0, 0, 0, 32, 32]]))
    write('/AI/effect1.txt', table([[1, 0, 0, -16, -32]]))
    write('/AI/effect2.txt', table([[0]] * 7))


# ---------------------------------------------------------------- maps
def tile(col, row, tid=4):
    return (col * 16, (row + 1) * 16, tid, 0, 0)


def mapfile(w, h, layers):
    out = struct.pack('>hhih', w * 16, h * 16, 0, 8)
    for layer in range(8):
        entries = layers.get(layer, [])
        out += struct.pack('>h', len(entries))
        for x, y, i, tr, extra in entries:
            out += struct.pack('>hhbbh', x, y, i, tr, extra)
    return out


def ground(w, h, floor_row, gaps=()):
    """Solid rows from floor_row down, but in the columns of the gaps (first, end)."""
    return [tile(c, r) for c in range(w) for r in range(floor_row, h) if not any(a <= c < b for a, b in gaps)]


def ladder(c, top, theme0=True):
    """Layer-4 marks (id, column, row) of a ladder in columns c, c + 1 from the floor up to row top,
    where the player climbs off (24, or 27 over the top piece 26 in themes 2 and 3)."""
    if theme0:
        return [(20, c, r) for r in range(top + 1, 17)] + [(24, c, top)]
    return [(22, c, r) for r in range(top + 2, 17)] + [(26, c, top + 1)]


def village():
    w, h, floor = 60, 20, 17
    feet = floor * 16
    npcs = [(x, feet, 16, 0, ref) for ref, x in enumerate((120, 200, 280, 580, 660, 500, 320))]
    npcs += [(x, feet, 17, 0, v) for v, x in enumerate((720, 760, 800, 840, 880, 900, 930))]
    spots = [(x, feet, t, 0, 0) for t, x in zip(range(75, 81), (120, 200, 280, 580, 660, 500))]
    # the trainer's last training (quest 24) is up high in the east: solid steps 48 px apart up to y 80,
    # where the fire monster (3) stands
    steps = [tile(c, r) for r0, c0 in ((14, 46), (11, 50), (8, 54), (5, 56)) for c in range(c0, c0 + 4) for r in range(r0, floor)]
    return mapfile(w, h, {
        0: [(0, 320, 0, 0, 0)], 1: [(64, feet, 0, 0, 0)], 2: [(128, feet, 0, 0, 0)],
        3: ground(w, h, floor) + steps, 4: npcs,
        6: [(32, feet, 0, -1, 0), (16, feet, 71, -1, 0), (936, 80, 3, 0, 0)] + spots,
        7: [(240, feet, 0, 0, 0), (400, feet, 1, 0, 0)]})


def stage1():
    w, h, floor = 100, 20, 17
    feet = floor * 16
    return mapfile(w, h, {
        0: [(0, 320, 0, 0, 0)], 1: [(64, feet, 0, 0, 0)], 2: [(128, feet, 0, 0, 0)],
        3: ground(w, h, floor) + [tile(c, 13) for c in range(30, 36)], 4: [(64, feet, 0, 0, 0)],
        6: [(32, feet, 0, -1, 0), (400, feet, 6, 0, 41), (1500, feet, 69, 0, 0)],
        7: [(300, feet, 0, 0, 0), (700, feet, 1, 0, 0), (1000, feet, 2, 0, 0)]})


MAPS = {0: village, 1: stage1}

# ---- boss stages 5, 10, 15, 20, 25
# One arena per boss: floor row 17 over two more solid rows (the level edges are its walls), the
# player at the left, the boss (and on the riding stages the mount, type 11) and the chest SpawnManager
# reads on a boss's pet-skill drop path (hidden on boss stages). A sprite (type, x[, y]) may stand
# above the floor, and a column of wall tiles (an id the stage's tile set takes as a wall) may close
# the right end.
def arena(w, sprites, player=32, wall=None):
    h, floor = 20, 17
    feet = floor * 16
    rows = ground(w, h, floor) + [tile(w - 1, r, wall) for r in range(floor) if wall]
    return mapfile(w, h, {
        0: [(0, 320, 0, 0, 0)], 1: [(64, feet, 0, 0, 0)], 2: [(128, feet, 0, 0, 0)],
        3: rows, 4: [(64, feet, 0, 0, 0)],
        6: [(player, feet, 0, -1, 0), (min(300, w * 16 - 40), feet, 66, 0, 0)]
           + [(s[1], s[2] if len(s) > 2 else feet, s[0], 0, 0) for s in sprites]})


# Stages 15 and 20 are one screen. The worm comes up at x 22 or at homeX, as far from the right
# edge, and its rocks fall in between; the player starts between the two. The monkey sits in its
# tree at the right edge, 144 px over the floor (out of reach of a double jump), against the trunk
# column a dash bounces off.
MAPS.update({5: lambda: arena(45, [(21, 560)]),
             10: lambda: arena(60, [(11, 80), (22, 60 * 16 - 60)]),
             15: lambda: arena(15, [(23, 178)], player=100),
             20: lambda: arena(15, [(20, 200, 128)], wall=15),
             25: lambda: arena(60, [(11, 80), (24, 60 * 16 - 60)])})

# ---- the other stages
def stage(w, h, floor, sprites, ground_rows=None, items=(), bg=1, marks=()):
    """A stage of one floor row (feet at floor*16) on solid rows, the player first at x 32, then
    sprites (type, x, parameter[, feet y]) standing on the floor; bg layer-0 copies 256 px apart;
    layer-4 marks (id, column, row)."""
    feet = floor * 16
    return mapfile(w, h, {
        0: [(256 * i, 320, 0, 0, 0) for i in range(bg)], 1: [(64, feet, 0, 0, 0)], 2: [(128, feet, 0, 0, 0)],
        3: ground_rows if ground_rows is not None else ground(w, h, floor),
        4: [(64, feet, 0, 0, 0)] + [tile(c, r, i) for i, c, r in marks],
        6: [(32, feet, 0, -1, 0)] + [(s[1], s[3] if len(s) > 3 else feet, s[0], 0, s[2]) for s in sprites],
        7: [(x, feet, i, 0, 0) for i, x in items]})


def normal(w=100, floor=17, h=20, sprites=((6, 600, 41),), **kw):
    """A walk to the goal (69) past its enemies."""
    return lambda: stage(w, h, floor, list(sprites) + [(69, w * 16 - 100, 0)], **kw)


def watery(n, w=100, **kw):
    """Stages 11, 12 and 14: a floor and one solid row just over the water line (Level.waterHeights)."""
    row = {11: 29, 12: 28, 14: 18}[n]
    return normal(w, floor=row - 2, h=row + 3, ground_rows=[tile(c, r) for c in range(w) for r in (row - 2, row - 1)], **kw)


def riding(w=64):
    """Stages 9 and 24: a first screen of floor with the mount (11) ahead of the player, then open
    air; the camera's end ends the stage."""
    return lambda: stage(w, 20, 17, [(11, 100, 0)], ground_rows=ground(15, 20, 17))


def stage2():
    """Stage 2 also holds a chest (66) and a map item."""
    return stage(100, 20, 17, [(66, 400, 0), (6, 900, 41), (69, 1500, 0)], items=[(0, 250)])


def stage13():
    """The water stage: the water line is 3168 (row 198); a gap in the floor drops into it."""
    w, h, floor = 60, 201, 196
    return stage(w, h, floor, [(6, 600, 41), (69, w * 16 - 100, 0)],
                 ground_rows=[tile(c, r) for c in range(w) if not 20 <= c < 23 for r in range(floor, floor + 2)])


def stage18():
    """The vertical stage, one screen wide: the camera rises while 70 is in state 5; one-way rows
    every 48 px (a jump rises 51) lead up to the goal."""
    w, h, floor = 15, 196, 194
    rows = ground(w, h, floor) + [tile(c, r) for r in range(floor - 3, 5, -3) for c in range(w)]
    return mapfile(w, h, {
        0: [(0, 320, 0, 0, 0)], 1: [(64, floor * 16, 0, 0, 0)], 2: [(128, floor * 16, 0, 0, 0)], 3: rows,
        4: [(64, floor * 16, 0, 0, 0)],
        6: [(32, floor * 16, 0, -1, 0), (160, floor * 16, 70, 0, 0), (100, 8 * 16, 69, 0, 0)]})


# Short stages of 60 columns place each chapter's enemy types (3 with the 31s it fires, 4 the 36 it
# throws, 5 its shield 35, 7 its club 29, 8 and 12 flying, 9 with 67, 13 dropping 34, 15 shooting 28,
# 17 with 46 and 40, 18 dropping 33, 14 the lantern fish's patrol, 10, 68 with 61) and the objects:
# 43 holds 57 over a pit floored with tile 15, which only 57 stands on; ladders; 27 and 38 in the way;
# 49 shows its chest group; 63 falls into a pit, 30 carries the player over one and 65 shakes and
# falls; 45 breaks; 59 grows and brings 60; 64 carries; 50 raises 51 up to a ledge; 56 wakes; past
# 62, 54 fills a gap, 55 carries the player over a pit up to a ledge and the wheel (44) up to another.
F = 17 * 16
LEDGE = [tile(c, 12, 0) for c in range(10, 17)]
MAPS.update({2: stage2, 3: normal(60, sprites=[(2, 300, 41), (3, 520, 41), (4, 720, 41)]),
             4: normal(60, sprites=[(7, 420, 1), (5, 560, 41), (43, 640, 0, 200)], marks=ladder(10, 12),
                       ground_rows=ground(60, 20, 17, [(40, 43)]) + [tile(c, 19, 15) for c in range(40, 43)] + LEDGE),
             6: normal(60, sprites=[(8, 350, 41, F - 60), (9, 550, 41), (12, 750, 41, F - 80)]),
             7: normal(60, sprites=[(18, 400, 100, F - 100), (27, 600, 2), (38, 750, 0)]),
             8: normal(60, sprites=[(49, 150, 10), (66, 200, 1), (63, 272, 0, F + 16), (30, 384, 1071, F + 16),
                                    (65, 608, 0, F + 16), (45, 720, 0, F - 40)],
                       ground_rows=ground(60, 20, 17, [(17, 20), (24, 34), (38, 41)])), 9: riding(),
             11: watery(11, 60, sprites=[(13, 400, 0, 27 * 16 - 90), (15, 650, 31)]),
             12: watery(12, 60, sprites=[(17, 500, 20)]),
             13: stage13, 14: watery(14, 60, sprites=[(14, 600, 81)]),
             16: normal(sprites=[(62, 160, 1), (54, 256, 0, F + 16), (55, 384, 91, F + 16), (44, 872, 0, 192), (19, 1300, 1)],
                        ground_rows=ground(100, 20, 17, [(16, 19), (24, 35)]) + [tile(c, 8) for c in range(56, 70)]
                        + [tile(c, r) for c in range(35, 46) for r in range(10, 17)]),
             17: normal(60, sprites=[(59, 400, 0), (64, 650, 4)], marks=ladder(10, 12, False),
                        ground_rows=ground(60, 20, 17) + LEDGE),
             18: stage18, 19: normal(bg=7, sprites=[(14, 600, 81)]), 21: normal(60, sprites=[(10, 600, 0, F - 80)]),
             22: normal(60, sprites=[(68, 500, 50)]),
             23: normal(60, sprites=[(50, 300, 0), (51, 400, 205), (56, 700, 0)],
                        ground_rows=ground(60, 20, 17) + [tile(c, 11, 0) for c in range(28, 41)]), 24: riding(),
             26: normal(60, sprites=[(14, 260, 131)])})


def maps():
    for n, build in MAPS.items():
        write('/map%d.mp' % n, build())


# ---------------------------------------------------------------- events
def events():
    """One rule per story phase p, in the order EventHandler.checkRules walks them: {talk key, quest
    cell, event p, event p - 1 finished, stage, the cell's status}, and the area {l, t, r, b} the
    player must overlap."""
    home, chief, pets, trainer, start = (0, 0, 100, 320), (470, 0, 530, 320), (560, 0, 600, 320), (630, 0, 690, 320), (0, 0, 120, 320)
    rules = [(-1, 0, 0, home),                      # 0 a new game: the intro text
             (-1, 0, 0, home),                      # 1 the two friends come home
             (-1, 0, 0, chief),                     # 2 the chief at the clock square
             (21, 1, 0, trainer), (22, 1, 0, trainer), (23, 1, 0, trainer), (24, 1, 0, trainer),  # 3-6 a training taken
             (24, 3, 0, trainer),                   # 7 the last training handed in: the pet
             (-1, 0, 0, pets),                      # 8 the pet master, on the way back
             (-1, 0, 0, chief),                     # 9 the chief leads to the gate: the stage list
             (-1, 0, 15, start), (-1, 0, 20, start),  # 10, 11 after the boss demos
             (20, 3, 0, chief)]                     # 12 the chief's last quest handed in: the ending
    write('/event/eventCodt.txt', table([[0, c, p, p - 1, n, st] for p, (c, st, n, box) in enumerate(rules)]))
    write('/event/eventColCodt.txt', table([box for c, st, n, box in rules]))


# ---------------------------------------------------------------- screens
def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def widget(tag, x, y, w, h, name='', text='', command='', fill=0x333333, transparent=True, bordered=False,
           border=0xffffff, colour=0xffffff, focus=0xffff00, selected=0x666666, index=0, align=1):
    return (utf(tag) + struct.pack('>hhhh', x, y, w, h) + utf(name) + utf(text) + utf(command)
            + struct.pack('>i??iiiih', fill, transparent, bordered, border, colour, focus, selected, index)
            + utf('') + utf('') + struct.pack('>hhbb', 0, 0, align, 1))


def screen(widgets, mode=0):
    return utf('') + struct.pack('>bbhh', mode, 0, 240, 320) + b''.join(widgets) + utf('')


def form(name, command, x=0, y=0, w=240, h=320, **kw):
    return widget('Form', x, y, w, h, name, name, command, **kw)


def buttons(labels, x=70, y=130, w=100, h=22, names=None, **kw):
    kw.setdefault('transparent', False)
    return [widget('Button', x, y + i * (h + 6), w, h, names[i] if names else cmd, text, cmd, bordered=True, index=i, **kw)
            for i, (text, cmd) in enumerate(labels)]


def panel(name, command, title, first, w=200, h=240, tab=0):
    """A framed form of five entry buttons under a title label; tab is its place in a tab strip."""
    return [form(name, command, 20, 30, w, h, transparent=False, bordered=True, index=tab),
            widget('Label', 0, 4, w, 20, title, '')] + buttons(
        [('-', 'entry%d' % (first + i)) for i in range(5)], 20, 34, w - 40, 22)


def screens():
    write('/ui/logo.scr', screen([form('logo', 'logo'), widget('Label', 0, 140, 240, 20, 'label0', '动作冒险')]))
    write('/ui/title.scr', screen([form('title', 'title')] + buttons(
        [('新游戏', 'new'), ('继续游戏', 'continue'), ('声音：开', 'sound'), ('退出', 'exit')])))
    write('/ui/loading.scr', screen([form('loading', 'loading'), widget('Label', 0, 140, 240, 20, 'label0', '读取中'),
                                     widget('Progress', 40, 170, 160, 8, 'progress', '0', colour=0x00ff00, bordered=True)]))
    write('/ui/pause.scr', screen([form('pause', 'resume', 40, 90, 160, 140, transparent=False, bordered=True)] + buttons(
        [('继续游戏', 'resume'), ('声音：开', 'sound'), ('退出', 'exit')], 30, 20)))
    write('/ui/bag.scr', screen(panel('bag', 'close', 'label27', 0)))
    write('/ui/equip.scr', screen(panel('可接任务', 'close', 'label31', 0) + panel('已接任务', 'close', 'label31', 5, tab=1)[:1]
                                  + panel('已接任务', 'close', 'label31', 5)[2:], mode=1))
    write('/ui/intro.scr', screen([form('intro', 'close', 20, 60, 200, 200, transparent=False, bordered=True),
                                   widget('TextBox', 8, 8, 184, 120, 'intro', ''),
                                   ] + buttons([('接受', 'questok'), ('返回', 'questback')], 50, 136, 100, 22, ['ok', 'back'])))
    write('/ui/items.scr', screen([form('items', 'close', 10, 20, 220, 280, transparent=False, bordered=True),
                                   widget('Label', 0, 4, 220, 20, 'label0', '道具'),
                                   widget('TextBox', 8, 28, 204, 110, 'items', '')]
                                  + buttons([('-', 'card%d' % i) for i in range(5)], 40, 144, 140, 20, ['card%d' % i for i in range(5)])))
    write('/ui/gameover.scr', screen([form('gameover', 'none'), widget('Label', 0, 100, 240, 20, 'label0', '游戏结束')]
                                     + buttons([('重新开始', 'retry'), ('返回村庄', 'village')])))
    write('/ui/stages.scr', screen([form('stages', 'stages', 20, 40, 200, 220, fill=0xe0e0e0, selected=0xe0e0e0, transparent=False, bordered=True),
                                    widget('Label', 0, 4, 200, 20, 'label25', '', colour=0)]
                                   + buttons([('', 'stage%d' % i) for i in range(5)], 30, 34, 140, 22, ['label2%d' % i for i in range(5)],
                                             transparent=True, colour=0, focus=0xff0000)
                                   + [widget('Label', 0, 196, 200, 20, 'label0', '左软键翻页', colour=0)]))
    write('/ui/badge.scr', screen([form('badge', 'close', 20, 60, 200, 200, transparent=False, bordered=True),
                                   widget('Label', 0, 40, 200, 20, 'label0', '通关徽章'),
                                   widget('Label', 0, 80, 200, 20, 'label1', '★', colour=0xffff00)]
                                  + buttons([('继续游戏', 'close')], 50, 140)))
    write('/ui/hud.scr', screen([form('hud', 'hud'), widget('Label', 0, 300, 60, 20, 'label0', '菜单', align=0),
                                 widget('Label', 180, 300, 60, 20, 'label1', '道具', align=2)]))


# ---------------------------------------------------------------- music
def music():
    notes = [60, 64, 67, 72]
    for track in range(27):
        ev = b''
        for i, n in enumerate(notes):
            n += track % 12
            ev += b'\x00\x90' + bytes([n, 80]) + b'\x60\x80' + bytes([n, 0])
        ev += b'\x00\xff\x2f\x00'
        write('/music/%d.mid' % track, b'MThd' + struct.pack('>ihhh', 6, 0, 1, 96)
              + b'MTrk' + struct.pack('>i', len(ev)) + ev)


if __name__ == '__main__':
    art()
    sprites()
    maps()
    events()
    screens()
    music()
