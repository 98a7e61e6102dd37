#!/usr/bin/env bash
# Android build steps for Maven (no Android SDK, no Gradle); needs Debian's aapt + android-framework-res.
#   android.sh unpack <dir of X.aar> <classes dir>   unzip X.aar -> X/, then its classes.jar + libs/*.jar -> classes dir
#   android.sh assets <basedir> <assets dir>         fonts (DejaVu placeholders) and the database "tri" from src/main/sql/tri.sql
#   android.sh aapt <basedir> <dir of unpacked aars> <R.java dir> <resource apk> [assets dir]
#   android.sh tls <dir> <password>                  test key pair, trust store and hosts file
set -euo pipefail
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
extract() { # <zip> <dest>: unzip if present, else the JDK's jar tool
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then unzip -q -o "$1" -d "$2" -x 'META-INF/*'
  else local z; z=$(readlink -f "$1"); (cd "$2" && "$JAVA_HOME/bin/jar" xf "$z" && rm -rf META-INF); fi
}
cmd=$1; shift
case "$cmd" in
unpack)
  AARS=$1 CLASSES=$2
  mkdir -p "$CLASSES"; shopt -s nullglob
  for aar in "$AARS"/*.aar; do
    d=${aar%.aar}; rm -rf "$d"; extract "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$CLASSES"; done
    [ -d "$d/res" ] || continue
    # aapt (v1) rejects some things aapt2 accepts in library resources:
    #  <id name="x"/>                                   -> <item type="id" name="x"/>
    #  <attr format=".." name="android:x"/> (styleable)  -> no format (else "already defined")
    #  <dimen name="x">30%</dimen>                       -> <item type="dimen" format="fraction">
    #  "@id/x" used before its "@+id/x" (layouts)        -> "@+id/x"
    find "$d/res" -path '*/values*/*.xml' -type f -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$d/res" -name '*.xml' -type f -not -path '*/values*/*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
  done ;;
assets)
  BASE=$1 OUT=$2 FONT=${DEJAVU_FONT:-/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf}
  command -v sqlite3 >/dev/null 2>&1 || { echo "android.sh: no sqlite3 (apt-get install sqlite3)" >&2; exit 1; }
  [ -f "$FONT" ] || { echo "android.sh: no $FONT (apt-get install fonts-dejavu-core)" >&2; exit 1; }
  rm -rf "$OUT"; mkdir -p "$OUT/fonts"
  # the app's own fonts are not in the repository: the same DejaVu face stands in for all three
  for f in ubuntu ubuntuitalic gconsymbol; do cp "$FONT" "$OUT/fonts/$f.ttf"; done
  sqlite3 "$OUT/tri" < "$BASE/src/main/sql/tri.sql" ;;
aapt)
  BASE=$1 AARS=$2 GEN=$3 APK=$4 ASSETS=${5:-$1/target/assets}
  AAPT=${AAPT:-aapt}
  FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
  command -v "$AAPT" >/dev/null 2>&1 || { echo "android.sh: no $AAPT (apt-get install aapt android-framework-res)" >&2; exit 1; }
  [ -f "$FRAMEWORK" ] || { echo "android.sh: no $FRAMEWORK (apt-get install android-framework-res)" >&2; exit 1; }
  rm -rf "$GEN" "$APK"; mkdir -p "$GEN"
  res=(-S "$BASE/src/main/res"); pkgs=()
  for d in "$AARS"/*/; do
    d=${d%/}
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] || { echo "android.sh: no package in $d/AndroidManifest.xml" >&2; exit 1; }
    res+=(-S "$d/res"); pkgs+=("$pkg")
  done
  assets=(); [ -d "$ASSETS" ] && assets=(-A "$ASSETS")
  set -x
  # --max-res-version 29: skip -v30+ dirs (material's values-v31 refers to API-31 framework colours)
  "$AAPT" package -f -m --auto-add-overlay --max-res-version 29 -M "$BASE/src/main/AndroidManifest.xml" \
    "${res[@]}" "${assets[@]}" -I "$FRAMEWORK" -J "$GEN" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$APK" ;;
tls)
  DIR=$1 PW=$2 KT=$JAVA_HOME/bin/keytool
  # the six hosts of the conference backend, all served by its stand-in on this machine
  HOSTS="api.eventapp.example api.conference.example api.conference-host.example api.messaging.example api.conference-app.example admin.conference-app.example"
  mkdir -p "$DIR"; rm -f "$DIR"/server.p12 "$DIR"/server.crt "$DIR"/truststore.p12
  "$KT" -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.eventapp.example \
    -ext SAN=dns:${HOSTS// /,dns:},dns:localhost,ip:127.0.0.1 \
    -keystore "$DIR/server.p12" -storetype PKCS12 -storepass "$PW" -keypass "$PW"
  "$KT" -exportcert -rfc -alias server -keystore "$DIR/server.p12" -storepass "$PW" -file "$DIR/server.crt"
  "$KT" -importcert -noprompt -alias server -file "$DIR/server.crt" -keystore "$DIR/truststore.p12" -storetype PKCS12 -storepass "$PW"
  printf '127.0.0.1 localhost %s\n::1 localhost\n' "$HOSTS" > "$DIR/hosts" ;;
*) echo "usage: android.sh unpack|assets|aapt|tls ..." >&2; exit 2 ;;
esac
