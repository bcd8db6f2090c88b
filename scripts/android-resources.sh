#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources). Makes the AAR dependencies usable without the Android SDK:
#  1. every AAR that Maven resolved is unzipped under target/aar/; its classes.jar (and libs/*.jar) are unpacked
#     into target/classes (compile/runtime AARs) or target/test-classes (test-only AARs, e.g. androidx.test:monitor),
#     which puts them on the kotlinc/javac/surefire class paths;
#  2. aapt (v1, Debian) compiles src/main/res together with every AAR's res/ against Debian's framework-res.apk into
#     the app's R.java, R.txt and target/aapt/resources.ap_; each library package gets an R.java built from its
#     own R.txt with the final ids (what AGP did, and far smaller than aapt's --extra-packages);
#  3. com/android/tools/test_config.properties (read by Robolectric) points at the manifest and the .ap_;
#  4. src/main/java is copied to target/build-src (the compiled source root), less the files that
#     build-excludes.txt lists (first-commit files that do not compile yet).
# Args: <basedir> <build dir> <app package> <minSdk> <targetSdk>
set -euo pipefail
BASE=$1 OUT=$2 APP_PKG=$3 MIN_SDK=$4 TARGET_SDK=$5
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAR_DIR=$OUT/aar GEN=$OUT/generated-sources/r APK=$OUT/aapt/resources.ap_

for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "[android-resources] $tool missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "[android-resources] $FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# Lists written by maven-dependency-plugin build-classpath (':'-separated, in Maven's resolution order).
main_aars=$(tr ':' '\n' < "$AAR_DIR/main.txt" | sed '/^$/d')
all_aars=$(tr ':' '\n' < "$AAR_DIR/test.txt" | sed '/^$/d')

# --- 1. unpack (skipped when neither the AAR lists nor this script changed since the last run) ---
stamp="$AAR_DIR/.unpacked"
state="$(md5sum < "${BASH_SOURCE[0]}")|$main_aars|$all_aars"
if [ ! -f "$stamp" ] || [ "$(cat "$stamp")" != "$state" ] || [ ! -d "$OUT/classes" ]; then
  rm -rf "$AAR_DIR"/lib-*
  i=0
  while read -r aar; do
    [ -n "$aar" ] || continue
    i=$((i + 1))
    d=$(printf '%s/lib-%03d-%s' "$AAR_DIR" "$i" "$(basename "$aar" .aar)")
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    # An AAR still on the old support library (android.support.*, which is not served here) is rewritten by
    # Jetifier, as AGP did. AndroidX's own AARs are skipped (some keep android.support.v4.* names on purpose).
    # (grep -c, not -q: -q would quit early, SIGPIPE unzip, and pipefail would turn the match into a failure)
    case "$aar" in */androidx/*|*/com/google/android/material/*) old_support=no ;;
      *) if unzip -p "$d/classes.jar" 2>/dev/null | grep -ca 'android/support/' >/dev/null ||
            grep -rqs 'android\.support\.' "$d/res" "$d/AndroidManifest.xml"; then old_support=yes; else old_support=no; fi ;;
    esac
    if [ "$old_support" = yes ]; then
      if [ -z "${JETIFIER_CP:-}" ]; then
        mvn -q -B -f "$BASE/scripts/jetifier/pom.xml" dependency:build-classpath -Dmdep.outputFile="$AAR_DIR/jetifier.cp" >&2
        JETIFIER_CP=$(cat "$AAR_DIR/jetifier.cp")
      fi
      java -cp "$JETIFIER_CP" "$BASE/scripts/jetifier/Jetify.java" "$aar" "$d.jetified.aar"
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$d.jetified.aar" -d "$d"; rm -f "$d.jetified.aar"
      echo "[android-resources] jetified $(basename "$aar")"
    fi
    if grep -qxF "$aar" <<<"$main_aars"; then dest=$OUT/classes; else dest=$OUT/test-classes; touch "$d/.test-only"; fi
    mkdir -p "$dest"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    # aapt2-only forms that aapt v1 rejects, rewritten in the library's res/:
    #   <attr format="float" name="android:alpha"/>  ->  <attr name="android:alpha"/>   (framework attr in a styleable)
    #   <id name="x"/>                                ->  <item type="id" name="x"/>
    #   "@id/x" used before the "@+id/x" that defines it (layouts etc.)  ->  "@+id/x"
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/(<attr )format="[^"]*" (name="android:[^"]*")/\1\2/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  done <<<"$all_aars"
  echo "$state" > "$stamp"
  echo "[android-resources] unpacked $i AARs"
fi

# --- 2. aapt: app res first (wins), then the libraries in resolution order (dependents before dependencies) ---
res_args=(-S "$BASE/src/main/res")
rm -rf "$GEN" "$OUT/aapt"; mkdir -p "$GEN" "$OUT/aapt/lib-symbols"
for d in "$AAR_DIR"/lib-*; do
  if [ ! -d "$d" ] || [ -f "$d/.test-only" ]; then continue; fi
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then   # the symbols this library's code reads from its own R class
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then cat "$d/R.txt" >> "$OUT/aapt/lib-symbols/$pkg"; fi
  fi
done
asset_args=()
if [ -d "$BASE/src/main/assets" ]; then asset_args=(-A "$BASE/src/main/assets"); fi

# R.java of the app (constant ids, as AGP gave apps: Java `switch (id) { case R.id.x: }` compiles),
# R.txt = every symbol with its final id, and the binary resource package for Robolectric.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}" \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  -J "$GEN" --output-text-symbols "$OUT/aapt" -F "$APK"

# One R class per library package, holding only the symbols of that library's R.txt, with the app's
# final ids; fields non-final (libraries were compiled against non-constant ids anyway).
for f in "$OUT/aapt/lib-symbols"/*; do
  if [ ! -f "$f" ]; then continue; fi
  pkg=$(basename "$f")
  mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; jt[k] = $1; next }
    ($2 " " $3) in val && !(($2 " " $3) in seen) {
      k = $2 " " $3; seen[k] = 1; types[$2] = 1
      body[$2] = body[$2] "    public static " jt[k] " " $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (t in types) printf "  public static final class %s {\n%s  }\n", t, body[t]
          print "}" }' "$OUT/aapt/R.txt" "$f" > "$GEN/${pkg//.//}/R.java"
done

# BuildConfig of the app package: the flavor this tree is written for
mkdir -p "$GEN/${APP_PKG//.//}"
cat > "$GEN/${APP_PKG//.//}/BuildConfig.java" <<JAVA
package $APP_PKG;

public final class BuildConfig {
  public static final String FLAVOR = "mobfacil";
}
JAVA

# --- 3. Robolectric's build-system config (binary resources) ---
cfg=$OUT/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "[android-resources] R for $APP_PKG + $(ls "$OUT/aapt/lib-symbols" | wc -l) library packages; $(wc -c < "$APK") bytes in $APK"

# --- 4. the compiled sources: src/main/java less build-excludes.txt ---
rm -rf "$OUT/build-src"; mkdir -p "$OUT/build-src"
cp -a "$BASE/src/main/java/." "$OUT/build-src/"
if [ -f "$BASE/build-excludes.txt" ]; then
  { grep -v '^\s*\(#\|$\)' "$BASE/build-excludes.txt" || true; } | while read -r f; do rm -f "$OUT/build-src/${f#src/main/java/}"; done
fi
