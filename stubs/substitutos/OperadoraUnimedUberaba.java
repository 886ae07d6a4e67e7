// Stand-in: serviço REST da Unimed Uberaba que recebe os laudos do laboratório (integração com operadoras, protocolo
// Unimed Uberaba: o enderecoWebService da configuração do convênio, seguido do token). Serve nesta máquina, por HTTP, o
// POST de cada exame (JSON com data, guiaImpresso, itens com o codigoTuss e o PDF em arquivoBase64) e responde do que
// recebe: confere o token do endereço, a guia (as guias emitidas pela operadora vêm da linha de comando; outra dá 412),
// o código TUSS (8 dígitos, senão 500) e o PDF (senão 400); aceito, devolve o identificador do laudo recebido.
// Uso: java ... substitutos.OperadoraUnimedUberaba PORTA TOKEN GUIA...   enderecoWebService http://127.0.0.1:PORTA/laudos/
package substitutos;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class OperadoraUnimedUberaba {

    private static final AtomicInteger laudos = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        String token = args[1];
        List<String> guias = Arrays.asList(args).subList(2, args.length);
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> {
            int codigo;
            String resposta;
            try {
                JsonNode pedido = new ObjectMapper().readTree(troca.getRequestBody().readAllBytes());
                String guia = pedido.path("guiaImpresso").asText();
                String tuss = pedido.path("itens").path(0).path("codigoTuss").asText().replaceAll("\\D", "");
                byte[] pdf = Base64.getMimeDecoder().decode(pedido.path("arquivoBase64").asText());
                if (!troca.getRequestURI().getPath().endsWith("/" + token)) {
                    codigo = 401;
                    resposta = "Token inválido";
                } else if (!guias.contains(guia)) {
                    codigo = 412;
                    resposta = "Guia " + guia + " não localizada";
                } else if (tuss.length() != 8) {
                    codigo = 500;
                    resposta = "Código TUSS inválido: " + pedido.path("itens").path(0).path("codigoTuss").asText();
                } else if (pdf.length < 4 || !new String(pdf, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF")) {
                    codigo = 400;
                    resposta = "Laudo da guia " + guia + " não é um PDF";
                } else {
                    codigo = 200;
                    resposta = "LAUDO-" + guia + "-" + tuss + "-" + laudos.incrementAndGet();
                }
            } catch (Exception e) {
                codigo = 400;
                resposta = "Pedido não reconhecido: " + e.getMessage();
            }
            System.out.println(codigo + " " + resposta);
            byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            troca.sendResponseHeaders(codigo, bytes.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(bytes);
            }
        });
        servidor.start();
        System.out.println("Operadora Unimed Uberaba em http://127.0.0.1:" + porta + "/ (" + guias.size() + " guias)");
    }
}
