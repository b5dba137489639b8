#!/usr/bin/env python3
# Builds the SpriteSet data file (.jAni) from its text listing: mkjani.py LISTING OUTPUT
import re
import struct
import sys

COLOUR = re.compile(r'#[0-9A-Fa-f]{6}$')
TYPES = {'pic': 1, 'mark': 16, 'box': 17}


def num(tok, i):
    if COLOUR.match(tok):
        return int(tok[1:], 16)
    return int(eval(tok, {'__builtins__': {}}, {'i': i}))


def part(words, i):
    kind, v = words[0], [num(t, i) for t in words[1:]]
    if kind in ('rect', 'hatch'):        # dx dy w h colour
        return [6 if kind == 'rect' else 9] + v[:4] + [v[4] >> 8, v[4] & 255]
    if kind == 'text':                   # table dx dy first count style steps inner outer
        inner, outer = v[7], v[8]
        return [4] + v[:7] + [inner >> 8, outer >> 8, (outer & 255) << 8 | inner & 255]
    if kind == 'part':                   # raw numbers
        return v
    return [TYPES[kind]] + v


def parse(path):
    images, tables, sets, frames = [], [], [], []
    for n, line in enumerate(open(path, encoding='ascii'), 1):
        line = line.rstrip('\n')
        words = line.split()
        if not words or words[0].startswith('#'):
            continue
        if words[0] == 'str':            # the rest of the line is the text
            tables[-1].append(line.split('str', 1)[1][1:])
            continue
        for k, w in enumerate(words):    # drop a trailing comment
            if w.startswith('#') and not COLOUR.match(w):
                words = words[:k]
                break
        key, count = words[0], 1
        if key in ('img', 'frame') and len(words) > 2:
            count = int(words[2][1:])    # xN
        if key == 'img':
            images += [words[1]] * count
        elif key == 'table':
            tables.append([])
        elif key == 'set':
            assert int(words[1]) == len(sets), 'line %d: set out of order' % n
            sets.append([])
        elif key == 'anim':
            assert int(words[1]) == len(sets[-1]), 'line %d: anim out of order' % n
            sets[-1].append([])
        elif key == 'frame':
            frames = [(int(words[1]), i, []) for i in range(count)]
            sets[-1][-1].extend(frames)
        else:
            for dur, i, parts in frames:
                parts.append(part(words, i))
    return images, tables, sets


def build(images, tables, sets):
    h = lambda v: struct.pack('>H', v & 0xFFFF)
    anims = [a for s in sets for a in s]
    frames = [f for a in anims for f in a]
    starts, ends, parts = [], [], []
    for level, first in ((sets, len(sets)), (anims, len(sets) + len(anims))):
        for node in level:               # set -> its anim nodes, anim -> its frame nodes
            starts.append(first)
            ends.append(first + len(node) - 1)
            first += len(node)
    for dur, i, ps in frames:            # frame -> its parts
        assert 1 <= dur <= 127 and ps
        starts.append(len(parts))
        ends.append(len(parts) + len(ps) - 1)
        parts.extend(ps)
    text = lambda s: h(len(s)) + s.encode('ascii')
    out = h(5)
    out += b'\x04' + h(len(frames)) + bytes(d for d, i, ps in frames)
    out += b'\x01' + h(len(images)) + b''.join(text(s) for s in images)
    out += b'\x02' + h(len(tables)) + b''.join(h(len(t)) + b''.join(text(s) for s in t) for t in tables)
    out += b'\x03' + h(len(starts)) + b''.join(map(h, starts)) + h(len(ends)) + b''.join(map(h, ends))
    out += b'\x06' + h(len(parts)) + b''.join(h(len(p)) + b''.join(map(h, p)) for p in parts)
    return out


if __name__ == '__main__':
    data = build(*parse(sys.argv[1]))
    with open(sys.argv[2], 'wb') as f:
        f.write(data)
