// Stand-in: serviço SOAP LAUDOS da operadora no UPY, que recebe os resultados de exames do laboratório (integração com
// operadoras, protocolo UPY Lab: o webservice da configuração do convênio). Serve nesta máquina, por HTTP, as operações
// LOGIN e RESULTADOSEXAMES (document/literal) e responde do que recebe: o LOGIN confere a autenticação Basic e o
// usuário e a senha do laboratório (os da linha de comando) e devolve um hash de sessão; o RESULTADOSEXAMES confere o
// hash e, de cada exame das guias, na SolicitacaoEnvio o CNPJ do laboratório, a carteira e o código (guarda o exame como
// solicitado) e no RegistroResultado que foi solicitado e traz resultado com valor e laudo em PDF; responde OK ou o
// código de retorno com a mensagem.
// Uso: java ... substitutos.OperadoraUpy PORTA USUARIO_AUTENTICACAO SENHA_AUTENTICACAO LOGIN SENHA   webservice http://127.0.0.1:PORTA/
package substitutos;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Answers every request with a SOAP envelope and HTTP status 200. A body holding USUARIOVARCHAR2IN
 * is treated as LOGIN, which adds a fresh hash to the shared set only when the Basic header, login
 * and password all match. Any other body is treated as RESULTADOSEXAMES, which needs that header
 * and a known hash before resultados checks each exam. The solicitados and registrados sets
 * persist across requests, so an exam's Solicitacao must come before its RegistroResultado, and a
 * second RegistroResultado for the same guide number and exam code is refused. Parse failures
 * become a SOAP Fault.
 */
public class OperadoraUpy {

    private static final String NS = "http://xmlns.oracle.com/orawsv/WEBSERVICE/LAUDOS";
    private static final Set<String> hashes = ConcurrentHashMap.newKeySet();
    private static final Set<String> solicitados = ConcurrentHashMap.newKeySet();
    private static final Set<String> registrados = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        String autenticacao = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
        String login = args[3];
        String senha = args[4];
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> {
            String corpo;
            try {
                DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
                fabrica.setNamespaceAware(true);
                Element envelope = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(troca.getRequestBody().readAllBytes())).getDocumentElement();
                boolean autenticado = autenticacao.equals(troca.getRequestHeaders().getFirst("Authorization"));
                if (envelope.getElementsByTagNameNS("*", "USUARIOVARCHAR2IN").getLength() > 0) {
                    boolean valido = autenticado && texto(envelope, "USUARIOVARCHAR2IN").equals(login) && texto(envelope, "SENHAVARCHAR2IN").equals(senha);
                    String hash = valido ? UUID.randomUUID().toString().replace("-", "") : "";
                    if (valido) {
                        hashes.add(hash);
                    }
                    System.out.println("LOGIN " + texto(envelope, "USUARIOVARCHAR2IN") + ": " + valido);
                    corpo = "<LOGINOutput xmlns=\"" + NS + "\"><HASH>" + hash + "</HASH><LOGINVALIDO>" + valido + "</LOGINVALIDO></LOGINOutput>";
                } else {
                    String retorno = autenticado && hashes.contains(texto(envelope, "HASHVARCHAR2IN")) ? resultados(envelope)
                        : "<ns1:Mensagem>Hash de sessão inválido ou autenticação recusada</ns1:Mensagem>";
                    System.out.println("RESULTADOSEXAMES: " + retorno);
                    corpo = "<RESULTADOSEXAMESOutput xmlns=\"" + NS + "\"><RESULTADOSEXAMES><ns1:Retornos xmlns:ns1=\"" + NS + "\">" + retorno
                        + "</ns1:Retornos></RESULTADOSEXAMES></RESULTADOSEXAMESOutput>";
                }
            } catch (Exception e) {
                corpo = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escapar("Pedido não reconhecido: " + e.getMessage())
                    + "</faultstring></soapenv:Fault>";
            }
            byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + corpo + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            troca.sendResponseHeaders(200, bytes.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(bytes);
            }
        });
        servidor.start();
        System.out.println("Operadora UPY (LAUDOS) em http://127.0.0.1:" + porta + "/");
    }

    /** Um retorno por exame das guias recebidas. */
    private static String resultados(Element envelope) {
        StringBuilder retorno = new StringBuilder();
        NodeList guias = envelope.getElementsByTagNameNS("*", "Guia");
        for (int i = 0; i < guias.getLength(); i++) {
            Element guia = (Element) guias.item(i);
            NodeList exames = guia.getElementsByTagNameNS("*", "Exame");
            for (int j = 0; j < exames.getLength(); j++) {
                Element exame = (Element) exames.item(j);
                String acao = texto(exame, "Acao");
                String chave = texto(guia, "Numero") + "/" + texto(exame, "Codigo");
                retorno.append("<ns1:Retorno><ns1:Acao>").append(acao).append("</ns1:Acao><ns1:Guia>").append(escapar(chave)).append("</ns1:Guia>");
                String codigo = null;
                String mensagem;
                if (acao.startsWith("Solicitacao")) {
                    if (!texto(guia, "CnpjLaboratorio").matches("\\d{14}")) {
                        codigo = "20012";
                        mensagem = "CNPJ do laboratório inválido: " + texto(guia, "CnpjLaboratorio");
                    } else if (!texto(guia, "CarteiraBeneficiario").matches("\\d{13}|\\d{17}")) {
                        codigo = "20013";
                        mensagem = "Carteira do beneficiário inválida: " + texto(guia, "CarteiraBeneficiario");
                    } else if (texto(exame, "Codigo").isEmpty()) {
                        codigo = "20022";
                        mensagem = "Código do exame não informado";
                    } else {
                        solicitados.add(chave);
                        mensagem = "OK";
                    }
                } else if (!solicitados.contains(chave)) {
                    codigo = "30022";
                    mensagem = "Registro do exame " + chave + " não solicitado";
                } else if (registrados.contains(chave) && acao.equals("RegistroResultado")) {
                    codigo = "30024";
                    mensagem = "Resultado já registrado</ns1:MensagemRetorno><ns1:MensagemRetorno>Exame " + escapar(chave) + " registrado anteriormente";
                } else if (!temResultado(exame)) {
                    codigo = "30023";
                    mensagem = "Exame " + chave + " sem resultado com valor e laudo em PDF";
                } else {
                    registrados.add(chave);
                    mensagem = "OK";
                }
                if (codigo != null) {
                    retorno.append("<ns1:CodigoRetorno>").append(codigo).append("</ns1:CodigoRetorno>");
                }
                retorno.append("<ns1:MensagemRetorno>").append(mensagem.contains("</ns1:") ? mensagem : escapar(mensagem)).append("</ns1:MensagemRetorno></ns1:Retorno>");
            }
        }
        return retorno.toString();
    }

    private static boolean temResultado(Element exame) {
        NodeList valores = exame.getElementsByTagNameNS("*", "Valor");
        boolean valor = false;
        for (int i = 0; i < valores.getLength(); i++) {
            valor |= !valores.item(i).getTextContent().trim().isEmpty();
        }
        byte[] laudo = Base64.getMimeDecoder().decode(texto(exame, "Laudo"));
        return valor && laudo.length > 4 && new String(laudo, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF");
    }

    private static String texto(Element pai, String nome) {
        NodeList nos = pai.getElementsByTagNameNS("*", nome);
        return nos.getLength() == 0 ? "" : nos.item(0).getTextContent().trim();
    }

    private static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
