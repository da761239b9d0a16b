#!/usr/bin/env python3
"""Writes res/values/ids.xml (every @+id of the layouts) and res/values/public.xml, which pins each
resource under src/main/res to the id that the committed R.java gives it, so aapt's ids match R.java."""
import os, re, sys

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/com/sd/wisdomcommercial/R.java'), encoding='utf-8').read()

ids, kind = {}, None
for line in rjava.splitlines():
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-f]+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

found, plus_ids = set(), set()
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'array': 'array', 'string-array': 'array',
              'integer-array': 'array', 'style': 'style', 'attr': 'attr', 'bool': 'bool', 'integer': 'integer',
              'plurals': 'plurals', 'drawable': 'drawable'}
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        text = open(os.path.join(res, folder, name), encoding='utf-8', errors='replace').read() if name.endswith('.xml') else ''
        plus_ids.update(re.findall(r'@\+id/(\w+)', text))
        if kind != 'values':
            found.add((kind, name.split('.')[0]))
        elif name not in ('public.xml', 'ids.xml'):
            for tag, attrs in re.findall(r'<([\w-]+)\s([^>]*?)/?>', text):
                m = re.search(r'\bname="([^":]+)"', attrs)
                t = re.search(r'\btype="(\w+)"', attrs)
                if m and tag == 'item' and t:
                    found.add((t.group(1), m.group(1)))
                elif m and tag in VALUE_TAGS:
                    found.add((VALUE_TAGS[tag], m.group(1)))
found.update(('id', n) for n in plus_ids)

values = os.path.join(res, 'values')
os.makedirs(values, exist_ok=True)
with open(os.path.join(values, 'ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by build/pins.py -->\n<resources>\n')
    f.writelines('    <item type="id" name="%s"/>\n' % n for n in sorted(plus_ids))
    f.write('</resources>\n')
missing = []
with open(os.path.join(values, 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by build/pins.py: each resource pinned to its id in R.java -->\n<resources>\n')
    for kind, name in sorted(found):
        rid = ids.get((kind, name.replace('.', '_')))
        if rid:
            f.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, rid))
        else:
            missing.append('%s/%s' % (kind, name))
    f.write('</resources>\n')
if missing:
    print('pins.py: not in R.java, left unpinned: ' + ' '.join(missing), file=sys.stderr)
