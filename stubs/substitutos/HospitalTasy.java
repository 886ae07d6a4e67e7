// Stand-in: serviço SOAP LaboratorioWS do hospital Tasy (integração com hospitais, protocolo Tasy por webservice:
// ipws e portaws da configuração da estação, com usuariotasy e senhatasy). Serve nesta máquina, por HTTP, as operações
// que o cliente chama (WhebWS/ws/LaboratorioWS, respostas no namespace do serviço com o XML em <out>) e responde do
// que recebe: usuário ou senha diferentes dos dados voltam em Fault; obterListaExamesPendentesEstab devolve os EXAME
// do arquivo dado ainda não registrados como integrados, e obterListaExamesSuspensos uma lista vazia; as operações
// registra* e AlterarStatusLibInterface respondem cada EXAME do dsXml recebido com DS_ERRO OK quando a prescrição e a
// sequência são do arquivo, ou com o motivo; registraExamesIntegrados tira os aceitos da lista de pendentes.
// Uso: java ... substitutos.HospitalTasy PORTA USUARIO SENHA PENDENTES.xml   (o arquivo: <EXAMES><EXAME>...</EXAMES>)
package substitutos;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the pending EXAME blocks from the file once at startup, using a regular expression rather
 * than an XML parser, into a list guarded by synchronized, and keeps a fixed copy of them as the
 * set of known exams. Because that copy is never changed, an exam already removed by
 * registraExamesIntegrados still gets OK when sent again. Every operation name other than the two
 * list queries goes through the dsXml branch, including unknown names. The built XML is escaped as
 * text inside out.
 */
public class HospitalTasy {

    private static final String NS = "http://xfire.codehaus.org/WhebService";
    private static final Pattern EXAME = Pattern.compile("<EXAME>(.*?)</EXAME>", Pattern.DOTALL);

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        String usuario = args[1];
        String senha = args[2];
        List<String> pendentes = new ArrayList<String>();
        Matcher m = EXAME.matcher(new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8));
        while (m.find()) {
            pendentes.add(m.group(1));
        }
        List<String> conhecidos = new ArrayList<String>(pendentes);
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/WhebWS/ws/LaboratorioWS", troca -> {
            String resposta;
            try {
                DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
                fabrica.setNamespaceAware(true);
                Element corpo = (Element) fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(troca.getRequestBody().readAllBytes()))
                    .getElementsByTagNameNS("*", "Body").item(0);
                Element metodo = null;
                for (Node n = corpo.getFirstChild(); n != null && metodo == null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        metodo = (Element) n;
                    }
                }
                String operacao = metodo.getLocalName();
                if (!usuario.equals(parametro(metodo, "nmUsuario")) || !senha.equals(parametro(metodo, "dsSenha"))) {
                    throw new Exception("Usuário ou senha inválidos para " + operacao);
                }
                StringBuilder saida = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><LABORATORIO><EXAMES>");
                if (operacao.equals("obterListaExamesPendentesEstab")) {
                    synchronized (pendentes) {
                        for (String exame : pendentes) {
                            saida.append("<EXAME>").append(exame).append("</EXAME>");
                        }
                    }
                } else if (!operacao.equals("obterListaExamesSuspensos")) {
                    Matcher exames = EXAME.matcher(parametro(metodo, "dsXml"));
                    while (exames.find()) {
                        String prescricao = valor(exames.group(1), "NR_PRESCRICAO");
                        String sequencia = valor(exames.group(1), "NR_SEQUENCIA");
                        String conhecido = null;
                        for (String exame : conhecidos) {
                            if (valor(exame, "NR_PRESCRICAO").equals(prescricao) && valor(exame, "NR_SEQUENCIA").equals(sequencia)) {
                                conhecido = exame;
                            }
                        }
                        saida.append("<EXAME><NR_PRESCRICAO>").append(prescricao).append("</NR_PRESCRICAO><NR_SEQUENCIA>").append(sequencia)
                            .append("</NR_SEQUENCIA><DS_ERRO>").append(conhecido != null ? "OK" : "Prescrição " + prescricao + ", sequência " + sequencia + " não encontrada")
                            .append("</DS_ERRO></EXAME>");
                        if (conhecido != null && operacao.equals("registraExamesIntegrados")) {
                            synchronized (pendentes) {
                                pendentes.remove(conhecido);
                            }
                        }
                    }
                }
                saida.append("</EXAMES></LABORATORIO>");
                System.out.println(operacao + ": " + saida);
                resposta = "<ns1:" + operacao + "Response xmlns:ns1=\"" + NS + "\"><ns1:out>" + escapar(saida.toString()) + "</ns1:out></ns1:" + operacao + "Response>";
            } catch (Exception e) {
                System.out.println("Fault: " + e.getMessage());
                resposta = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escapar(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
            }
            byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + resposta + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            troca.sendResponseHeaders(resposta.contains("soap:Fault") ? 500 : 200, bytes.length);
            try (OutputStream saidaHttp = troca.getResponseBody()) {
                saidaHttp.write(bytes);
            }
        });
        servidor.start();
        System.out.println("Hospital Tasy em http://127.0.0.1:" + porta + "/WhebWS/ws/LaboratorioWS (" + pendentes.size() + " exames pendentes)");
    }

    private static String parametro(Element metodo, String nome) {
        for (Node n = metodo.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && nome.equals(n.getLocalName())) {
                return n.getTextContent();
            }
        }
        return "";
    }

    private static String valor(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
