// Stand-in: serviço SOAP TISS (4.01.00) da Unimed Baixa Mogiana para a verificação de elegibilidade do beneficiário
// (VerificaElegibilidadeUnimedBaixaMogiana: o caminhoWebService da configuração de elegibilidade do convênio). Serve
// nesta máquina, por HTTP, o pedidoElegibilidadeWS e responde do que recebe: confere o login, a senha do prestador
// (MD5 da senha com a data e a hora da transação enviadas) e o hash da mensagem (MD5 dos valores na ordem em que vêm);
// a carteira é elegível quando é de um dos beneficiários dados na linha de comando, senão vem a negativa com o motivo.
// Uso: java ... substitutos.OperadoraTissBaixaMogiana PORTA LOGIN SENHA CARTEIRA...   caminho http://127.0.0.1:PORTA/
package substitutos;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OperadoraTissBaixaMogiana {

    private static final String ANS = "http://www.ans.gov.br/padroes/tiss/schemas";
    private static final String REGISTRO_ANS = "300012";
    private static final AtomicInteger sequencial = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        String login = args[1];
        String senha = args[2];
        List<String> carteiras = Arrays.asList(args).subList(3, args.length);
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> {
            String resposta;
            try {
                DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
                fabrica.setNamespaceAware(true);
                Element envelope = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(troca.getRequestBody().readAllBytes())).getDocumentElement();
                Element pedido = primeiroFilho((Element) envelope.getElementsByTagNameNS("*", "Body").item(0));
                if (!pedido.getLocalName().equals("pedidoElegibilidadeWS")) {
                    resposta = falha("Operação não atendida: " + pedido.getLocalName());
                } else {
                    resposta = elegibilidade(pedido, login, senha, carteiras);
                }
            } catch (Exception e) {
                resposta = falha("Pedido não reconhecido: " + e.getMessage());
            }
            System.out.println(resposta);
            byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:ans=\"" + ANS + "\"><soapenv:Body>" + resposta + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            troca.sendResponseHeaders(200, bytes.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(bytes);
            }
        });
        servidor.start();
        System.out.println("Operadora TISS Unimed Baixa Mogiana em http://127.0.0.1:" + porta + "/ (" + carteiras.size() + " beneficiários)");
    }

    private static String elegibilidade(Element pedido, String login, String senha, List<String> carteiras) throws Exception {
        String data = texto(pedido, "dataRegistroTransacao");
        String hora = texto(pedido, "horaRegistroTransacao");
        String prestador = texto(pedido, "codigoPrestadorNaOperadora");
        String carteira = texto(pedido, "numeroCarteira");
        String nome = texto(pedido, "nomeBeneficiario");
        if (!texto(pedido, "registroANS").equals(REGISTRO_ANS)) {
            return falha("Registro ANS " + texto(pedido, "registroANS") + " não é desta operadora");
        }
        // a senha vai cifrada com a data (dd/MM/yyyy ou yyyy-MM-dd, sem separadores) e a hora da transação
        String[] d = data.split("-");
        String dataSenha = d.length == 3 ? d[2] + d[1] + d[0] : data.replace("/", "");
        if (!texto(pedido, "loginPrestador").equals(login) || !texto(pedido, "senhaPrestador").equals(md5(senha + dataSenha + hora.replace(":", "")))) {
            return falha("Login ou senha do prestador " + prestador + " inválidos");
        }
        StringBuilder valores = new StringBuilder();
        valores(pedido, valores);
        if (!texto(pedido, "hash").equals(md5(valores.toString().trim()))) {
            return falha("Hash da mensagem não confere");
        }
        StringBuilder recibo = new StringBuilder("<ans:reciboElegibilidade><ans:registroANS>" + REGISTRO_ANS + "</ans:registroANS><ans:numeroCarteira>")
            .append(carteira).append("</ans:numeroCarteira><ans:nomeBeneficiario>").append(escapar(nome)).append("</ans:nomeBeneficiario>");
        if (carteiras.contains(carteira)) {
            recibo.append("<ans:respostaSolicitacao>S</ans:respostaSolicitacao>");
        } else {
            recibo.append("<ans:respostaSolicitacao>N</ans:respostaSolicitacao><ans:motivosNegativa><ans:motivoNegativa><ans:codigoGlosa>1001</ans:codigoGlosa>")
                .append("<ans:descricaoGlosa>NUMERO DA CARTEIRA ").append(carteira).append(" INVALIDO</ans:descricaoGlosa></ans:motivoNegativa></ans:motivosNegativa>");
        }
        return "<ans:respostaElegibilidadeWS>" + cabecalho(prestador) + "<ans:respostaElegibilidade>" + recibo + "</ans:reciboElegibilidade>"
            + "</ans:respostaElegibilidade></ans:respostaElegibilidadeWS>";
    }

    private static String cabecalho(String prestador) {
        LocalDateTime agora = LocalDateTime.now();
        return "<ans:cabecalho><ans:identificacaoTransacao><ans:tipoTransacao>RESPOSTA_ELEGIBILIDADE</ans:tipoTransacao><ans:sequencialTransacao>"
            + sequencial.incrementAndGet() + "</ans:sequencialTransacao><ans:dataRegistroTransacao>" + agora.format(DateTimeFormatter.ISO_LOCAL_DATE)
            + "</ans:dataRegistroTransacao><ans:horaRegistroTransacao>" + agora.format(DateTimeFormatter.ofPattern("HH:mm:ss"))
            + "</ans:horaRegistroTransacao></ans:identificacaoTransacao><ans:origem><ans:registroANS>" + REGISTRO_ANS + "</ans:registroANS></ans:origem>"
            + "<ans:destino><ans:identificacaoPrestador><ans:codigoPrestadorNaOperadora>" + escapar(prestador)
            + "</ans:codigoPrestadorNaOperadora></ans:identificacaoPrestador></ans:destino><ans:Padrao>4.01.00</ans:Padrao></ans:cabecalho>";
    }

    private static String falha(String mensagem) {
        return "<ans:respostaElegibilidadeWS><ans:respostaElegibilidade><ans:mensagemErro><ans:codigoGlosa>5001</ans:codigoGlosa><ans:descricaoGlosa>"
            + escapar(mensagem) + "</ans:descricaoGlosa></ans:mensagemErro></ans:respostaElegibilidade></ans:respostaElegibilidadeWS>";
    }

    /** Os valores das folhas da mensagem, na ordem, menos o próprio hash. */
    private static void valores(Element pai, StringBuilder buf) {
        boolean folha = true;
        for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                folha = false;
                if (!"hash".equals(n.getLocalName())) {
                    valores((Element) n, buf);
                }
            }
        }
        if (folha) {
            buf.append(pai.getTextContent());
        }
    }

    private static String md5(String texto) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8))));
    }

    private static Element primeiroFilho(Element pai) {
        for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("corpo SOAP vazio");
    }

    private static String texto(Element pai, String nome) {
        NodeList nos = pai.getElementsByTagNameNS("*", nome);
        return nos.getLength() == 0 ? "" : nos.item(0).getTextContent().trim();
    }

    private static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
