#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs that Maven copied to target/, puts their classes
on the classpath, and runs Debian's aapt over the app's and the libraries' resources to make the R
classes and target/resources.apk (read by Robolectric). See BUILD notes in README.md."""
import glob, os, re, shutil, subprocess, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack(folder, classes):
    """Unzips each AAR to target/aar/<name>/ and its jars into the given classes folder."""
    unpacked = []
    for aar in sorted(glob.glob(f'{T}/{folder}/*.aar')):
        out = f'{T}/aar/{os.path.basename(aar)[:-4]}'
        shutil.rmtree(out, ignore_errors=True)
        zipfile.ZipFile(aar).extractall(out)
        for jar in glob.glob(out + '/classes.jar') + glob.glob(out + '/libs/*.jar'):
            zipfile.ZipFile(jar).extractall(classes)
        unpacked.append(out)
    return unpacked


def api_level(folder):
    m = re.search(r'-v(\d+)$', folder)
    return int(m.group(1)) if m else 0


def rewrite_values(text, macros):
    """What aapt (API 29 era) rejects in newer AAR values files, written in forms it reads."""
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(m):
        seen = set()

        def framework_attr(a):
            if a.group(1) in seen:
                return ''
            seen.add(a.group(1))
            return re.sub(r'\s+format="[^"]*"', '', a.group(0))
        return re.sub(r'<attr\b[^>]*name="(android:[^"]+)"[^>]*/>', framework_attr, m.group(0))
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
    return expand_macros(text, macros)


def expand_macros(text, macros):
    return re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)


def copy_res(aar, out):
    """Copies an AAR's res/ (folders below API 30) with the rewrites aapt needs."""
    res = aar + '/res'
    macros = {}
    for f in glob.glob(res + '/values*/*.xml'):
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f).read()):
            macros[name] = value
    for folder in sorted(os.listdir(res)):
        if api_level(folder) >= 30:
            continue
        os.makedirs(f'{out}/{folder}', exist_ok=True)
        for name in os.listdir(f'{res}/{folder}'):
            src, dst = f'{res}/{folder}/{name}', f'{out}/{folder}/{name}'
            if not name.endswith('.xml'):
                shutil.copy(src, dst)
                continue
            text = open(src, encoding='utf-8').read()
            if folder.startswith('values'):
                text = rewrite_values(text, macros)
            else:
                text = expand_macros(text, macros)
                if folder.startswith('layout'):
                    text = re.sub(r'"@id/', '"@+id/', text)
            open(dst, 'w', encoding='utf-8').write(text)


def main():
    aars = unpack('aar-files', f'{T}/classes')
    unpack('test-aar-files', f'{T}/test-classes')
    shutil.rmtree(f'{T}/aar-res', ignore_errors=True)
    res_args, packages = ['-S', 'src/main/res'], []
    for aar in aars:
        manifest = open(aar + '/AndroidManifest.xml').read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        if os.path.isdir(aar + '/res') and os.listdir(aar + '/res'):
            out = f'{T}/aar-res/{os.path.basename(aar)}'
            copy_res(aar, out)
            res_args += ['-S', out]
    os.makedirs(f'{T}/generated-sources/r', exist_ok=True)
    subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                    '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, *res_args,
                    '-A', 'src/main/assets', '-J', f'{T}/generated-sources/r',
                    '--extra-packages', ':'.join(sorted(set(packages))),
                    '-F', f'{T}/resources.apk'], check=True)


if __name__ == '__main__':
    main()
