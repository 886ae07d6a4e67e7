// Stand-in: serviço REST do hospital Sinconecta (integração com hospitais, protocolo Sinconecta: webServiceCadastro e
// webServiceSADT da configuração, com login e senha). Serve nesta máquina, por HTTP com autenticação Basic, as duas
// chamadas do cliente e responde do que recebe: a consulta (GET com p_data_inicial/p_data_final) devolve, em
// {"items":[...]}, as prescrições do arquivo JSON dado cuja dt_prescricao (dd/MM/yyyy) cai no período pedido; o laudo
// (POST com NR_PRESCRICAO, NR_EXAME, DATA_LIBERACAO e LAUDO em base64) é aceito com SUCESSO quando a prescrição tem o
// exame e o laudo veio, e recusado com ERRO e o motivo quando não; login ou senha diferentes dos dados recebem 401.
// Uso: java ... substitutos.HospitalSinconecta PORTA LOGIN SENHA PRESCRICOES.json
//      webServiceCadastro http://127.0.0.1:PORTA/prescricoes, webServiceSADT http://127.0.0.1:PORTA/laudos
package substitutos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalSinconecta {

    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        String autorizacao = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
        JSONArray prescricoes = new JSONArray(new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8));
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/prescricoes", troca -> {
            if (!autorizacao.equals(troca.getRequestHeaders().getFirst("Authorization"))) {
                responder(troca, 401, "{\"erro\":\"login ou senha inválidos\"}");
                return;
            }
            Map<String, String> parametros = parametros(troca.getRequestURI().getRawQuery());
            LocalDate inicio = LocalDate.parse(parametros.get("p_data_inicial"), DATA);
            LocalDate fim = LocalDate.parse(parametros.get("p_data_final"), DATA);
            JSONArray itens = new JSONArray();
            for (int i = 0; i < prescricoes.length(); i++) {
                LocalDate data = LocalDate.parse(prescricoes.getJSONObject(i).getString("dt_prescricao").substring(0, 10), DATA);
                if (!data.isBefore(inicio) && !data.isAfter(fim)) {
                    itens.put(prescricoes.getJSONObject(i));
                }
            }
            System.out.println("consulta de " + inicio + " a " + fim + ": " + itens.length() + " prescrição(ões)");
            responder(troca, 200, new JSONObject().put("items", itens).toString());
        });
        servidor.createContext("/laudos", troca -> {
            if (!autorizacao.equals(troca.getRequestHeaders().getFirst("Authorization"))) {
                responder(troca, 401, "{\"erro\":\"login ou senha inválidos\"}");
                return;
            }
            JSONObject laudo = new JSONObject(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String prescricao = laudo.optString("NR_PRESCRICAO");
            String exame = laudo.optString("NR_EXAME");
            int bytes = laudo.optString("LAUDO").isEmpty() ? 0 : Base64.getDecoder().decode(laudo.getString("LAUDO")).length;
            String motivo = null;
            for (int i = 0; i < prescricoes.length() && motivo == null; i++) {
                JSONObject p = prescricoes.getJSONObject(i);
                if (String.valueOf(p.opt("nr_prescricao")).equals(prescricao)) {
                    JSONArray exames = p.getJSONArray("exames");
                    for (int e = 0; e < exames.length() && motivo == null; e++) {
                        if (String.valueOf(exames.getJSONObject(e).opt("nr_exame")).equals(exame)) {
                            motivo = bytes == 0 ? "ERRO: laudo vazio" : "SUCESSO: laudo do exame " + exame + " da prescrição " + prescricao
                                + " liberado em " + laudo.optString("DATA_LIBERACAO") + " (" + bytes + " bytes)";
                        }
                    }
                    if (motivo == null) {
                        motivo = "ERRO: a prescrição " + prescricao + " não tem o exame " + exame;
                    }
                }
            }
            if (motivo == null) {
                motivo = "ERRO: prescrição " + prescricao + " não encontrada";
            }
            System.out.println(motivo);
            responder(troca, 200, new JSONObject().put("retorno", motivo).toString());
        });
        servidor.start();
        System.out.println("Hospital Sinconecta em http://127.0.0.1:" + porta + "/ (" + prescricoes.length() + " prescrições)");
    }

    private static Map<String, String> parametros(String consulta) {
        Map<String, String> parametros = new HashMap<String, String>();
        for (String par : consulta == null ? new String[0] : consulta.split("&")) {
            String[] chaveValor = par.split("=", 2);
            parametros.put(chaveValor[0], chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], StandardCharsets.UTF_8) : "");
        }
        return parametros;
    }

    private static void responder(HttpExchange troca, int status, String corpo) throws java.io.IOException {
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(status, bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }
}
