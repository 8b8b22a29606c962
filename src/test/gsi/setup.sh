#!/bin/bash
# Test bed for the gsiftp tests: Debian's GridFTP and MyProxy servers on 127.0.0.1, with a throwaway
# CA, host and user certificates. Everything lives under $B (default /tmp/rapid-gsi).
# Usage:  setup.sh            (install packages if missing, build the certificates, start servers)
#         setup.sh stop       (stop the servers started here)
set -euo pipefail

B=${GSI_BASE:-/tmp/rapid-gsi}
MYPROXY_PORT=${MYPROXY_PORT:-17512}
GRIDFTP_PORT=${GRIDFTP_PORT:-12811}
MP_USER=${MP_USER:-testuser}
MP_PASS=${MP_PASS:-testpass123}
LOCAL_USER=$(id -un)          # grid-mapfile target = the account running the servers
CA_DN="/O=Grid/OU=GSITry/CN=GSITry Test CA"
HOST_DN="/O=Grid/OU=GSITry/CN=localhost"
USER_DN="/O=Grid/OU=GSITry/CN=Test User"

stop() {
  for p in "$B"/myproxy.pid "$B"/gridftp.pid; do
    [ -f "$p" ] && kill "$(cat "$p")" 2>/dev/null || true
    rm -f "$p"
  done
}
if [ "${1:-}" = stop ]; then stop; exit 0; fi

# ---- 0. packages ------------------------------------------------------------
need=""
for b in globus-gridftp-server myproxy-server myproxy-admin-load-credential openssl; do
  command -v "$b" >/dev/null || need=1
