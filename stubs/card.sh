#!/usr/bin/env bash
# Stand-in for the smart card and the document system's kit files (see README): a test PKI, a SoftHSM2
# token (Debian's softhsm2) holding the signer's key and certificate, and the files the code reads.
# Usage: bash stubs/card.sh KIT WORK PIN
#   KIT:  the test PKI (made once, then reused by later calls) and the kit's files under their plain
#         names, for the document server stand-in's folder; hosts points zd.kamusm.gov.tr at this machine.
#   WORK: a working directory: its token in WORK/softhsm (SOFTHSM2_CONF=WORK/softhsm/softhsm2.conf), and
#         the files that the code reads as user.dir + "\name": on Linux "WORK\name", beside WORK.
#   PIN:  the token's user PIN, also written to testsettings.txt.
set -e
kit=$(realpath -m "$1"); work=$(realpath -m "$2"); pin=$3
lib=/usr/lib/softhsm/libsofthsm2.so
stubs=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$kit" "$work"
cd "$kit"
if [ ! -f ca.pem ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -keyout ca.key -out ca.pem -days 3650 -subj "/C=TR/O=Test/CN=Test Kok Sertifika" \
    -addext "basicConstraints=critical,CA:TRUE" -addext "keyUsage=critical,keyCertSign,cRLSign" 2>/dev/null
  issue() { # name subject extensions
    openssl req -new -newkey rsa:2048 -nodes -keyout "$1.key" -out "$1.csr" -subj "$2" 2>/dev/null
    openssl x509 -req -in "$1.csr" -CA ca.pem -CAkey ca.key -set_serial "0x$(openssl rand -hex 8)" -days 730 -out "$1.pem" \
      -extfile <(printf '%b' "$3") 2>/dev/null
  }
  # C, serialNumber, CN: read back as "CN=..., SERIALNUMBER=..., C=TR"; qcStatements holds QcCompliance
  issue signer "/C=TR/serialNumber=12345678901/CN=Test Kullanici" \
    'keyUsage=critical,nonRepudiation\n1.3.6.1.5.5.7.1.3=DER:300A3008060604008E460101\n'
  issue tsa "/C=TR/O=Test/CN=Test Zaman Damgasi" 'keyUsage=critical,digitalSignature\nextendedKeyUsage=critical,timeStamping\n'
  openssl x509 -in signer.pem -outform der -out signer.der
  cp "$stubs/Sign/lisans.xml" lisans.xml
  echo '<policy/>' > certval-policy-test.xml
  printf '<SertifikaDeposu>\n<Sertifika>%s</Sertifika>\n</SertifikaDeposu>\n' "$(openssl x509 -in ca.pem -outform der | base64 -w0)" > SertifikaDeposu.xml
  echo "<smartcard-config><library>$lib</library></smartcard-config>" > smartcard-config.xml
  echo "127.0.0.1 localhost zd.kamusm.gov.tr $(hostname)" > hosts
fi
rm -rf "$work/softhsm"
mkdir -p "$work/softhsm/tokens"
export SOFTHSM2_CONF=$work/softhsm/softhsm2.conf
printf 'directories.tokendir = %s\nobjectstore.backend = file\nlog.level = ERROR\n' "$work/softhsm/tokens" > "$SOFTHSM2_CONF"
softhsm2-util --init-token --free --label E-Imza --so-pin 87654321 --pin "$pin" >/dev/null
softhsm2-util --import signer.key --token E-Imza --label signer --id 01 --pin "$pin" >/dev/null
pkcs11-tool --module "$lib" --token-label E-Imza --login --pin "$pin" --write-object signer.der --type cert --id 01 --label signer >/dev/null
for name in lisans.xml certval-policy-test.xml smartcard-config.xml SertifikaDeposu.xml; do
  cp "$name" "$work\\$name"
done
echo "$pin" > "$work\\testsettings.txt"
echo "card: token with PIN $pin, SOFTHSM2_CONF=$SOFTHSM2_CONF"
