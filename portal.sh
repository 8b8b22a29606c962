#!/usr/bin/env bash
# Runs Rapid as its users run it: the Rapid portlet on a page of the Apache Pluto 2.0.3 portal, on
# Tomcat 9, listening on 127.0.0.1. Tomcat and Pluto come from Maven Central.
#   ./portal.sh          build, start, wait until Ctrl-C, stop
#   ./portal.sh start    build and start in the background (prints the address)
#   ./portal.sh stop     stop a portal started here
# Settings: PORT (default 8080), RAPID_PORTAL (work folder, default /tmp/rapid-portal),
# SKIP_BUILD=1 (use the war already in target/), CATALINA_OPTS (extra JVM options).
set -euo pipefail

ROOT=$(cd "$(dirname "$0")" && pwd)
W=${RAPID_PORTAL:-/tmp/rapid-portal}
TOMCAT_VERSION=9.0.98
PLUTO_VERSION=2.0.3
DL=$W/dl
CT=$W/tomcat
PORT=${PORT:-8080}
log() { printf '[%(%H:%M:%S)T] %s\n' -1 "$*"; }

stop() {
  if [ -f "$W/tomcat.pid" ] && kill -0 "$(cat "$W/tomcat.pid")" 2>/dev/null; then
    CATALINA_HOME=$CT CATALINA_BASE=$CT CATALINA_PID=$W/tomcat.pid "$CT/bin/catalina.sh" stop 20 -force >/dev/null 2>&1 || true
    log "portal stopped"
  fi
  rm -f "$W/tomcat.pid"
}

start() {
  stop
  # 1. the war, with the generated pages and the enhanced classes
  if [ -z "${SKIP_BUILD:-}" ]; then
    log "building Rapid"
    (cd "$ROOT" && mvn -q -B package -DskipTests >"$W.build.log" 2>&1) || { tail -40 "$W.build.log"; exit 1; }
  fi
  WAR=$(ls "$ROOT"/target/rapid-*.war)

  # 2. Tomcat, the portal and the jars they share with the portlet, from Maven Central
  mkdir -p "$DL"
  item() { echo "<artifactItem><groupId>$1</groupId><artifactId>$2</artifactId><version>$3</version><type>$4</type><outputDirectory>$5</outputDirectory></artifactItem>"; }
  cat > "$DL/pom.xml" <<EOF
<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
 <groupId>rapid</groupId><artifactId>portal-fetch</artifactId><version>0</version><packaging>pom</packaging>
 <build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>2.8</version>
  <configuration><artifactItems>
   $(item org.apache.tomcat tomcat $TOMCAT_VERSION zip "$DL")
   $(item org.apache.portals.pluto pluto-portal $PLUTO_VERSION war "$DL")
   $(item org.apache.portals portlet-api_2.0_spec 1.0 jar "$DL/shared")
   $(item org.apache.portals.pluto pluto-container-api $PLUTO_VERSION jar "$DL/shared")
   $(item org.apache.portals.pluto pluto-container-driver-api $PLUTO_VERSION jar "$DL/shared")
   $(item org.apache.portals.pluto pluto-taglib $PLUTO_VERSION jar "$DL/shared")
   $(item javax.ccpp ccpp 1.0 jar "$DL/shared")
  </artifactItems></configuration></plugin></plugins></build></project>
EOF
  mvn -q -B -f "$DL/pom.xml" dependency:copy >"$DL/mvn.log" 2>&1 || { tail -30 "$DL/mvn.log"; exit 1; }

  # 3. Tomcat on 127.0.0.1, with one copy of the portlet API for the portal and the portlet
  rm -rf "$CT" "$W/unzip"; mkdir -p "$W/unzip"
  unzip -q "$DL/tomcat-$TOMCAT_VERSION.zip" -d "$W/unzip" && mv "$W/unzip/apache-tomcat-$TOMCAT_VERSION" "$CT"
  chmod +x "$CT"/bin/*.sh
  rm -rf "$CT"/webapps/*
  cp "$DL"/shared/*.jar "$CT/lib/"
  sed -i -e 's/port="8005"/port="-1"/' \
         -e "s/<Connector port=\"8080\" protocol=\"HTTP\/1.1\"/<Connector port=\"$PORT\" address=\"127.0.0.1\" protocol=\"HTTP\/1.1\"/" \
         "$CT/conf/server.xml"
  cat > "$CT/conf/tomcat-users.xml" <<'EOF'
<?xml version="1.0" encoding="UTF-8"?>
<tomcat-users>
  <role rolename="pluto"/>
  <user username="pluto" password="pluto" roles="pluto"/>
</tomcat-users>
EOF

  # 4. the portal, started before the portlet, with a page "Rapid" that holds the Rapid portlet
  P=$CT/portal/pluto
  mkdir -p "$P" "$CT/conf/Catalina/localhost" && unzip -q "$DL/pluto-portal-$PLUTO_VERSION.war" -d "$P"
  echo "<Context docBase=\"$P\" crossContext=\"true\"/>" > "$CT/conf/Catalina/localhost/pluto.xml"
  sed -i 's#<render-config default="About Apache Pluto">#<render-config default="Rapid">\n    <page name="Rapid" uri="/WEB-INF/themes/pluto-default-theme.jsp">\n      <portlet context="/rapid" name="RapidPortlet"/>\n    </page>#' \
      "$P/WEB-INF/pluto-portal-driver-config.xml"

  # 5. Rapid
  mkdir -p "$CT/webapps/rapid" && unzip -q "$WAR" -d "$CT/webapps/rapid"

  # 6. start from the project folder, where the example finds the stand-ins in stubs/
  mkdir -p /tmp/rapid
  (cd "$ROOT" && CATALINA_HOME=$CT CATALINA_BASE=$CT CATALINA_PID=$W/tomcat.pid \
     CATALINA_OPTS="${CATALINA_OPTS:-} -Xmx512m" "$CT/bin/catalina.sh" start >/dev/null)
  until grep -q 'Server startup in' "$CT/logs/catalina.out" 2>/dev/null; do
    sleep 0.5; kill -0 "$(cat "$W/tomcat.pid")" 2>/dev/null || { tail -50 "$CT/logs/catalina.out"; exit 1; }
  done
  log "Rapid is at http://127.0.0.1:$PORT/pluto/portal/Rapid (log in as pluto/pluto)"
}

case "${1:-run}" in
  start) start ;;
  stop) stop ;;
  run) start; trap stop EXIT; trap 'exit 0' INT TERM; log "Ctrl-C stops the portal"; while kill -0 "$(cat "$W/tomcat.pid")" 2>/dev/null; do sleep 1; done ;;
  *) echo "Usage: $0 [run|start|stop]"; exit 2 ;;
esac
