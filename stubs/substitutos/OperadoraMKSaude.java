// Stand-in: serviço REST da operadora MK Saúde que recebe os resultados do laboratório (integração com operadoras,
// protocolo MK Saúde: o endereço webService da configuração do convênio). Serve nesta máquina, por HTTP, o POST do
// JSON (message/header/body/registros) com autenticação Basic, e responde do que recebe: cada registro com cartão do
// beneficiário, guia e exames é aceito (status true, com a contagem dos exames); sem um deles é recusado com o motivo.
// Uso: java ... substitutos.OperadoraMKSaude [PORTA]   (porta 8098 se omitida); webService http://127.0.0.1:PORTA/resultados
package substitutos;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperadoraMKSaude {

    public static void main(String[] args) throws Exception {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8098;
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> {
            JSONObject resposta = new JSONObject();
            JSONArray retorno = new JSONArray();
            String autorizacao = troca.getRequestHeaders().getFirst("Authorization");
            try {
                if (autorizacao == null || !autorizacao.startsWith("Basic ")) {
                    resposta.put("motivo", "Autenticação não informada");
                    retorno.put(new JSONObject().put("status", false));
                } else {
                    String usuario = new String(Base64.getDecoder().decode(autorizacao.substring(6)), StandardCharsets.UTF_8).split(":")[0];
                    JSONObject pedido = new JSONObject(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    JSONObject mensagem = pedido.getJSONObject("message");
                    JSONArray registros = mensagem.getJSONObject("body").getJSONArray("registros");
                    StringBuilder motivo = new StringBuilder();
                    for (int i = 0; i < registros.length(); i++) {
                        JSONObject registro = registros.getJSONObject(i);
                        String cartao = registro.optString("nrCartaoBeneficiario");
                        String guia = registro.optString("nrAutorizacaoOperadora");
                        JSONArray exames = registro.optJSONArray("exames");
                        int qtde = exames == null ? 0 : exames.length();
                        boolean aceito = !cartao.isEmpty() && !guia.isEmpty() && qtde > 0;
                        retorno.put(new JSONObject().put("status", aceito).put("nrCartaoBeneficiario", cartao).put("nrAutorizacaoOperadora", guia)
                            .put("exames", qtde).put("anexo", registro.isNull("anexo") ? "sem anexo" : "com anexo"));
                        motivo.append(aceito ? "Resultado recebido: " + qtde + " exame(s) da guia " + guia + " do cartão " + cartao
                            : "Registro recusado: " + (cartao.isEmpty() ? "cartão do beneficiário não informado" : guia.isEmpty() ? "guia não informada" : "sem exames"));
                    }
                    resposta.put("motivo", motivo.toString());
                    System.out.println("POST de " + usuario + " (prestador " + mensagem.getJSONObject("header").optString("prestadorOrigem") + "): " + motivo);
                }
            } catch (Exception e) {
                resposta.put("motivo", "JSON não reconhecido: " + e.getMessage());
                retorno.put(new JSONObject().put("status", false));
            }
            resposta.put("retorno_operacao", retorno);
            byte[] bytes = resposta.toString().getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            troca.sendResponseHeaders(200, bytes.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(bytes);
            }
        });
        servidor.start();
        System.out.println("Operadora MK Saúde em http://127.0.0.1:" + porta + "/");
    }
}
