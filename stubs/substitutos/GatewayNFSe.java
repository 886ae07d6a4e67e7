// Stand-in: gateway de emissão de NFS-e (eNotas) que a nota fiscal de saída usa (configuração eNotas da filial, endereço
// da API). Serve nesta máquina, por HTTP, as rotas emissao (POST, a nota em JSON), consulta e cancelamento (por
// idExterno) e os links do PDF e do XML da nota. Responde do que recebe: a nota autorizada leva o número, o valor, o
// tomador e o RPS enviados; sem tomador ou com valor não positivo a nota é negada; só o cancelamento pedido cancela.
// Uso: java ... substitutos.GatewayNFSe [PORTA]   (porta 8121 se omitida); a configuração eNotas da filial aponta
// enderecoAPI para http://127.0.0.1:PORTA/
package substitutos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every request goes through the synchronized atender, so the notas map and the ultimoNumero
 * counter change one request at a time, and any exception there becomes a 500 JSON carrying the
 * exception message. The PDF and XML links are served without the Authorization check, while every
 * other route only needs a header starting with "Basic ". Emission decides the final status at
 * once and stores the note under an idExterno made of empresaId, serieRps, numeroRps and the count
 * of stored notes plus one. For example, empresaId 7, serie 1 and RPS 15 with two notes already
 * stored give "7-1-15-3". The reply still says SolicitandoAutorizacao, so the outcome is only seen
 * through consulta. Denied notes are stored and counted in that sequence, but only authorized ones
 * advance the number and get links.
 */
public class GatewayNFSe {

    private static final Map<String, JSONObject> notas = new HashMap<String, JSONObject>();
    private static int ultimoNumero = 0;
    private static int porta;

