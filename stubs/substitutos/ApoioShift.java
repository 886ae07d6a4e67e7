// Stand-in: o serviço SOAP WSApoio do laboratório de apoio Shift (ComunicacaoShift, SOAPAction
// http://www.shift.com.br/shift.bs.WSApoio.ExportaResultados), nesta máquina, para tentar a importação de resultados do
// Lab. Apoio. Confere o IdLaboratorio e a Senha do pedido e devolve os resultados liberados do pedido consultado
// (CodigoPedido: a ordem de serviço do laboratório, filial e requisição com os dígitos do tubo), um exame para cada
// EXAME|MATERIAL=VALOR da linha de comando, com a versão de máscara 1, o campo de apelido EXAME e a liberação de agora;
// consulta sem CodigoPedido (por período): nenhum resultado. Escreve cada consulta que atende.
// Uso: java ... substitutos.ApoioShift PORTA ID_LABORATORIO SENHA EXAME|MATERIAL=VALOR...   (ex.: 8097 12 segredo 'GLI|1=98')
package substitutos;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApoioShift {

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        String idLaboratorio = args[1];
        String senha = args[2];
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> {
            String pedido = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String acao = troca.getRequestHeaders().getFirst("SOAPAction");
            StringBuilder retorno = new StringBuilder();
            String erro = "";
            if (acao == null || !acao.endsWith("ExportaResultados")) {
                erro = "Ação não atendida: " + acao;
            } else if (!idLaboratorio.equals(valor(pedido, "IdLaboratorio")) || !senha.equals(valor(pedido, "Senha"))) {
                erro = "Laboratório ou senha inválidos";
            } else if (!valor(pedido, "CodigoPedido").isEmpty()) {
                String ordem = valor(pedido, "CodigoPedido");
                Date agora = new Date();
                retorno.append("<resultadoLab><ordemServico>").append(ordem).append("</ordemServico><ordemServicoApoio>9")
                    .append(ordem).append("</ordemServicoApoio>");
                for (int i = 3; i < args.length; i++) {
                    String exame = args[i].split("=")[0];
                    retorno.append("<exame><codigoApoio>").append(exame.split("\\|")[0]).append("</codigoApoio><codigoLISOrigem>").append(exame)
                        .append("</codigoLISOrigem><versaoMascara>1</versaoMascara><liberacao><data>").append(new SimpleDateFormat("yyyy-MM-dd").format(agora))
                        .append("</data><hora>").append(new SimpleDateFormat("HH:mm").format(agora))
                        .append("</hora><nomeResponsavel>RESPONSAVEL DO APOIO</nomeResponsavel></liberacao><resultado><apelido>")
                        .append(exame.split("\\|")[0]).append("</apelido><valor>").append(args[i].split("=")[1]).append("</valor></resultado></exame>");
                }
                retorno.append("</resultadoLab>");
            }
            System.out.println(acao + ": pedido " + valor(pedido, "CodigoPedido") + (erro.isEmpty() ? ", " + (args.length - 3) + " exame(s)" : ", " + erro));
            String corpo = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ExportaResultadosResponse xmlns=\"http://www.shift.com.br/\"><ExportaResultadosResult>" + erro.isEmpty() + "</ExportaResultadosResult>"
                + "<pRetornoCliente>" + retorno.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</pRetornoCliente>"
                + "<pDescricaoErro>" + erro + "</pDescricaoErro></ExportaResultadosResponse></soap:Body></soap:Envelope>";
            byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            troca.sendResponseHeaders(200, bytes.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(bytes);
            }
        });
        servidor.start();
        System.out.println("Serviço WSApoio da Shift em http://127.0.0.1:" + porta + "/");
    }

    private static String valor(String xml, String tag) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + tag + ">([^<]*)</").matcher(xml);
        return m.find() ? m.group(1) : "";
    }
}
