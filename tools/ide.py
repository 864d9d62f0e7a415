#!/usr/bin/env python3
"""Prepares the Eclipse IDE runtime of start.sh. usage: ide.py IDE_DIR PLUGIN_JAR

IDE_DIR/plugins holds the Maven Central jars. The few plain jars the workbench needs get OSGi
headers (all their packages exported), commons-jxpath gets its unused imports made optional,
then IDE_DIR/configuration/config.ini lists every bundle and the plug-in jar."""
import os
import re
import sys
import zipfile

ide, plugin_jar = sys.argv[1], os.path.abspath(sys.argv[2])
plugins = os.path.join(ide, 'plugins')
# jar file prefix -> (bundle symbolic name, bundle version, package version)
WRAP = {'batik-css-': ('org.apache.batik.css', '1.17.0', '1.17.0'),
        'batik-util-': ('org.apache.batik.util', '1.17.0', '1.17.0'),
        'batik-i18n-': ('org.apache.batik.i18n', '1.17.0', '1.17.0'),
        'batik-constants-': ('org.apache.batik.constants', '1.17.0', '1.17.0'),
        'xmlgraphics-commons-': ('org.apache.xmlgraphics', '2.9.0', '2.9.0'),
        'xml-apis-ext-': ('org.w3c.css.sac', '1.3.0', '1.3.0')}
OPTIONAL = {'commons-jxpath-': {'javax.servlet', 'javax.servlet.http', 'javax.servlet.jsp',
                                'org.apache.commons.beanutils', 'org.jdom', 'org.jdom.input'}}
START = {'org.eclipse.equinox.common': '@2:start', 'org.apache.felix.scr': '@2:start',
         'org.eclipse.equinox.event': '@2:start', 'org.eclipse.core.runtime': '@start'}


def headers(jar):
    with zipfile.ZipFile(jar) as z:
        try:
            text = z.read('META-INF/MANIFEST.MF').decode('utf8', 'replace')
        except KeyError:
            return {}
    text = text.replace('\r\n', '\n').replace('\n ', '')
    return dict((k.strip(), v.strip()) for k, _, v in (l.partition(':') for l in text.split('\n') if ':' in l))


def rewrite(jar, fields):
    """Replaces the jar's manifest by fields (name, value), lines folded at 72 bytes."""
    def fold(line):
        b, out = line.encode(), []
        while b:
            n = 72 if not out else 71
            out.append((b' ' if out else b'') + b[:n])
            b = b[n:]
        return b'\r\n'.join(out)
    manifest = b'\r\n'.join(fold(f'{k}: {v}') for k, v in fields) + b'\r\n\r\n'
    tmp = jar + '.tmp'
    with zipfile.ZipFile(jar) as zin, zipfile.ZipFile(tmp, 'w', zipfile.ZIP_DEFLATED) as zout:
        zout.writestr('META-INF/MANIFEST.MF', manifest)
        for item in zin.infolist():
            name = item.filename.upper()
            if name != 'META-INF/MANIFEST.MF' and not (name.startswith('META-INF/') and name.endswith(('.SF', '.RSA', '.DSA'))):
                zout.writestr(item, zin.read(item))
    os.replace(tmp, jar)


for f in sorted(os.listdir(plugins)):
    jar = os.path.join(plugins, f)
    h = headers(jar)
    for prefix, (bsn, version, package_version) in WRAP.items():
        if f.startswith(prefix) and 'Bundle-SymbolicName' not in h:
            with zipfile.ZipFile(jar) as z:
                packages = sorted({os.path.dirname(n).replace('/', '.') for n in z.namelist()
                                   if n.endswith('.class') and '/' in n and not n.startswith('META-INF')})
            rewrite(jar, [('Manifest-Version', '1.0'), ('Bundle-ManifestVersion', '2'),
                          ('Bundle-SymbolicName', bsn), ('Bundle-Version', version),
                          ('Export-Package', ','.join(f'{p};version="{package_version}"' for p in packages)),
                          ('DynamicImport-Package', '*')])
    for prefix, optional in OPTIONAL.items():
        if f.startswith(prefix) and 'optional' not in h.get('Import-Package', ''):
            items = re.split(r',(?=(?:[^"]*"[^"]*")*[^"]*$)', h['Import-Package'])
            h['Import-Package'] = ','.join(i + ';resolution:=optional' if i.split(';')[0].strip() in optional else i
                                           for i in items)
            rewrite(jar, list(h.items()))

bundles = []
for jar in [os.path.join(plugins, f) for f in sorted(os.listdir(plugins))] + [plugin_jar]:
    h = headers(jar)
    bsn = h.get('Bundle-SymbolicName', '').split(';')[0].strip()
    if bsn and bsn not in ('org.eclipse.osgi', 'org.eclipse.equinox.launcher', 'osgi.annotation'):
        bundles.append('reference:file:' + os.path.abspath(jar) + ('' if 'Fragment-Host' in h else START.get(bsn, '')))
os.makedirs(os.path.join(ide, 'configuration'), exist_ok=True)
with open(os.path.join(ide, 'configuration', 'config.ini'), 'w') as ini:
    ini.write('osgi.bundles=' + ',\\\n  '.join(bundles) + '\n'
              'osgi.bundles.defaultStartLevel=4\n'
              'eclipse.application=org.eclipse.ui.ide.workbench\n'
              'eclipse.product=org.eclipse.platform.ide\n')
