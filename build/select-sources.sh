#!/usr/bin/env bash
# Sources for the compilers: every .java/.kt file under src/main/java except those named in
# sources-left-out.txt (one path a line, relative to src/main/java; blank lines and # comments skipped).
# They are hard-linked into $OUT, so both kotlinc and javac see one and the same set.
set -euo pipefail
BASEDIR=${BASEDIR:?}; OUT=${OUT:?}
LIST=$BASEDIR/sources-left-out.txt
rm -rf "$OUT"; mkdir -p "$OUT"
cd "$BASEDIR/src/main/java"
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort > "$OUT.all"
grep -v '^[[:space:]]*\(#\|$\)' "$LIST" 2>/dev/null | sort -u > "$OUT.out" || true
comm -23 "$OUT.all" "$OUT.out" | xargs -r cp -l --parents -t "$OUT"
echo "select-sources.sh: $(comm -23 "$OUT.all" "$OUT.out" | wc -l) sources in the build, $(wc -l < "$OUT.out") left out"
