// Stand-in: serviço SOAP RegistroResultadoExamePadrao da Unimed PR, que recebe os resultados de exames do laboratório
// (integração com operadoras, protocolo Unimed PR: o enderecoWebService da configuração do convênio). Serve nesta
// máquina, por HTTP, a operação registroResultadoExameOperation (document/literal, o eventosSumarioClinico no corpo)
// e responde do que recebe: confere o usuário e a senha (autenticação Basic) com os da linha de comando, a carteira
// (código da Unimed e do beneficiário) e, de cada exame, o código, os analitos com valor e o laudo em PDF; devolve a
// situação SUCESSO com o número do envio, ou ERRO com o motivo.
// Uso: java ... substitutos.OperadoraUnimedPR PORTA USUARIO SENHA   enderecoWebService http://127.0.0.1:PORTA/
package substitutos;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Answers every request on the local port with a SOAP envelope and HTTP status 200. The handler
 * parses the body with a namespace-aware DOM parser and compares the Authorization header with the
 * Basic value built from the command-line user and password; only after that does conferir check
 * the beneficiary and every exam. A reply starting with "Recebido" becomes SUCESSO with the next
 * eight-digit send number from the shared counter. Anything else, including a parse failure,
 * becomes ERRO with an empty number.
 */
public class OperadoraUnimedPR {

    private static final String NS = "http://unimed.com.br/integracao_res/schemas/servico/envio/resultado_exame/padrao_unimed/RegistroResultadoExamePadrao";
    private static final AtomicInteger envios = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        String credenciais = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> {
            String situacao = "ERRO";
            String mensagem;
            String id = "";
            try {
                DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
                fabrica.setNamespaceAware(true);
                Element envelope = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(troca.getRequestBody().readAllBytes())).getDocumentElement();
                if (!credenciais.equals(troca.getRequestHeaders().getFirst("Authorization"))) {
                    mensagem = "Usuário ou senha do laboratório inválidos";
                } else {
                    mensagem = conferir(envelope);
                    if (mensagem.startsWith("Recebido")) {
                        situacao = "SUCESSO";
                        id = String.format("%08d", envios.incrementAndGet());
                    }
                }
            } catch (Exception e) {
                mensagem = "Pedido não reconhecido: " + e.getMessage();
            }
            System.out.println(situacao + " " + id + ": " + mensagem);
            byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<respostaEventosSumarioClinico xmlns=\"" + NS + "\"><descricaoMensagem>" + escapar(mensagem) + "</descricaoMensagem><descricaoSituacao>"
                + situacao + "</descricaoSituacao><mensagemEnvioID>" + id + "</mensagemEnvioID></respostaEventosSumarioClinico></soapenv:Body></soapenv:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            troca.sendResponseHeaders(200, bytes.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(bytes);
            }
        });
        servidor.start();
        System.out.println("Operadora Unimed PR em http://127.0.0.1:" + porta + "/");
    }

    /** O motivo da recusa, ou "Recebido..." com os exames e analitos aceitos. */
    private static String conferir(Element envelope) {
        Element beneficiario = primeiro(envelope, "beneficiario");
        if (beneficiario == null || texto(beneficiario, "codigoUnimed").isEmpty() || texto(beneficiario, "codigoBeneficiario").isEmpty()) {
            return "Beneficiário sem código da Unimed ou da carteira";
        }
        StringBuilder recebidos = new StringBuilder();
        NodeList nomes = envelope.getElementsByTagNameNS("*", "nomeExame");
        if (nomes.getLength() == 0) {
            return "Nenhum exame no envio";
        }
        for (int i = 0; i < nomes.getLength(); i++) {
            Element exame = (Element) nomes.item(i).getParentNode();
            String codigo = texto((Element) nomes.item(i), "codigoElemento");
            if (codigo.isEmpty()) {
                return "Exame " + texto((Element) nomes.item(i), "descricaoElemento") + " sem código do procedimento";
            }
            NodeList analitos = exame.getElementsByTagNameNS("*", "nomeAnalito");
            NodeList valores = exame.getElementsByTagNameNS("*", "valor");
            if (analitos.getLength() == 0 || valores.getLength() == 0) {
                return "Exame " + codigo + " sem resultado de analito";
            }
            Element laudo = primeiro(exame, "arquivo");
            byte[] pdf = laudo == null ? new byte[0] : Base64.getMimeDecoder().decode(laudo.getTextContent().trim());
            if (pdf.length < 4 || !new String(pdf, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF")) {
                return "Exame " + codigo + " sem laudo em PDF";
            }
            recebidos.append(recebidos.length() == 0 ? "" : "; ").append(codigo).append(" (");
            for (int j = 0; j < analitos.getLength() && j < valores.getLength(); j++) {
                recebidos.append(j == 0 ? "" : ", ").append(analitos.item(j).getTextContent().trim()).append(' ').append(valores.item(j).getTextContent().trim());
            }
            recebidos.append(", laudo de ").append(pdf.length).append(" bytes)");
        }
        return "Recebido da carteira " + texto(beneficiario, "codigoUnimed") + texto(beneficiario, "codigoBeneficiario") + ": " + recebidos;
    }

    private static Element primeiro(Element pai, String nome) {
        NodeList nos = pai.getElementsByTagNameNS("*", nome);
        return nos.getLength() == 0 ? null : (Element) nos.item(0);
    }

    private static String texto(Element pai, String nome) {
        Element e = primeiro(pai, nome);
        return e == null ? "" : e.getTextContent().trim();
    }

    private static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
