#!/bin/bash
# Copies the sources that build (src/main/java and the library stand-ins in stubs/, less the
# paths listed in build/not-yet-built.txt) to target/staged-src, which the compilers read.
set -e; shopt -s nullglob
T=target/staged-src; rm -rf $T; mkdir -p $T
cp -r src/main/java/. $T/
for d in stubs/*/; do case $d in *-server/) ;; *) cp -r $d. $T/ ;; esac; done
{ grep -v -e '^\s*#' -e '^\s*$' build/not-yet-built.txt || true; } | while read -r p; do rm -rf "$T/${p#src/main/java/}"; done
