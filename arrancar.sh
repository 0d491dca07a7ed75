#!/usr/bin/env bash
# Arranca OfiComanda aqui (MainActivity bajo Robolectric) y hace una llamada de cordova.exec.
# Uso: [MODELO=CM5] [PINPAD=BP50_1] bash arrancar.sh servicio accion ['[args JSON]'] [servicio accion [args]...]
# La carpeta de los puertos serie se indica con SERIAL_DIR (por defecto /dev).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -Dstyle.color=never test-compile
java -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="$(mvn -B -q -Dstyle.color=never help:evaluate -Dexpression=settings.localRepository -DforceStdout | sed "s/\x1b\[[0-9;]*m//g")" \
  -Dcydalin.serial.dir="${SERIAL_DIR:-/dev}" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" es.eltezo.oficomanda.Arranque "$@" 2> target/arranque.log