done
if [ -n "$need" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends \
    globus-gridftp-server-progs myproxy-server myproxy myproxy-admin openssl \
    globus-proxy-utils globus-gass-copy-progs >/dev/null
fi

stop
rm -rf "$B"; mkdir -p "$B"/{ca,certificates,host,user,myproxy-store,data}
chmod 700 "$B"/myproxy-store
# Debian's myproxy tools (as root) insist the store is owned by user "myproxy",
# while myproxy-server run as root wants root: run all myproxy bits as "myproxy".
MPRUN=""; MPOWN=$(id -un)
if [ "$(id -u)" = 0 ] && id myproxy >/dev/null 2>&1; then
  MPRUN="runuser -u myproxy --"; MPOWN=myproxy
  chown myproxy:myproxy "$B"/myproxy-store
fi
cd "$B"

# ---- 1. CA ------------------------------------------------------------------
cat > ca/ext.cnf <<'EOF'
[ca_ext]
basicConstraints = critical,CA:TRUE
keyUsage = critical,keyCertSign,cRLSign
subjectKeyIdentifier = hash
[host_ext]
basicConstraints = critical,CA:FALSE
keyUsage = critical,digitalSignature,keyEncipherment,dataEncipherment
extendedKeyUsage = serverAuth,clientAuth
subjectAltName = DNS:localhost,IP:127.0.0.1
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid
[user_ext]
basicConstraints = critical,CA:FALSE
keyUsage = critical,digitalSignature,keyEncipherment,dataEncipherment
extendedKeyUsage = clientAuth
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid
EOF
openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 \
  -subj "$CA_DN" -keyout ca/cakey.pem -out ca/cacert.pem \
  -config <(printf '[req]\ndistinguished_name=dn\n[dn]\n'; cat ca/ext.cnf) \
  -extensions ca_ext 2>/dev/null

sign() { # $1=name $2=dn $3=ext $4=dir
  openssl req -new -newkey rsa:2048 -nodes -sha256 -subj "$2" \
    -keyout "$4/$1key.pem" -out "$4/$1req.pem" 2>/dev/null
  openssl x509 -req -sha256 -days 365 -in "$4/$1req.pem" -CA ca/cacert.pem \
    -CAkey ca/cakey.pem -CAcreateserial -extfile ca/ext.cnf -extensions "$3" \
    -out "$4/$1cert.pem" 2>/dev/null
  chmod 600 "$4/$1key.pem"; chmod 644 "$4/$1cert.pem"
}
# ---- 2. host + user certificates ---------------------------------------------
sign host "$HOST_DN" host_ext host
sign user "$USER_DN" user_ext user
# MyProxy passphrase == passphrase of the stored (encrypted) user key; Globus
# wants traditional PEM ("BEGIN RSA PRIVATE KEY" + DEK-Info), hence -traditional.
openssl rsa -in user/userkey.pem -aes256 -traditional -passout pass:"$MP_PASS" \
  -out user/userkey.enc.pem 2>/dev/null
chmod 600 user/userkey.enc.pem

# ---- 3. trusted certificates dir (X509_CERT_DIR) ------------------------------
for h in $(openssl x509 -in ca/cacert.pem -noout -subject_hash) \
         $(openssl x509 -in ca/cacert.pem -noout -subject_hash_old); do
  cp ca/cacert.pem certificates/$h.0
  cat > certificates/$h.signing_policy <<EOF
access_id_CA   X509   '$CA_DN'
pos_rights     globus CA:sign
cond_subjects  globus '"/O=Grid/OU=GSITry/*"'
EOF
done

# ---- 4. grid-mapfile ------------------------------------------------------------
echo "\"$USER_DN\" $LOCAL_USER" > grid-mapfile
echo "hello from gridftp $(date -u +%FT%TZ)" > data/hello.txt

# ---- 5. MyProxy config + stored credential -------------------------------------
cat > myproxy-server.config <<'EOF'
accepted_credentials  "*"
authorized_retrievers "*"
default_retrievers    "*"
authorized_renewers   "*"
default_renewers      "none"
max_proxy_lifetime    24
EOF
mkdir -p mphost user-mp
cp host/hostcert.pem host/hostkey.pem mphost/; cp user/usercert.pem user/userkey.enc.pem user-mp/
chown -R "$MPOWN" mphost user-mp
export X509_CERT_DIR=$B/certificates
export GRIDMAP=$B/grid-mapfile
MPENV="env X509_CERT_DIR=$B/certificates X509_USER_CERT=$B/mphost/hostcert.pem X509_USER_KEY=$B/mphost/hostkey.pem"
$MPRUN $MPENV myproxy-admin-load-credential -s "$B/myproxy-store" -c user-mp/usercert.pem \
  -y user-mp/userkey.enc.pem -l "$MP_USER" -t 12 >myproxy-load.log 2>&1

# ---- 6. start servers on loopback -------------------------------------------------
# NB: "-d" (debug, no fork) serves ONE connection and exits -> use daemon mode
# (it forks/detaches itself and logs to syslog); pid file in a dir it can write.
mkdir -p mprun; chown "$MPOWN" mprun
$MPRUN $MPENV myproxy-server -l 127.0.0.1 -p "$MYPROXY_PORT" -c "$B/myproxy-server.config" \
  -s "$B/myproxy-store" -P "$B/mprun/myproxy.pid" >myproxy-server.log 2>&1
for i in $(seq 50); do [ -s mprun/myproxy.pid ] && break; sleep 0.1; done
cp mprun/myproxy.pid myproxy.pid

ROOTOPT=""; [ "$(id -u)" = 0 ] && ROOTOPT="-allow-root"
X509_USER_CERT=$B/host/hostcert.pem X509_USER_KEY=$B/host/hostkey.pem \
globus-gridftp-server -p "$GRIDFTP_PORT" -control-interface 127.0.0.1 \
  -data-interface 127.0.0.1 -d ALL -l "$B/gridftp.log" \
  -home-dir "$B/data" $ROOTOPT >gridftp-server.out 2>&1 &
echo $! > gridftp.pid


# wait for gridftp to listen (don't probe myproxy: every bare connect = a failed auth child)
for i in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/$GRIDFTP_PORT) 2>/dev/null && break
  sleep 0.2
done
echo "myproxy-server pid $(cat myproxy.pid) port $MYPROXY_PORT; gridftp pid $(cat gridftp.pid) port $GRIDFTP_PORT"
echo "X509_CERT_DIR=$B/certificates  user=$MP_USER pass=$MP_PASS  data dir=$B/data"