    public static void main(String[] args) throws Exception {
        porta = args.length > 0 ? Integer.parseInt(args[0]) : 8121;
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> {
            try {
                atender(troca);
            } catch (Exception e) {
                e.printStackTrace();
                responder(troca, 500, new JSONObject().put("message", String.valueOf(e.getMessage())).toString(), "application/json");
            }
        });
        servidor.start();
        System.out.println("Gateway de NFS-e em http://127.0.0.1:" + porta + "/");
    }

    private static synchronized void atender(HttpExchange troca) throws IOException {
        String rota = troca.getRequestURI().getPath();
        Map<String, String> parametros = parametros(troca.getRequestURI().getRawQuery());
        String autorizacao = troca.getRequestHeaders().getFirst("Authorization");
        System.out.println(troca.getRequestMethod() + " " + troca.getRequestURI());
        if (rota.startsWith("/pdf/") || rota.startsWith("/xml/")) {
            JSONObject nota = notas.get(rota.substring(5));
            if (nota == null) {
                responder(troca, 404, "", "text/plain");
            } else if (rota.startsWith("/pdf/")) {
                responder(troca, 200, pdf(nota), "application/pdf");
            } else {
                responder(troca, 200, xml(nota), "application/xml");
            }
            return;
        }
        if (autorizacao == null || !autorizacao.startsWith("Basic ")) {
            responder(troca, 401, new JSONObject().put("message", "Autenticação não informada").toString(), "application/json");
            return;
        }
        if (rota.endsWith("/emissao")) {
            JSONObject pedido = new JSONObject(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            System.out.println("   " + pedido);
            JSONObject cliente = pedido.optJSONObject("cliente");
            double valor = pedido.optDouble("valorTotal", 0);
            String idExterno = pedido.optString("empresaId") + "-" + pedido.opt("serieRps") + "-" + pedido.opt("numeroRps") + "-" + (notas.size() + 1);
            JSONObject nota = new JSONObject();
            nota.put("id", String.valueOf(notas.size() + 1));
            nota.put("idExterno", idExterno);
            nota.put("ambienteEmissao", pedido.optString("ambienteEmissao"));
            nota.put("serieRps", pedido.opt("serieRps") == null ? JSONObject.NULL : String.valueOf(pedido.opt("serieRps")));
            nota.put("numeroRps", pedido.isNull("numeroRps") ? 0 : pedido.optLong("numeroRps"));
            nota.put("valorTotal", valor);
            nota.put("tomador", cliente == null ? "" : cliente.optString("nome"));
            nota.put("cpfCnpjTomador", cliente == null ? "" : cliente.optString("cpfCnpj"));
            nota.put("enviadaPorEmail", false);
            if (cliente == null || valor <= 0) {
                nota.put("status", "Negada");
                nota.put("motivoStatus", cliente == null ? "Tomador não informado" : "Valor total da nota deve ser maior que zero");
            } else {
                ultimoNumero++;
                nota.put("status", "Autorizada");
                nota.put("motivoStatus", "");
                nota.put("numero", String.valueOf(ultimoNumero));
                nota.put("codigoVerificacao", Integer.toHexString((idExterno + valor).hashCode()).toUpperCase());
                nota.put("dataAutorizacao", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
                nota.put("linkDownloadPDF", "http://127.0.0.1:" + porta + "/pdf/" + idExterno);
                nota.put("linkDownloadXML", "http://127.0.0.1:" + porta + "/xml/" + idExterno);
            }
            notas.put(idExterno, nota);
            JSONObject dados = new JSONObject().put("idExterno", idExterno).put("status", "SolicitandoAutorizacao");
            responder(troca, 200, new JSONObject().put("message", "Nota fiscal recebida").put("data", dados).toString(), "application/json");
        } else if (rota.endsWith("/consulta")) {
            JSONObject nota = notas.get(parametros.get("idExterno"));
            if (nota == null) {
                responder(troca, 404, new JSONObject().put("message", "Nota fiscal não encontrada: " + parametros.get("idExterno")).toString(), "application/json");
            } else {
                responder(troca, 200, new JSONObject().put("message", "Consulta realizada").put("data", nota).toString(), "application/json");
            }
        } else if (rota.endsWith("/cancelamento")) {
            JSONObject nota = notas.get(parametros.get("idExterno"));
            if (nota == null) {
                responder(troca, 404, new JSONObject().put("message", "Nota fiscal não encontrada: " + parametros.get("idExterno")).toString(), "application/json");
            } else if (!"Autorizada".equals(nota.getString("status"))) {
                // o cancelamento responde em texto: o cliente procura a frase na resposta como veio
                responder(troca, 400, "A nota fiscal " + nota.getString("idExterno") + " se encontra com o status = \"" + nota.getString("status") + "\"", "text/plain");
            } else {
                nota.put("status", "Cancelada");
                responder(troca, 200, "Cancelamento solicitado com sucesso: " + nota.getString("idExterno"), "text/plain");
            }
        } else {
            responder(troca, 404, new JSONObject().put("message", "Rota desconhecida: " + rota).toString(), "application/json");
        }
    }

    /** O XML da nota com os dados que o gateway recebeu e os que deu na autorização. */
    private static String xml(JSONObject nota) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nfse><numero>" + nota.optString("numero") + "</numero><codigoVerificacao>"
            + nota.optString("codigoVerificacao") + "</codigoVerificacao><rps serie=\"" + nota.opt("serieRps") + "\">" + nota.opt("numeroRps")
            + "</rps><tomador cpfCnpj=\"" + nota.optString("cpfCnpjTomador") + "\">" + nota.optString("tomador") + "</tomador><valorTotal>"
            + nota.optDouble("valorTotal") + "</valorTotal><status>" + nota.optString("status") + "</status></nfse>";
    }

    /** Um PDF de uma página com os dados da nota. */
    private static String pdf(JSONObject nota) {
        String texto = ("NFS-e " + nota.optString("numero") + " - " + nota.optString("tomador") + " - R$ " + nota.optDouble("valorTotal")
            + " - " + nota.optString("status")).replaceAll("[()\\\\]", " ");
        String conteudo = "BT /F1 12 Tf 50 750 Td (" + texto + ") Tj ET";
        return "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>endobj\n"
            + "4 0 obj<</Length " + conteudo.length() + ">>stream\n" + conteudo + "\nendstream endobj\n"
            + "5 0 obj<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
    }

    private static Map<String, String> parametros(String consulta) throws IOException {
        Map<String, String> mapa = new HashMap<String, String>();
        if (consulta != null) {
            for (String par : consulta.split("&")) {
                String[] kv = par.split("=", 2);
                mapa.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return mapa;
    }

    private static void responder(HttpExchange troca, int codigo, String corpo, String tipo) throws IOException {
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().add("Content-Type", tipo + "; charset=utf-8");
        troca.sendResponseHeaders(codigo, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(bytes);
            }
        }
        troca.close();
    }
}
