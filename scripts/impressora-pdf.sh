#!/usr/bin/env bash
# Impressora padrao desta maquina para as etiquetas, relatorios e laudos: instala o CUPS do Debian, a impressora
# PDF (printer-driver-cups-pdf) e o lpr (cups-bsd, por onde o PrinterJob do Java manda) se faltarem, inicia o
# cupsd direto (sem systemd), cria a fila PDF e a torna a padrao (lpadmin -d e /etc/cups/lpoptions). Cada
# impressao vira um arquivo PDF na pasta PDF do usuario que imprime (~/PDF; /root/PDF para o root), como diz
# /etc/cups/cups-pdf.conf.
# O Java fala com o cupsd por TCP em localhost:631; num namespace de rede proprio o 127.0.0.1 e outro: sem um
# repasse dessa porta para /run/cups/cups.sock (socat, ver README) o Java cai no lpstat/lpr pelo socket.
set -eu
if ! [ -x /usr/sbin/cupsd ] || ! [ -x /usr/lib/cups/backend/cups-pdf ] || ! [ -x /usr/bin/lpr ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq cups printer-driver-cups-pdf cups-bsd >/dev/null
fi
rodando() { LC_ALL=C lpstat -r 2>/dev/null | grep -q "is running"; }
if ! rodando; then
  /usr/sbin/cupsd
  for _ in $(seq 50); do rodando && break; sleep 0.2; done
fi
lpstat -p PDF >/dev/null 2>&1 || lpadmin -p PDF -E -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd
lpadmin -d PDF
printf "Default PDF\n" > /etc/cups/lpoptions
echo "impressora padrao PDF pronta; os PDFs vao para ~/PDF de quem imprime"
