#!/bin/bash
# Builds the plug-in and starts the Eclipse IDE workbench with it installed, on $DISPLAY.
# usage: ./start.sh [WORKSPACE]   (else $WORKSPACE, else target/workspace)
set -euo pipefail
cd "$(dirname "$0")"
workspace=$(realpath -m "${1:-${WORKSPACE:-target/workspace}}")
mvn -B -q package -DskipTests
if [ ! -d target/ide/plugins ]; then
  mvn -B -q -Pide dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory="$PWD/target/ide/plugins"
fi
python3 tools/ide.py target/ide target/com.lanronia.common.datasource.importer-1.0.0.jar
export GDK_BACKEND=x11 NO_AT_BRIDGE=1
exec java -jar target/ide/plugins/org.eclipse.osgi-3.19.0.jar -configuration "file:$PWD/target/ide/configuration/" \
  -data "$workspace" -clean -consoleLog
