#!/usr/bin/env python3
"""Copies src/main/res into the build's res folder and pins there, in values/public.xml,
each resource that res/ defines and src/main/java/.../R.java names, to the id R.java gives it.
Ids made only by @+id/ are declared in values/ids_pinned.xml, since aapt counts them as undefined
for public.xml. Run by the build (pom.xml, generate-sources) before aapt: python3 pin_resources.py BASEDIR OUT"""
import os
import re
import shutil
import sys
import xml.etree.ElementTree as ET

FILE_TYPES = {'drawable', 'mipmap', 'layout', 'anim', 'animator', 'raw', 'xml', 'color', 'menu', 'interpolator'}
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'integer': 'integer', 'bool': 'bool',
              'style': 'style', 'attr': 'attr', 'array': 'array', 'string-array': 'array',
              'integer-array': 'array', 'plurals': 'plurals', 'drawable': 'drawable', 'fraction': 'fraction'}


def r_values(path):
    values, kind = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
        if m and kind != 'styleable':
            values[(kind, m.group(1))] = int(m.group(2), 0)
    return values


def defined(res):
    found, plus_ids, item_ids = set(), set(), set()
    for folder in sorted(os.listdir(res)):
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            if kind in FILE_TYPES:
                found.add(('drawable' if kind == 'mipmap' else kind, name.split('.')[0]))
            if not name.endswith('.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            plus_ids.update(re.findall(r'@\+id/(\w+)', text))
            if kind != 'values':
                continue
            for el in ET.fromstring(text).iter():
                name_attr = el.get('name')
                if not name_attr:
                    continue
                key = name_attr.replace('.', '_')
                if el.tag == 'item' and el.get('type'):
                    found.add((el.get('type'), key))
                    if el.get('type') == 'id':
                        item_ids.add(key)
                elif el.tag in VALUE_TAGS and not name_attr.startswith('android:'):
                    found.add((VALUE_TAGS[el.tag], key))
    found.update(('id', i) for i in plus_ids)
    return found, plus_ids - item_ids


def main():
    base, out = sys.argv[1], sys.argv[2]
    res = os.path.join(base, 'src/main/res')
    values = r_values(os.path.join(base, 'src/main/java/com/obterix/move/R.java'))
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(res, out)
    found, only_plus = defined(res)
    pinned = sorted(k for k in found if k in values)
    os.makedirs(os.path.join(out, 'values'), exist_ok=True)
    with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for kind, name in pinned:
            f.write(f'  <public type="{kind}" name="{name}" id="0x{values[(kind, name)]:08x}"/>\n')
        f.write('</resources>\n')
    with open(os.path.join(out, 'values', 'ids_pinned.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for kind, name in pinned:
            if kind == 'id' and name in only_plus:
                f.write(f'  <item type="id" name="{name}"/>\n')
        f.write('</resources>\n')
    print(f'pinned {len(pinned)} of {len(found)} resources to R.java values')


if __name__ == '__main__':
    main()
