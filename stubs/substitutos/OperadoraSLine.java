// Stand-in: serviço SOAP enviodocumentosline da S-Line, que recebe os laudos do laboratório para a operadora
// (integração com operadoras, protocolo SLine: o endereço da configuração do convênio). Serve nesta máquina, por HTTP,
// as duas operações que o cliente Axis chama (document/literal embrulhado) e responde do que recebe:
// validardados confere chave, senha e o XML do documento (carteira, guias com exames, código do documento) e devolve
// <SUCESSO> com IDENTIFICACAO e CODIGOACESSO tirados do documento, ou <ERRO> com o motivo; enviardocumento confere o
// código de acesso com a identificação e aceita o laudo se for um PDF, dizendo quantos bytes recebeu.
// Uso: java ... substitutos.OperadoraSLine [PORTA]   (porta 8099 se omitida); endereco http://127.0.0.1:PORTA/sline
package substitutos;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OperadoraSLine {

    private static final String NS = "http://www.resultados.com.br/enviodocumentosline";

    public static void main(String[] args) throws Exception {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> {
            String operacao = "";
            String resultado;
            try {
                DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
                fabrica.setNamespaceAware(true);
                Document envelope = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(troca.getRequestBody().readAllBytes()));
                Element corpo = (Element) envelope.getElementsByTagNameNS("*", "Body").item(0);
                Element pedido = primeiroFilho(corpo);
                operacao = pedido.getLocalName();
                if (operacao.equals("validardados")) {
                    resultado = validarDados(texto(pedido, "chave"), texto(pedido, "senha"), texto(pedido, "xml"));
                } else if (operacao.equals("enviardocumento")) {
                    resultado = enviarDocumento(texto(pedido, "identificacao"), texto(pedido, "codigoAcesso"), texto(pedido, "xml"),
                        texto(pedido, "documento"));
                } else {
                    resultado = "<ERRO>Operação desconhecida: " + operacao + "</ERRO>";
                }
            } catch (Exception e) {
                resultado = "<ERRO>Pedido não reconhecido: " + e.getMessage() + "</ERRO>";
            }
            System.out.println(operacao + ": " + resultado);
            String resposta = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + operacao + "Response xmlns=\"" + NS + "\"><" + operacao + "Result>" + escapar(resultado) + "</" + operacao + "Result></"
                + operacao + "Response></soap:Body></soap:Envelope>";
            byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            troca.sendResponseHeaders(200, bytes.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(bytes);
            }
        });
        servidor.start();
        System.out.println("Operadora S-Line em http://127.0.0.1:" + porta + "/");
    }

    private static String validarDados(String chave, String senha, String xml) throws Exception {
        if (chave.isEmpty() || senha.isEmpty()) {
            return "<ERRO>Chave ou senha do laboratório não informada</ERRO>";
        }
        Element documento = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        String codigo = texto(documento, "COD_DOC");
        String carteira = texto(documento, "OPER_CARTEIRA");
        NodeList guias = documento.getElementsByTagName("OPER_GUIA");
        int exames = documento.getElementsByTagName("OPER_EXAME").getLength();
        if (carteira.isEmpty()) {
            return "<ERRO>Carteira do beneficiário não informada</ERRO>";
        }
        if (guias.getLength() == 0 || exames == 0) {
            return "<ERRO>Documento " + codigo + " sem guia com exame liberado</ERRO>";
        }
        String identificacao = codigo + "-" + carteira;
        return "<SUCESSO><IDENTIFICACAO>" + identificacao + "</IDENTIFICACAO><CODIGOACESSO>" + codigoAcesso(identificacao)
            + "</CODIGOACESSO><GUIAS>" + guias.getLength() + "</GUIAS><EXAMES>" + exames + "</EXAMES></SUCESSO>";
    }

    private static String enviarDocumento(String identificacao, String codigoAcesso, String xml, String documento) {
        if (!codigoAcesso(identificacao).equals(codigoAcesso)) {
            return "<ERRO>Código de acesso não confere com a identificação " + identificacao + "</ERRO>";
        }
        byte[] pdf = Base64.getMimeDecoder().decode(documento);
        if (pdf.length < 4 || !new String(pdf, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF")) {
            return "<ERRO>Documento " + identificacao + " não é um PDF (" + pdf.length + " bytes)</ERRO>";
        }
        return "<SUCESSO>Documento " + identificacao + " recebido: PDF de " + pdf.length + " bytes</SUCESSO>";
    }

    /** Código de acesso dado à identificação do documento (o mesmo na validação e no envio). */
    private static String codigoAcesso(String identificacao) {
        return Integer.toHexString(identificacao.hashCode()).toUpperCase();
    }

    private static Element primeiroFilho(Element pai) {
        for (org.w3c.dom.Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("corpo SOAP vazio");
    }

    private static String texto(Element pai, String nome) {
        NodeList nos = pai.getElementsByTagNameNS("*", nome);
        if (nos.getLength() == 0) {
            nos = pai.getElementsByTagName(nome);
        }
        return nos.getLength() == 0 ? "" : nos.item(0).getTextContent().trim();
    }

    private static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
