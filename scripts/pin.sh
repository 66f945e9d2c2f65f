#!/usr/bin/env bash
# Writes res/values/public.xml: every resource present under res/ keeps the id the committed R.java gives it;
# one that R.java lacks gets the next id of its type that R.java leaves free. Run it after adding resources.
set -euo pipefail
cd "$(dirname "$0")/.."
perl -e '
  my (%r, %max, $c);
  open my $rf, "<", "src/main/java/com/belnovo/kekkh/R.java" or die;
  while (<$rf>) { $c = $1 if /class (\w+) \{/; if (/int (\w+) *= *(\d+);/) { $r{$c}{$1} = $2; $max{$c} = $2 if $2 > ($max{$c} // 0); } }
  my %have;
  for my $f (grep { !/public\.xml$/ } glob("res/*/*")) {
    my ($dir, $name) = $f =~ m{res/([a-z]+)[^/]*/([^/.]+)};
    if ($dir eq "values") {
      open my $vf, "<", $f or die; local $/; my $x = <$vf>;
      while ($x =~ /<(string|color|bool|integer|string-array|integer-array|array|item type="id")\s+name="([^"]+)"/g) {
        my ($t, $n) = ($1, $2); $t = "array" if $t =~ /array/; $t = "id" if $t =~ /^item/; $have{$t}{$n} = 1;
      }
    } elsif ($name) { $have{$dir}{$name} = 1; }
  }
  while ((my $f = glob("res/layout*/*.xml"))) { open my $lf, "<", $f; local $/; my $x = <$lf>; $have{id}{$1} = 1 while $x =~ /\@\+id\/(\w+)/g; }
  print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- written by scripts/pin.sh: ids as in src/main/java/com/belnovo/kekkh/R.java -->\n<resources>\n";
  for my $t (sort keys %have) {
    my $next = $max{$t} // die "type $t is not in R.java\n";
    for my $n (sort keys %{$have{$t}}) {
      my $id = $r{$t}{$n} // ++$next;
      printf "    <item type=\"id\" name=\"%s\"/>\n", $n if $t eq "id";
      printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $t, $n, $id;
    }
  }
  print "</resources>\n";
' > res/values/public.xml.new
mv res/values/public.xml.new res/values/public.xml
