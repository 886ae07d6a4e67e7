// Stand-in: um analisador (equipamento de laboratório), o lado do equipamento na linha do
// interfaceamento. Para cada amostra pede ao LIS a lista de trabalho e, dos testes que o LIS pedir,
// devolve os resultados informados na linha de comando (CODIGO=VALOR, pelo código alternativo do
// exame na interface). Os quadros ASTM saem do PacketParser do padrão ASTM do programa (soma de
// verificação módulo 256); as mensagens HL7 vão no envelope MLLP (VT ... FS CR).
// Uso: java ... substitutos.Analisador
//   astm HOST PORTA AMOSTRA... CODIGO=VALOR... [--soma-errada]      ASTM por TCP (o LIS escuta)
//   serial DISPOSITIVO AMOSTRA... CODIGO=VALOR... [--soma-errada]   ASTM pela porta serial (ex. pty do socat)
//   hl7 HOST PORTA AMOSTRA... CODIGO=VALOR...                       HL7 (QRY^Q02, ORU^R01) por TCP
//   arquivo PASTA_PEDIDOS PASTA_RESULTADOS CODIGO=VALOR...          troca por arquivos (BioSystems A15/A25): lê a lista
//                                                                   de trabalho que o LIS grava e grava os resultados
// Com --soma-errada o primeiro quadro de resultado vai antes com a soma trocada, e o programa diz
// se o LIS o recusou (NAK).
package substitutos;

