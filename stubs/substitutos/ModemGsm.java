// Stand-in: modem GSM do envio de SMS pelo modem (SmsSender, usado pelo ExportaSMS com o parâmetro local modemSms).
// É o lado do aparelho na linha serial: abre a outra ponta de um par de pseudo-terminais (socat) e responde aos
// comandos AT que recebe, com eco: AT+CMGS="número" pede o texto com "> ", o texto termina em Ctrl-Z e o modem
// responde +CMGS com a referência da mensagem; em seguida chega o relatório de entrega conforme o AT+CNMI (ds=1:
// +CDS direto; ds=2: guardado na memória "SR" e avisado com +CDSI, lido com AT+CMGR). Escreve cada SMS que
// "enviou". Não envia nada a rede alguma.
// Uso: socat pty,raw,echo=0,link=/dev/ttyS92 pty,raw,echo=0,link=/dev/ttyS93 &
//      java ... substitutos.ModemGsm /dev/ttyS93          (a estação usa modemSms=/dev/ttyS92)
package substitutos;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ModemGsm {

    private static final String LINHA = "\r\n";

    private final OutputStream saida;
    private boolean eco = true;
    // perfil gravado no aparelho (AT&W de uma configuração anterior): modo texto
    private boolean modoTexto = true;
    private int ds = 0;
    private int referencia = 0;
    private String numeroTexto = null;
    private final List<String> relatorios = new ArrayList<String>();

    public ModemGsm(OutputStream saida) {
        this.saida = saida;
    }

    public static void main(String[] args) throws Exception {
        InputStream entrada = new FileInputStream(args[0]);
        ModemGsm modem = new ModemGsm(new FileOutputStream(args[0]));
        System.out.println("modem GSM em " + args[0]);
        modem.atender(entrada);
    }

    // lê os bytes da linha: comandos terminam em CR; depois do AT+CMGS, o texto termina em Ctrl-Z (ESC cancela)
    public void atender(InputStream entrada) throws Exception {
        StringBuilder atual = new StringBuilder();
        int c;
        while ((c = entrada.read()) >= 0) {
            if (eco) {
                escrever(String.valueOf((char) c));
            }
            if (numeroTexto != null) {
                if (c == 26) {
                    enviar(numeroTexto, atual.toString());
                    numeroTexto = null;
                    atual.setLength(0);
                } else if (c == 27) {
                    numeroTexto = null;
                    atual.setLength(0);
                    responder("OK");
                } else {
                    atual.append((char) c);
                }
            } else if (c == '\r') {
                String comando = atual.toString().trim();
                atual.setLength(0);
                if (!comando.isEmpty()) {
                    comando(comando);
                }
            } else if (c != '\n') {
                atual.append((char) c);
            }
        }
    }

    private void comando(String linha) throws Exception {
        System.out.println("<- " + linha);
        String cmd = linha.toUpperCase();
        if (!cmd.startsWith("AT")) {
            responder("ERROR");
        } else if (cmd.equals("AT") || cmd.equals("AT&W") || cmd.startsWith("AT+CMEE") || cmd.startsWith("AT+CREG=")
                || cmd.startsWith("AT+CSMP=") || cmd.equals("ATZ")) {
            responder("OK");
        } else if (cmd.startsWith("ATE")) {
            eco = !cmd.equals("ATE0");
            responder("OK");
        } else if (cmd.startsWith("AT+CMGF=")) {
            modoTexto = cmd.endsWith("1");
            responder("OK");
        } else if (cmd.startsWith("AT+CNMI=")) {
            String[] p = cmd.substring(8).split(",");
            ds = p.length > 3 && !p[3].isEmpty() ? Integer.parseInt(p[3].trim()) : 0;
            responder("OK");
        } else if (cmd.startsWith("AT+CSMP?")) {
            responder("+CSMP: 17,167,0,0", "OK");
        } else if (cmd.startsWith("AT+CPMS")) {
            responder("+CPMS: " + relatorios.size() + ",20," + relatorios.size() + ",20," + relatorios.size() + ",20", "OK");
        } else if (cmd.startsWith("AT+CREG")) {
            responder("+CREG: 2,1", "OK");
        } else if (cmd.startsWith("AT+CSQ")) {
            responder("+CSQ: 20,99", "OK");
        } else if (cmd.startsWith("AT+CPAS")) {
            responder("+CPAS: 0", "OK");
        } else if (cmd.startsWith("AT+CMGR=")) {
            int indice = Integer.parseInt(cmd.substring(8).trim());
            if (indice < relatorios.size()) {
                String r = relatorios.get(indice);
                relatorios.set(indice, r.replace("\"REC UNREAD\"", "\"REC READ\""));
                responder("+CMGR: " + r, "OK");
            } else {
                responder("OK");
            }
        } else if (cmd.startsWith("AT+CMGS=")) {
            if (!modoTexto) {
                responder("+CMS ERROR: 304");
            } else {
                numeroTexto = linha.substring(8).replace("\"", "").trim();
                escrever(LINHA + "> ");
            }
        } else {
            responder("ERROR");
        }
    }

    // a mensagem "sai" com a próxima referência; o relatório de entrega vem logo depois
    private void enviar(String numero, String texto) throws Exception {
        referencia = referencia % 255 + 1;
        System.out.println("SMS " + referencia + " para " + numero + ": " + new String(texto.getBytes(StandardCharsets.ISO_8859_1)));
        responder("+CMGS: " + referencia, "OK");
        Thread.sleep(1000);
        String agora = new SimpleDateFormat("yy/MM/dd,HH:mm:ss").format(new Date()) + "-12";
        String relatorio = "6," + referencia + ",\"" + numero + "\"," + (numero.startsWith("+") ? 145 : 129) + ",\"" + agora + "\",\"" + agora + "\",0";
        if (ds == 1) {
            responder("+CDS: " + relatorio);
        } else if (ds == 2) {
            relatorios.add("\"REC UNREAD\"," + relatorio);
            responder("+CDSI: \"SR\"," + (relatorios.size() - 1));
        }
    }

    private void responder(String... linhas) throws Exception {
        StringBuilder s = new StringBuilder();
        for (String l : linhas) {
            System.out.println("-> " + l);
            s.append(LINHA).append(l).append(LINHA);
        }
        escrever(s.toString());
    }

    private synchronized void escrever(String s) throws Exception {
        saida.write(s.getBytes(StandardCharsets.ISO_8859_1));
        saida.flush();
    }
}
