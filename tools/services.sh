#!/usr/bin/env bash
# Starts, each unless it already answers, the article search (Solr 3.6.2 on http://localhost:8983/solr with the
# Solr home of se/calrelix/skalman/blio/search/solr in calrelix's resources) and the web search stand-in of
# stubs/websearch (on http://localhost:8990) on this machine. Needs MariaDB with the article database, which
# .ci/services starts first. Their logs and the index go to tools/target.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt > target/maven.log
cp="$(cat target/classpath.txt)"
up() { (exec 3<> "/dev/tcp/localhost/$1") 2> /dev/null; }

up 8983 || setsid nohup java -Dsolr.solr.home=../calrelix/src/main/resources/se/calrelix/skalman/blio/search/solr \
    -Dsolr.data.dir=target/solr-data -cp "$cp" SolrLauncher.java > target/solr.log 2>&1 < /dev/null &
up 8990 || setsid nohup java -cp "$cp" ../stubs/websearch/WebSearchServer.java 8990 \
    ../calrelix/src/main/resources/se/calrelix/skalman/blio/dbaccess/dbproperties.xml \
    > target/websearch.log 2>&1 < /dev/null &
for i in $(seq 60); do up 8983 && up 8990 && exit 0; sleep 1; done
echo "Solr or the web search stand-in did not start: see tools/target/*.log" >&2
exit 1
