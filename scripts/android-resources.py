#!/usr/bin/env python3
"""Resource step of the Maven build (generate-sources).

Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes into
target/classes, makes their resources acceptable to Debian's aapt (v1) and runs aapt against
framework-res.apk. It writes R.java for the app and for every library package into
target/generated-sources/r, and target/resources.ap_, the resources apk that Robolectric loads.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
AARS = os.path.join(TARGET, 'aars')
UNPACKED = os.path.join(TARGET, 'aar-res')
GENERATED = os.path.join(TARGET, 'generated-sources', 'r')
CLASSES = os.path.join(TARGET, 'classes')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
APP_RES = os.path.join(BASE, 'src', 'main', 'res')
# aapt v1 knows API 29; lStar (API 31) is left out of ColorStateListItem and put back into R.
LSTAR_ID = 0x01010647


def read(path):
    with open(path, encoding='utf-8') as f:
        return f.read()


def write(path, text):
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


def unpack():
    """Unzips each AAR; returns (package, res folder) for those that hold resources."""
    shutil.rmtree(UNPACKED, ignore_errors=True)
    libraries = []
    for aar in sorted(glob.glob(os.path.join(AARS, '*.aar'))):
        folder = os.path.join(UNPACKED, os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder)
        jars = [os.path.join(folder, 'classes.jar')] + glob.glob(os.path.join(folder, 'libs', '*.jar'))
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for name in z.namelist():
                        if not name.startswith('META-INF/'):
                            z.extract(name, CLASSES)
        package = re.search(r'package="([^"]+)"', read(os.path.join(folder, 'AndroidManifest.xml'))).group(1)
        res = os.path.join(folder, 'res')
        if os.path.isdir(res) and os.listdir(res):
            libraries.append((package, res))
        else:
            libraries.append((package, None))
    return libraries


def api_level(folder):
    match = re.search(r'-v(\d+)(?:-|$)', folder)
    return int(match.group(1)) if match else 0


def fix_styleable(match):
    seen = set()

    def attr(m):
        text = m.group(0)
        name = re.search(r'name="([^"]+)"', text).group(1)
        if name in seen or (match.group(1).find('"ColorStateListItem"') >= 0 and name == 'android:lStar'):
            return ''
        seen.add(name)
        if name.startswith('android:'):
            text = re.sub(r'\s+format="[^"]*"', '', text)
        return text

    body = re.sub(r'<attr\b[^>]*?/>|<attr\b[^>]*?[^/]>.*?</attr>', attr, match.group(2), flags=re.S)
    return match.group(1) + body + match.group(3)


def fix_resources(res_folders):
    files = []
    for res in res_folders:
        for folder in os.listdir(res):
            path = os.path.join(res, folder)
            if api_level(folder) > 29:
                shutil.rmtree(path)
                continue
            files += [os.path.join(path, f) for f in os.listdir(path) if f.endswith('.xml')]
    macros = {}
    for path in files:
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            for name, value in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', read(path), re.S):
                macros[name] = value.strip()
    for path in files:
        text = original = read(path)
        while '@macro/' in text:
            text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            text = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', text, flags=re.S)
            text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', fix_styleable, text, flags=re.S)
            text = re.sub(r'<dimen name="([^"]+)">([-\d.]+%p?)</dimen>',
                          r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
        else:
            text = text.replace('"@id/', '"@+id/')
        if text != original:
            write(path, text)


def add_lstar(r_java):
    """Puts android:lStar back into ColorStateListItem, as a library built with aapt2 expects."""
    text = read(r_java)
    array = re.search(r'public static final int\[\] ColorStateListItem\s*=\s*\{([^}]*)\};', text)
    if not array:
        return
    ids = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', array.group(1))]
    ids_sorted = sorted(ids + [LSTAR_ID])

    def shift(m):
        return '%s%d;' % (m.group(1), ids_sorted.index(ids[int(m.group(2))]))

    text = re.sub(r'(public static final int ColorStateListItem_\w+\s*=\s*)(\d+);', shift, text)
    text = text.replace(array.group(0), 'public static final int ColorStateListItem_android_lStar = %d;\n'
                        '        public static final int[] ColorStateListItem = {\n            %s\n        };'
                        % (ids_sorted.index(LSTAR_ID), ', '.join('0x%08x' % i for i in ids_sorted)))
    write(r_java, text)


def main():
    os.makedirs(CLASSES, exist_ok=True)
    libraries = unpack()
    res_folders = [res for _, res in libraries if res]
    fix_resources(res_folders)
    shutil.rmtree(GENERATED, ignore_errors=True)
    os.makedirs(GENERATED)
    packages = sorted({package for package, _ in libraries})
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--extra-packages', ':'.join(packages),
               '-M', MANIFEST, '-S', APP_RES]
    for res in res_folders:
        command += ['-S', res]
    command += ['-I', FRAMEWORK, '-J', GENERATED, '-F', os.path.join(TARGET, 'resources.ap_')]
    result = subprocess.run(command)
    if result.returncode != 0:
        sys.exit(result.returncode)
    for r_java in glob.glob(os.path.join(GENERATED, '**', 'R.java'), recursive=True):
        add_lstar(r_java)


if __name__ == '__main__':
    main()