import evtevex.laboratorio.interfaceamento.padroes.astm2.PacketParser;
import evtevex.laboratorio.interfaceamento.padroes.astm2.PacketParser.PacketParseResult;
import evtevex.laboratorio.interfaceamento.padroes.astm2.PacketParser.ParseResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Analisador {

    static final char STX = 2, ETX = 3, EOT = 4, ENQ = 5, ACK = 6, LF = 10, CR = 13, NAK = 21, VT = 11, FS = 28;

    private final InputStream entrada;
    private final OutputStream saida;
    private final PacketParser parser = new PacketParser();
    private final Map<String, String> valores = new LinkedHashMap<String, String>();
    private boolean somaErrada;
    private boolean umRegistroPorQuadro;

    Analisador(InputStream entrada, OutputStream saida) {
        this.entrada = entrada;
        this.saida = saida;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("uso: Analisador astm|hl7 HOST PORTA AMOSTRA... CODIGO=VALOR... | serial DISPOSITIVO AMOSTRA... CODIGO=VALOR... [--soma-errada]");
            System.exit(2);
        }
        if (args[0].equals("arquivo")) {
            Map<String, String> valores = new LinkedHashMap<String, String>();
            for (int i = 3; i < args.length; i++) {
                valores.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
            }
            arquivo(new java.io.File(args[1]), new java.io.File(args[2]), valores);
            return;
        }
        boolean serial = args[0].equals("serial");
        int inicio = serial ? 2 : 3;
        List<String> amostras = new ArrayList<String>();
        Analisador a;
        Socket socket = null;
        RandomAccessFile porta = null;
        if (serial) {
            porta = new RandomAccessFile(args[1], "rw");
            final RandomAccessFile p = porta;
            a = new Analisador(new InputStream() {
                @Override public int read() throws IOException { return p.read(); }
                @Override public int read(byte[] b, int o, int n) throws IOException { return p.read(b, o, n); }
            }, new OutputStream() {
                @Override public void write(int b) throws IOException { p.write(b); }
                @Override public void write(byte[] b, int o, int n) throws IOException { p.write(b, o, n); }
            });
            a.umRegistroPorQuadro = true;
        } else {
            socket = new Socket(args[1], Integer.parseInt(args[2]));
            socket.setSoTimeout(60000);
            a = new Analisador(socket.getInputStream(), socket.getOutputStream());
        }
        for (int i = inicio; i < args.length; i++) {
            if (args[i].equals("--soma-errada")) {
                a.somaErrada = true;
            } else if (args[i].contains("=")) {
                a.valores.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
            } else {
                amostras.add(args[i]);
            }
        }
        for (String amostra : amostras) {
            if (args[0].equals("hl7")) {
                a.hl7(amostra);
            } else {
                a.astm(amostra);
            }
        }
        if (socket != null) {
            socket.close();
        }
        if (porta != null) {
            porta.close();
        }
    }

    // ---------------------------------------------------------------- ASTM (E1381/E1394)

    /** Pede a lista de trabalho da amostra, recebe os pedidos e envia os resultados dos testes pedidos. */
    void astm(String amostra) throws IOException {
        List<String> testes = new ArrayList<String>();
        if (enviarAstm(List.of("H|\\^&|||Analisador|||||||P|1", "Q|1|^" + amostra + "||ALL||||||||O", "L|1|N"))) {
            for (String registro : receberAstm()) {
                String[] campos = registro.split("\\|", -1);
                if (campos[0].equals("O") && campos.length > 4) {
                    // um teste por repetição (\), o código no quarto componente (^^^codigo)
                    for (String teste : campos[4].split("\\\\")) {
                        String[] componentes = teste.split("\\^", -1);
                        if (componentes.length > 3 && !componentes[3].isEmpty()) {
                            testes.add(componentes[3]);
                        }
                    }
                }
            }
        }
        System.out.println("lista de trabalho de " + amostra + ": " + testes);
        List<String> registros = new ArrayList<String>();
        registros.add("H|\\^&|||Analisador|||||||P|1");
        registros.add("P|1");
        registros.add("O|1|" + amostra + "^^||^^^" + String.join("\\^^^", testes) + "|R||||||N||||||||||||||F");
        int n = 1;
        for (String teste : testes) {
            if (valores.containsKey(teste)) {
                // o aspecto do resultado (DOSE, o valor medido) vem no último componente do teste
                registros.add("R|" + n++ + "|^^^" + teste + "^DOSE|" + valores.get(teste) + "|||N||F||||");
            }
        }
        registros.add("L|1|N");
        if (n > 1) {
            System.out.println("resultados de " + amostra + (enviarAstm(registros) ? " aceitos" : " recusados"));
        }
    }

    /**
     * Uma transmissão: ENQ, os quadros (cada um confirmado com ACK) e EOT. Pela serial vai um registro
     * por quadro, como o padrão ASTM do programa monta os seus; por TCP a mensagem inteira vai em
     * quadros de até 240 caracteres (ETB nos intermediários), como os drivers ASTM por TCP montam os seus.
     */
    boolean enviarAstm(List<String> registros) throws IOException {
        List<String> quadros = new ArrayList<String>();
        if (umRegistroPorQuadro) {
            for (int i = 0; i < registros.size(); i++) {
                quadros.add(parser.dataToText((i + 1) % 8, registros.get(i) + CR, true));
            }
        } else {
            String mensagem = String.join(String.valueOf(CR), registros) + CR;
            for (int i = 0; i < mensagem.length(); i += 240) {
                boolean fim = i + 240 >= mensagem.length();
                quadros.add(parser.dataToText((i / 240 + 1) % 8, mensagem.substring(i, fim ? mensagem.length() : i + 240), fim));
            }
        }
        escrever(String.valueOf(ENQ));
        if (lerControle() != ACK) {
            escrever(String.valueOf(EOT));
            return false;
        }
        for (String texto : quadros) {
            if (somaErrada && texto.contains("R|")) {
                somaErrada = false;
                String errado = texto.substring(0, texto.length() - 4) + (texto.charAt(texto.length() - 4) == '0' ? '1' : '0')
                        + texto.substring(texto.length() - 3);
                escrever(errado);
                char resposta = lerControle();
                System.out.println("quadro com soma errada: " + (resposta == NAK ? "recusado (NAK)" : "resposta " + (int) resposta));
            }
            escrever(texto);
            if (lerControle() != ACK) {
                escrever(String.valueOf(EOT));
                return false;
            }
        }
        escrever(String.valueOf(EOT));
        return true;
    }

    /** Recebe uma transmissão do LIS (responde ENQ e cada quadro certo com ACK) e devolve os registros. */
    List<String> receberAstm() throws IOException {
        List<String> registros = new ArrayList<String>();
        int c;
        do {
            c = ler();
        } while (c != ENQ && c >= 0);
        escrever(String.valueOf(ACK));
        StringBuilder quadro = new StringBuilder();
        StringBuilder registro = new StringBuilder();
        while ((c = ler()) >= 0 && c != EOT) {
            if (c == ENQ && quadro.length() == 0) {
                continue;
            }
            quadro.append((char) c);
            if (c == LF && quadro.length() > 1 && quadro.charAt(quadro.length() - 2) == CR) {
                String texto = quadro.substring(quadro.indexOf(String.valueOf(STX)) < 0 ? 0 : quadro.indexOf(String.valueOf(STX)));
                quadro.setLength(0);
                try {
                    PacketParseResult r = parser.textToData(texto);
                    if (r.getParseResult() != ParseResult.SUCCESS) {
                        escrever(String.valueOf(NAK));
                        continue;
                    }
                    registro.append(r.getData());
                    if (r.isEndPacket()) {
                        for (String s : registro.toString().split(String.valueOf(CR))) {
                            if (!s.isEmpty()) {
                                registros.add(s);
                            }
                        }
                        registro.setLength(0);
                    }
                    escrever(String.valueOf(ACK));
                } catch (java.text.ParseException e) {
                    escrever(String.valueOf(NAK));
                }
            }
        }
        return registros;
    }

    // ---------------------------------------------------------------- HL7 2.3.1 (MLLP)

    /** QRY^Q02 da amostra; do DSR^Q03 tira os testes, confirma com ACK^Q03 e envia o ORU^R01. */
    void hl7(String amostra) throws IOException {
        String agora = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
        escrever(VT + "MSH|^~\\&|Analisador||||" + agora + "||QRY^Q02|1|P|2.3.1||||0||ASCII|||" + CR
                + "QRD|" + agora + "|R|D|1|||RD|" + amostra + "|OTH|||T|" + CR
                + "QRF||" + agora + "|" + agora + "|||RCT|COR|ALL||" + CR + FS + CR);
        List<String> testes = new ArrayList<String>();
        String resposta = lerHl7();
        if (resposta.contains("QCK^Q02") && resposta.contains("|OK|")) {
            String dsr = lerHl7();
            for (String segmento : dsr.split(String.valueOf(CR))) {
                // DSP|n||codigo^^^ : cada teste pedido, depois do tubo
                String[] campos = segmento.split("\\|", -1);
                if (campos[0].equals("DSP") && campos.length > 3 && campos[3].matches("\\w+\\^\\^\\^")) {
                    testes.add(campos[3].substring(0, campos[3].length() - 3));
                }
            }
            escrever(VT + "MSH|^~\\&|Analisador||||" + agora + "||ACK^Q03|2|P|2.3.1||||0||ASCII|||" + CR
                    + "MSA|AA|1|Message accepted|||0|" + CR + "ERR|0|" + CR + FS + CR);
        }
        System.out.println("lista de trabalho de " + amostra + ": " + testes);
        StringBuilder oru = new StringBuilder();
        oru.append(VT).append("MSH|^~\\&|Analisador||||").append(agora).append("||ORU^R01|3|P|2.3.1||||0||ASCII|||").append(CR);
        oru.append("PID|1||||||||").append(CR);
        oru.append("OBR|1|").append(amostra).append("||Analisador|N||").append(agora).append("|||").append(CR);
        int n = 1;
        for (String teste : testes) {
            if (valores.containsKey(teste)) {
                oru.append("OBX|").append(n++).append("|NM|").append(teste).append("||").append(valores.get(teste)).append("||||||F||").append(CR);
            }
        }
        oru.append(FS).append(CR);
        if (n > 1) {
            escrever(oru.toString());
            String ack = lerHl7();
            System.out.println("resultados de " + amostra + (ack.contains("MSA|AA|") ? " aceitos" : " recusados: " + ack));
        }
    }

    private String lerHl7() throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = ler()) >= 0) {
            if (c == VT) {
                b.setLength(0);
                continue;
            }
            b.append((char) c);
            if (c == CR && b.length() > 1 && b.charAt(b.length() - 2) == FS) {
                return b.toString();
            }
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- arquivos

    /**
     * Espera (até 5 minutos) a lista de trabalho na pasta de pedidos: linhas "N, material, amostra, teste, modo"
     * separadas por tabulação. Lê e apaga cada arquivo, e grava na pasta de resultados um arquivo com uma linha
     * "amostra, teste, (vazio), valor" por teste pedido que tenha valor.
     */
    static void arquivo(java.io.File pedidos, java.io.File resultados, Map<String, String> valores) throws Exception {
        StringBuilder saida = new StringBuilder();
        long limite = System.currentTimeMillis() + 300000;
        while (saida.length() == 0 && System.currentTimeMillis() < limite) {
            java.io.File[] listas = pedidos.listFiles((d, nome) -> nome.toLowerCase().endsWith(".txt"));
            for (java.io.File lista : listas == null ? new java.io.File[0] : listas) {
                for (String linha : java.nio.file.Files.readAllLines(lista.toPath(), StandardCharsets.ISO_8859_1)) {
                    String[] campos = linha.split("\t");
                    System.out.println("pedido: " + linha.replace('\t', ' '));
                    if (campos.length > 3 && valores.containsKey(campos[3])) {
                        saida.append(campos[2]).append('\t').append(campos[3]).append("\t\t").append(valores.get(campos[3])).append('\n');
                    }
                }
                lista.delete();
            }
            Thread.sleep(1000);
        }
        java.io.File arquivo = new java.io.File(resultados, "resultados_" + System.currentTimeMillis() + ".txt");
        java.nio.file.Files.write(arquivo.toPath(), saida.toString().getBytes(StandardCharsets.ISO_8859_1));
        System.out.println("resultados gravados em " + arquivo + ":\n" + saida);
    }

    // ---------------------------------------------------------------- linha

    private char lerControle() throws IOException {
        int c;
        while ((c = ler()) >= 0) {
            if (c == ACK || c == NAK || c == EOT) {
                return (char) c;
            }
        }
        return EOT;
    }

    private int ler() throws IOException {
        int c = entrada.read();
        if (c >= 0) {
            System.out.print(c < 32 ? "<" + c + ">" + (c == LF ? "\n" : "") : String.valueOf((char) c));
        }
        return c;
    }

    private void escrever(String texto) throws IOException {
        StringBuilder b = new StringBuilder("\n>> ");
        for (char c : texto.toCharArray()) {
            b.append(c < 32 ? "<" + (int) c + ">" : String.valueOf(c));
        }
        System.out.println(b);
        saida.write(texto.getBytes(StandardCharsets.ISO_8859_1));
        saida.flush();
    }
}
