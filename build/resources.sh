#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project folder.
# 1. Unpacks each AAR that the dependency plugin copied to target/aars: its classes go onto the
#    class path (target/classes; the test-only androidx.test AARs into target/test-aar-classes,
#    which surefire adds, so that its scan for tests does not reach them), its res/ and manifest
#    stay beside it for aapt.
# 2. Runs Debian's aapt on the manifest, src/main/res, src/main/assets and every AAR's res/ together,
#    writing com.rendavex.minimine.R, an R for each library package and the resource apk that
#    Robolectric loads (target/resources.ap_, named in src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
AAPT="$1"
FRAMEWORK_RES="$2"
TARGET=target
mkdir -p "$TARGET/classes" "$TARGET/test-aar-classes" "$TARGET/generated-sources/r"

resources=(-S src/main/res)
packages=()
for aar in "$TARGET"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$TARGET/aars/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "../$name.aar")
        case "$name" in
            androidx.test*) classes="$TARGET/test-aar-classes" ;;
            *) classes="$TARGET/classes" ;;
        esac
        if [ -f "$dir/classes.jar" ]; then
            (cd "$classes" && jar xf "../aars/$name/classes.jar")
            rm -rf "$classes/META-INF"
        fi
    fi
    case "$name" in androidx.test*) continue ;; esac
    if [ -d "$dir/res" ]; then
        resources+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
if [ -d src/main/assets ]; then
    assets=(-A src/main/assets)
fi
"$AAPT" package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${resources[@]}" "${assets[@]}" \
    -I "$FRAMEWORK_RES" --extra-packages "$extra" \
    -J "$TARGET/generated-sources/r" -F "$TARGET/resources.ap_"
