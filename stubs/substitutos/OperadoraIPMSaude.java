// Stand-in: serviço SOAP SAUIntegraLaboratorio da IPM Saúde, que recebe os resultados de exames do laboratório
// (integração com operadoras, protocolo IPM Saúde: o enderecoWebService da configuração do convênio). Serve nesta máquina,
// por HTTP, a operação setResultado (document/literal embrulhado) e responde do que recebe: confere a chave de acesso
// (MD5 de "CNES-chave-ddMMyyyy-IPM" com a chave e o CNES da linha de comando), a requisição e o procedimento de cada
// resultado (os pedidos emitidos pela IPM vêm da linha de comando, REQUISICAO:PROCEDIMENTO) e o laudo; aceito, devolve
// o retorno com a gravação, senão os erros com id e descrição.
// Uso: java ... substitutos.OperadoraIPMSaude PORTA CNES CHAVE REQUISICAO:PROCEDIMENTO...   enderecoWebService http://127.0.0.1:PORTA/
package substitutos;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OperadoraIPMSaude {

    private static final String NS = "http://atende.net";

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        String cnes = args[1];
        String chave = args[2];
        List<String> pedidos = Arrays.asList(args).subList(3, args.length);
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> {
            StringBuilder erros = new StringBuilder();
            StringBuilder gravados = new StringBuilder();
            try {
                DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
                fabrica.setNamespaceAware(true);
                Element envelope = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(troca.getRequestBody().readAllBytes())).getDocumentElement();
                String esperada = md5(cnes + "-" + chave + "-" + new SimpleDateFormat("ddMMyyyy").format(new Date()) + "-IPM");
                if (!texto(envelope, "cnesprestador").equals(cnes)) {
                    erro(erros, "5", "CNES " + texto(envelope, "cnesprestador") + " inválido ou inexistente");
                } else if (!texto(envelope, "chave").equals(esperada)) {
                    erro(erros, "3", "Chave de acesso inválida");
                } else {
                    NodeList resultados = envelope.getElementsByTagNameNS("*", "codrequis");
                    for (int i = 0; i < resultados.getLength(); i++) {
                        Element resultado = (Element) resultados.item(i).getParentNode();
                        String pedido = texto(resultado, "codrequis") + ":" + texto(resultado, "idproced");
                        if (!pedidos.contains(pedido)) {
                            erro(erros, "10", "Procedimento " + texto(resultado, "idproced") + " não encontrado na requisição " + texto(resultado, "codrequis"));
                        } else if (texto(resultado, "resultado").isEmpty() && texto(resultado, "imagembase64").isEmpty()) {
                            erro(erros, "25", "Resultado do procedimento " + pedido + " vazio");
                        } else {
                            gravados.append(gravados.length() == 0 ? "" : "; ").append("Resultado ").append(pedido).append(" gravado (")
                                .append(texto(resultado, "resultado").length()).append(" caracteres, liberado em ").append(texto(resultado, "dtliberacao")).append(")");
                        }
                    }
                }
            } catch (Exception e) {
                erro(erros, "1", "Pedido não reconhecido: " + e.getMessage());
            }
            String retorno = "<setResultadoResponse xmlns=\"" + NS + "\"><return>"
                + (erros.length() > 0 ? "<erro>" + erros + "</erro>" : "<retorno>" + escapar(gravados.toString()) + "</retorno>") + "</return></setResultadoResponse>";
            System.out.println(retorno);
            byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + retorno + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            troca.sendResponseHeaders(200, bytes.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(bytes);
            }
        });
        servidor.start();
        System.out.println("IPM Saúde em http://127.0.0.1:" + porta + "/ (" + pedidos.size() + " procedimentos pedidos)");
    }

    private static void erro(StringBuilder erros, String id, String descricao) {
        erros.append("<RetornoErro><descricao>").append(escapar(descricao)).append("</descricao><id>").append(id).append("</id></RetornoErro>");
    }

    private static String md5(String texto) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8))));
    }

    private static String texto(Element pai, String nome) {
        NodeList nos = pai.getElementsByTagNameNS("*", nome);
        return nos.getLength() == 0 ? "" : nos.item(0).getTextContent().trim();
    }

    private static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
