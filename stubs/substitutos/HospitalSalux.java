// Stand-in: serviços SOAP ICadastro e ISADT do hospital Salux (integração com hospitais, protocolo SALUX do convênio:
// webServiceCadastro e webServiceSADT da configuração, com login e senha no WsUsuario de cada chamada). Serve nesta
// máquina, por HTTP, as operações que o cliente chama (document/literal, namespace http://www.salux.com.br/services) e
// responde do que recebe: login ou senha diferentes dos dados voltam em Fault; BuscarSolicitacaoExamePeriodo devolve as
// SolicitacaoExame do arquivo cuja Data (yyyy-MM-dd, só do substituto) cai no período pedido, BuscarSolicitacaoExame a
// do ID pedido, BuscarDadosPaciente e BuscarDadosProfissional o Paciente e o Profissional do ID pedido; os exames (ID da
// solicitação e a Sequencia em dois dígitos) recebem RegistrarColetaInicio/Fim e RegistrarReColeta, e um desconhecido
// volta em Fault; RegistrarLaudo devolve o número do laudo guardado quando o exame é do arquivo e o laudo tem conteúdo,
// ou -1; AtualizarExameSituacao responde 1 quando o exame e o procedimento são do arquivo, ou -1.
// Uso: java ... substitutos.HospitalSalux PORTA LOGIN SENHA SALUX.xml
//      (o arquivo: <Salux> com Paciente, Profissional e SolicitacaoExame nos elementos do serviço, cada um com seu ID)
//      webServiceCadastro http://127.0.0.1:PORTA/Cadastro.svc, webServiceSADT http://127.0.0.1:PORTA/SADT.svc
package substitutos;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HospitalSalux {

    private static final String NS = "http://www.salux.com.br/services";

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        String login = args[1];
        String senha = args[2];
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        fabrica.setNamespaceAware(true);
        Element dados = fabrica.newDocumentBuilder().parse(Paths.get(args[3]).toFile()).getDocumentElement();
        List<Integer> laudos = new ArrayList<Integer>();
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", troca -> {
            String resposta;
            try {
                Element corpo = (Element) fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(troca.getRequestBody().readAllBytes()))
                    .getElementsByTagNameNS("*", "Body").item(0);
                Element metodo = filhos(corpo, null).get(0);
                String operacao = metodo.getLocalName();
                Element usuario = filho(metodo, "usuario");
                if (usuario == null || !login.equals(valor(usuario, "login")) || !senha.equals(valor(usuario, "senha"))) {
                    throw new Exception("Usuário ou senha inválidos para " + operacao);
                }
                StringBuilder saida = new StringBuilder();
                if (operacao.equals("BuscarSolicitacaoExamePeriodo")) {
                    String inicio = valor(metodo, "dataInicial").substring(0, 10);
                    String fim = valor(metodo, "dataFinal").substring(0, 10);
                    for (Element solicitacao : filhos(dados, "SolicitacaoExame")) {
                        String data = valor(solicitacao, "Data");
                        if (data.compareTo(inicio) >= 0 && data.compareTo(fim) <= 0) {
                            saida.append(texto(solicitacao));
                        }
                    }
                } else if (operacao.equals("BuscarSolicitacaoExame") || operacao.equals("BuscarDadosPaciente") || operacao.equals("BuscarDadosProfissional")) {
                    String tipo = operacao.equals("BuscarSolicitacaoExame") ? "SolicitacaoExame" : operacao.equals("BuscarDadosPaciente") ? "Paciente" : "Profissional";
                    String id = valor(metodo, operacao.equals("BuscarSolicitacaoExame") ? "idSolicitacao" : operacao.equals("BuscarDadosPaciente") ? "idPaciente" : "idProfissional");
                    for (Element item : filhos(dados, tipo)) {
                        if (valor(item, "ID").equals(id)) {
                            saida.append(texto(item));
                        }
                    }
                } else if (operacao.equals("RegistrarLaudo")) {
                    Element laudo = filho(metodo, "laudo");
                    if (exame(dados, valor(laudo, "ID")) != null && !valor(laudo, "conteudo").isEmpty()) {
                        synchronized (laudos) {
                            laudos.add(laudos.size() + 1);
                            saida.append(laudos.size());
                        }
                    } else {
                        saida.append(-1);
                    }
                } else if (operacao.equals("AtualizarExameSituacao")) {
                    Element exame = exame(dados, valor(metodo, "idExame"));
                    saida.append(exame != null && valor(exame, "IdProcedimento").equals(valor(metodo, "idProcedimento")) ? "1" : "-1");
                } else if (operacao.startsWith("RegistrarColeta") || operacao.equals("RegistrarReColeta")) {
                    if (exame(dados, valor(metodo, "idExame")) == null) {
                        throw new Exception("Exame " + valor(metodo, "idExame") + " não encontrado");
                    }
                } else {
                    throw new Exception("Operação desconhecida: " + operacao);
                }
                System.out.println(operacao + ": " + saida);
                resposta = "<" + operacao + "Response xmlns=\"" + NS + "\"><" + operacao + "Result>" + saida + "</" + operacao + "Result></" + operacao + "Response>";
            } catch (Exception e) {
                System.out.println("Fault: " + e.getMessage());
                resposta = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + String.valueOf(e.getMessage()).replace("&", "&amp;").replace("<", "&lt;")
                    + "</faultstring></soap:Fault>";
            }
            byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + resposta + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            troca.sendResponseHeaders(resposta.contains("soap:Fault") ? 500 : 200, bytes.length);
            try (OutputStream saidaHttp = troca.getResponseBody()) {
                saidaHttp.write(bytes);
            }
        });
        servidor.start();
        System.out.println("Hospital Salux em http://127.0.0.1:" + porta + "/ (" + filhos(dados, "SolicitacaoExame").size() + " solicitações)");
    }

    /** O item do exame: o ID da solicitação seguido da Sequencia em dois dígitos. */
    private static Element exame(Element dados, String idExame) {
        for (Element solicitacao : filhos(dados, "SolicitacaoExame")) {
            for (Element item : filhos(filho(solicitacao, "Exames"), "SolicitacaoExameItem")) {
                if (idExame.equals(valor(solicitacao, "ID") + String.format("%02d", Integer.parseInt(valor(item, "Sequencia"))))) {
                    return item;
                }
            }
        }
        return null;
    }

    private static List<Element> filhos(Element pai, String nome) {
        List<Element> lista = new ArrayList<Element>();
        for (Node n = pai == null ? null : pai.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (nome == null || nome.equalsIgnoreCase(n.getLocalName()))) {
                lista.add((Element) n);
            }
        }
        return lista;
    }

    private static Element filho(Element pai, String nome) {
        List<Element> lista = filhos(pai, nome);
        return lista.isEmpty() ? null : lista.get(0);
    }

    private static String valor(Element pai, String nome) {
        Element e = filho(pai, nome);
        return e == null ? "" : e.getTextContent().trim();
    }

    private static String texto(Element elemento) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter escrita = new StringWriter();
        t.transform(new DOMSource(elemento), new StreamResult(escrita));
        return escrita.toString();
    }
}
