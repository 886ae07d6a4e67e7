/*
 * Builds a TISS SOAP request asking the operator for the authorization status of one guide, sends
 * it, and turns the operator's reply into exam records for the current requisition. The
 * constructor reads the connection and header values from a configuration XML and a DTO, passing
 * each required one through listaErros. enviarSolicitacaoStatusAutorizacaoXML builds the envelope
 * in getXMLAutorizacao: header, then solicitation body, then the hash. Every value in the header
 * and body goes through addHash before calculaHash runs. The reply is then given to
 * adicionaExamesAutoriazacaoUnimedBaixaMogiana, which matches each authorized procedure against
 * the price table, shows warnings, and returns the chosen records sorted by item order.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

import evtevex.comum.Conexao;
import evtevex.comum.dados.DadosExames;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.ListaErros;
import evtevex.laboratorio.util.faturamento.eletronico.TissWS;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.soap.SOAPException;

public class SolicitaStatusAutorizacaoUnimedBaixaMogiana extends TissWS {

    /**
     * Evaluated once at class load: true only when a file named debug.evtevex exists in the user's
     * home directory, so creating it later has no effect until restart.
     */
    private static final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
    private static final String MSG_EXAMES_NAO_AUTORIZADOS = "Exames da guia que não foram inseridos na requisiçao, por estarem com status \"não autorizado\": \n";
    private static final String MSG_TODOS_NAO_AUTORIZADOS = "Todos os exames da guia estão com status \"não autorizado\". Consulte a operadora. \n";
    private static final String MSG_TABELA_PRECOS_CONVENIO = "Verifique a tabela de preços do convênio. \n";

    /**
     * exibeMsgAlerta shows a dialog only for these four codes, and all four produce the same
     * warning-type dialog.
     */
    private static final int ALERTA_EXAMES_NAO_AUTORIZADOS = 0; //exames da guia que não foram inseridos na requisição por estarem com status não autorizado
    private static final int ALERTA_TODOS_NAO_AUTORIZADOS = 1; //todos os exames da guia estão com status não autorizado
    private static final int ALERTA_RETORNO_OPERADORA = 2; //alerta padrão para mensagens retornadas pela operadora
    private static final int ALERTA_EXAME_NAO_LOCALIZADO = 3;

    private String address = "";
    private String login = "";
    private String senha = "";
    /**
     * Holds the configured sequencial plus one, set in the constructor.
     */
    private String sequencialTransacao = "";
    private String dataRegistroTransacao = "";
    private String horaRegistroTransacao = "";
    private String codigonaOperadora = "";
    private String registroANS = "";
    private String atendimentoRN = "";
    private String tipoTransacao = "";
    private String nomeContratado = "";
    private String numeroGuiaPrestador = "";
    private String numeroCarteira = "";
    private String nomeBeneficiario = "";
    private String filial = "";
    /**
     * filial and codConvenio are concatenated directly into the SQL in
     * adicionaExamesAutoriazacaoUnimedBaixaMogiana, and they skip the listaErros check.
     */
    private int codConvenio;

    // dados retorno solicitação de autorização
    private String autorizacao = "";
    private String dataAutorizacao = "";

    private String codigoPrestadorNaOperadora = "";
    /**
     * erros and naoAutorizados are cleared at the start of every
     * adicionaExamesAutoriazacaoUnimedBaixaMogiana call and collect message fragments that are
     * shown at its end.
     */
    private List<String> erros = new ArrayList<>();
    private List<String> naoAutorizados = new ArrayList<>();
    /**
     * Shared by reference with the caller through the setter and passed on to the exam-selection
     * dialog.
     */
    private List<DadosExames> examesJaAdicionadosRequisicao = new ArrayList<>();
    private ComunicacaoBaixaMogiana comunicacao;
    /**
     * Each required value is assigned from the return of listaErros.addValor, and callers read the
     * collected result through getListaErros.
     */
    private ListaErros listaErros = new ListaErros();

    /**
     * Reads the configuration XML tags sequencialTransacao, caminhoWebService, login, senha,
     * codigoPrestador and registroANS. codigoPrestadorNaOperadora comes in as an argument and is
     * kept apart from the configured codigonaOperadora.
     */
    public SolicitaStatusAutorizacaoUnimedBaixaMogiana(String xmlConfigAutorizacao, DadosSolicitacoesBaixaMogianaDTO dto, String numeroGuiaPrestador, String codigoPrestadorNaOperadora) {
         comunicacao = new ComunicacaoBaixaMogiana();
         String seqTransacao = StringUtil.getValor(xmlConfigAutorizacao, "sequencialTransacao");
         String caminhoWSAutorizacao = StringUtil.getValor(xmlConfigAutorizacao, "caminhoWebService");
         // Integer.parseInt throws NumberFormatException when the configured sequencial is missing
         // or not numeric; a stored "41" is sent as "42".
         Integer seq = Integer.parseInt(seqTransacao)+1;

        // // DADOS DA TRANSAÇÃO ////
        address = listaErros.addValor(caminhoWSAutorizacao, "Caminho do webservice.");

        // The local variable shadows the field, so the following assignment must use this.login.
        String login = StringUtil.getValor(xmlConfigAutorizacao, "login");
        this.login = listaErros.addValor(login, "login");
        String senha = StringUtil.getValor(xmlConfigAutorizacao, "senha");
        this.senha = listaErros.addValor(senha, "senha");

        // CABECALHO DA REQUISICAO
        this.tipoTransacao = "SOLICITA_STATUS_AUTORIZACAO";
        this.sequencialTransacao = listaErros.addValor(seq.toString(), "Sequencial da transação.");
        this.dataRegistroTransacao = listaErros.addValor(dto.getData(), "Data da transação");
        this.horaRegistroTransacao = listaErros.addValor(dto.getHora(), "Hora da transação.");

        String codigonaOperadora = StringUtil.getValor(xmlConfigAutorizacao, "codigoPrestador");
        this.codigonaOperadora = listaErros.addValor(codigonaOperadora, "Código do prestador na operadora.");
        String registroANS = StringUtil.getValor(xmlConfigAutorizacao, "registroANS");
        this.registroANS = listaErros.addValor(registroANS, "Registro ANS do destino.");

        // BLOCO SOLICITACAO AUTORIZACAO
        this.numeroGuiaPrestador = listaErros.addValor(numeroGuiaPrestador, "Numero Guia/Senha Prestador.");

        // DADOS DO BENEFICIARIO //
        this.numeroCarteira = listaErros.addValor(dto.getMatriculaPaciente(), "Matrícula do paciente.");
        this.nomeBeneficiario = listaErros.addValor(dto.getNomePaciente(), "Nome do beneficiário.");

        // DADOS DO CONTRATADO //
        this.nomeContratado = listaErros.addValor(dto.getDescricaoFilial(), "Nome do contratado.");
        // Atendimento RN is always sent as "N".
        this.atendimentoRN = listaErros.addValor("N", "Atendimento RN.");
        this.filial = dto.getCodFilial();
        this.codConvenio = dto.getCodConvenio();
        this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
    }

    /**
     * Any failure while building or sending is caught and shown as a connection error, and the
     * method then returns an empty string, so callers must treat "" as "no reply".
     */
    public String enviarSolicitacaoStatusAutorizacaoXML() throws UnsupportedOperationException, SOAPException, IOException {
        String respostaRequest = "";
        try {
            String requestSoap = getXMLAutorizacao();
            debug(":::::::::::::::::: Envio de consulta procedimento (" + address + ") ::::::::::::::::::\n\n" + requestSoap + "\n");
            // The raw SOAP reply string is returned unchanged and is the expected input of
            // adicionaExamesAutoriazacaoUnimedBaixaMogiana.
            respostaRequest = comunicacao.enviarRequisicaoSOAP(address, requestSoap);
            debug(":::::::::::::::::: Retorno vconsulta procedimento (" + address + ") ::::::::::::::::::\n\n" + respostaRequest + "\n");
        } catch (Exception e) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível obter conexão com a operadora.", Funcoes.MENSAGEM_ERRO);
        }
        return respostaRequest;
    }

    /**
     * On an exception the error is shown and whatever XML was built up to that point is still
     * returned.
     */
    private String getXMLAutorizacao() {
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            xml.escrever("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sch=\"http://www.ans.gov.br/padroes/tiss/schemas\" xmlns:xd=\"http://www.w3.org/2000/09/xmldsig#\">");
            xml.escrever("<soapenv:Header/>");
            xml.abrir("soapenv:Body");
            xml.abrir("sch:solicitacaoStatusAutorizacaoWS");
            montaCabecalhoSolicitacaoStatusAutorizacao(xml);
            montaSolicitacaoStatusAutorizacao(xml);
            // The hash must be written after both blocks so that calculaHash runs only after every
            // addHash value of the header and body has been passed.
            xml.escrever("sch:hash", calculaHash());
            xml.fechar("sch:solicitacaoStatusAutorizacaoWS");
            xml.fechar("soapenv:Body");
            xml.escrever("</soapenv:Envelope>");
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }
        return xml.getXML();
    }

    /**
     * Writes into the given builder and returns the same instance; the order of the addHash calls
     * here follows the order of the elements.
     */
    public XMLStringBuilder montaCabecalhoSolicitacaoStatusAutorizacao(XMLStringBuilder xml) throws XMLStringBuilderException {
        xml.abrir("sch:cabecalho");
        xml.abrir("sch:identificacaoTransacao");
        xml.escrever("sch:tipoTransacao", addHash(tipoTransacao));
        xml.escrever("sch:sequencialTransacao", addHash(sequencialTransacao));
        // The stored transaction date is reformatted to yyyy-MM-dd for the XML.
        xml.escrever("sch:dataRegistroTransacao", addHash(Funcoes.formataData("yyyy-MM-dd", dataRegistroTransacao)));
        xml.escrever("sch:horaRegistroTransacao", addHash(horaRegistroTransacao));
        xml.fechar("sch:identificacaoTransacao");

        xml.abrir("sch:origem");
        xml.abrir("sch:identificacaoPrestador");
        xml.escrever("sch:codigoPrestadorNaOperadora", addHash(codigoPrestadorNaOperadora));
        xml.fechar("sch:identificacaoPrestador");
        xml.fechar("sch:origem");

        xml.abrir("sch:destino");
        xml.escrever("sch:registroANS", addHash(registroANS));
        xml.fechar("sch:destino");

        // The TISS version sent is fixed to V_4_01_00.
        xml.escrever("sch:Padrao", addHash(VersaoTiss.V_4_01_00.getDescricao()));
        xml.abrir("sch:loginSenhaPrestador");
        xml.escrever("sch:loginPrestador", addHash(login));
        // The password is encrypted with the same transaction date and time written above, so
        // changing one without the other makes the header inconsistent.
        String senhaCripto = ComunicacaoBaixaMogiana.criptografarSenha(senha, dataRegistroTransacao, horaRegistroTransacao);
        xml.escrever("sch:senhaPrestador", addHash(senhaCripto));
        xml.fechar("sch:loginSenhaPrestador");

        xml.fechar("sch:cabecalho");

        return xml;
    }

    private XMLStringBuilder montaSolicitacaoStatusAutorizacao(XMLStringBuilder xml) throws XMLStringBuilderException {
        xml.abrir("sch:solicitacaoStatusAutorizacao");
        // Identificacao Solicitacao
        xml.abrir("sch:identificacaoSolicitacao");
        xml.escrever("sch:registroANS", addHash(registroANS));
        xml.escrever("sch:numeroGuiaPrestador", addHash(numeroGuiaPrestador));
        xml.fechar("sch:identificacaoSolicitacao");
        // Dados do beneficiario
        xml.abrir("sch:dadosBeneficiario");
        xml.escrever("sch:numeroCarteira", addHash(numeroCarteira));
        xml.escrever("sch:atendimentoRN", addHash(atendimentoRN));
        // Accents are removed from names before they are written and hashed.
        xml.escrever("sch:nomeBeneficiario", addHash(StringUtil.removerAcentos(nomeBeneficiario)));
        xml.fechar("sch:dadosBeneficiario");
        // Dados do contratado
        xml.abrir("sch:dadosContratado");
        xml.escrever("sch:codigoPrestadorNaOperadora", addHash(codigonaOperadora));
        xml.escrever("sch:nomeContratado", addHash(StringUtil.removerAcentos(nomeContratado)));
        xml.fechar("sch:dadosContratado");
        xml.fechar("sch:solicitacaoStatusAutorizacao");
        return xml;
    }

    /**
     * Returns null when the reply is empty, otherwise a list that may be empty. Not-found and
     * not-authorized procedures are reported through warning dialogs, not exceptions.
     */
    public List<Registro> adicionaExamesAutoriazacaoUnimedBaixaMogiana(String autorizacao) throws Exception {
        List<Registro> examesSelecionados = new ArrayList<>();
        erros.clear();
        naoAutorizados.clear();

        // The warning shown here has empty text.
        if (Funcoes.textoVazio(autorizacao)) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "", Funcoes.MENSAGEM_AVISO);
            return null;
        }

        int qtdProcedimentos = 0;
        String[] servicoAutorizado = null;
        if (!Funcoes.textoVazio(StringUtil.getValor(autorizacao, "ans:servicosAutorizados"))) {
            String listaProcedimentos = StringUtil.getValor(autorizacao, "ans:servicosAutorizados");
            servicoAutorizado = listaProcedimentos.split("</ans:servicoAutorizado>");
            qtdProcedimentos = servicoAutorizado.length;
        }

        String numeroGuiaOperadora = StringUtil.getValor(autorizacao, "ans:numeroGuiaOperadora");
        // Overwrites the field with the operator's guide number, so getNumeroGuiaPrestador returns
        // the reply's value after this call.
        numeroGuiaPrestador = StringUtil.getValor(autorizacao, "ans:numeroGuiaPrestador");
        String dataAutoriazacao = StringUtil.getValor(autorizacao, "ans:dataAutorizacao");
        String senha = StringUtil.getValor(autorizacao, "ans:senha");

        if (qtdProcedimentos > 0 && servicoAutorizado != null) {
            for (int i = 0; i < qtdProcedimentos; i++) {
                if (!Funcoes.textoVazio(servicoAutorizado[i])) {
                    int procedimentosAutorizados = 0;

                    String ordem = StringUtil.getValor(servicoAutorizado[i], "ans:sequencialItem");
                    String qtdAutorizada = StringUtil.getValor(servicoAutorizado[i], "ans:quantidadeAutorizada");

                    if (!Funcoes.textoVazio(qtdAutorizada)) {
                        // A non-integer quantity throws NumberFormatException out of the method; a
                        // missing quantity leaves 0.
                        procedimentosAutorizados = Integer.valueOf(qtdAutorizada);
                    }

                    String codigoAmbExame = StringUtil.getValor(servicoAutorizado[i], "ans:codigoProcedimento");
                    String descricaoExameAMB = StringUtil.removerAcentos(StringUtil.getValor(servicoAutorizado[i], "ans:descricaoProcedimento"));

                    // Zero, negative or missing quantity puts the code and description, wrapped in
                    // bold markup, into naoAutorizados; for example quantidadeAutorizada "0" is
                    // listed, while "2" goes on to the lookup.
                    if (procedimentosAutorizados <= 0) {
                        naoAutorizados.add("<b> " + codigoAmbExame + " - " + descricaoExameAMB + " </b> \n");
                    } else {
                        List<Registro> exames = new ArrayList<>();
                        StringBuilder buf = new StringBuilder();

                        // o código AMB vem da operadora: aspas simples são escapadas
                        buf.append(" SELECT a.exa_codigo as codigoExame, ")
                                .append(" a.exa_descricao, c.mco_codigo as codigoMaterial, mc.mco_descricao ")
                                .append(" FROM detalhetabelapreco dtp ")
                                .append(" LEFT JOIN examematcoleta c ON dtp.fil_codigo = c.fil_codigo ")
                                .append(" AND c.exa_codigo = dtp.exa_codigo and c.mco_codigo = dtp.mco_codigo ")
                                .append(" JOIN exames a ON a.fil_codigo = dtp.fil_codigo ")
                                .append(" AND dtp.exa_codigo = a.exa_codigo ")
                                .append(" JOIN convenios con ON a.fil_codigo = con.fil_codigo ")
                                .append(" AND dtp.tpe_codigo = con.tpe_codigo ")
                                .append(" JOIN materialcoleta mc ON a.fil_codigo = mc.fil_codigo ")
                                .append(" AND c.mco_codigo = mc.mco_codigo ")
                                .append(" WHERE a.fil_codigo = ").append(filial)
                                .append(" AND con.con_codigo = ").append(codConvenio)
                                .append(" AND replace(replace(dtp.dtp_codamb, '.', ''), '-', '') = ").append("'").append(String.valueOf(codigoAmbExame).replace("'", "''")).append("'")
                                .append(" AND dtp.dtp_proibido = false ")
                                .append(" AND a.exa_proibido = false ")
                                .append(" ORDER BY codigoExame ");

                        // The query joins price-table details, exams, the convênio's price table
                        // and collection material for this branch. It compares the stored AMB code
                        // with dots and dashes removed, so "1.2-3" matches an operator code "123".
                        // Forbidden price rows and exams are excluded.
                        try {
                            ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());

                            // With no matching row the procedure is added to erros and the loop
                            // moves on to the next service.
                            if (!rs.next()) {
                                erros.add("Exame: " + codigoAmbExame + " " + descricaoExameAMB + " não foi encontrado. \n");
                                continue;
                            }

                            do {
                                // Loads the full exam by code and takes the first result. An empty
                                // load result raises ArrayIndexOutOfBoundsException, which the
                                // SQLException catch does not handle.
                                ExameVO exameVO = (ExameVO) new ExameService().load(" where fil_codigo = " + filial + " and exa_codigo = '" + rs.getString("codigoExame") + "' ;").toArray()[0];

                                // The record starts from the current row's columns; the keys set
                                // below add the reply's guide, password, date and item data.
                                Registro registro = new Registro(rs);

                                registro.setValor("objetoExame", exameVO);
                                registro.setValor("AMBexame", codigoAmbExame);
                                registro.setValor("descricaoExame", descricaoExameAMB);
                                registro.setValor("numeroGuiaOperadora", numeroGuiaOperadora);
                                registro.setValor("numeroGuiaPrestador", numeroGuiaPrestador);
                                registro.setValor("senha", senha);
                                registro.setValor("dataAutorizacao", dataAutoriazacao);
                                // ordem is the key used to sort the returned list.
                                registro.setValor("ordem", ordem);

                                exames.add(registro);

                            } while (rs.next());

                        } catch (SQLException e) {
                            // After a SQL error the records gathered before the failure are still
                            // used below.
                            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
                        }

                        if (exames != null && !exames.isEmpty()) {
                            // A single match is added directly, whatever the authorized quantity.
                            if (exames.size() == 1) {
                                examesSelecionados.add(exames.get(0));
                            } else {
                                // With several exams for one AMB code, the user chooses in a
                                // dialog that receives the authorized quantity and the exams
                                // already in the requisition. Its result is read right after
                                // setVisible(true) and is used only when getOK is true.
                                SelecionaExamesUnimedBaixaMogiana selecionaExames = SelecionaExamesUnimedBaixaMogiana.novaInstancia(Laboratorio.getInstancia());

                                if (selecionaExames != null) {
                                    selecionaExames.setExamesJaAdicionadosRequisicao(examesJaAdicionadosRequisicao);
                                    selecionaExames.setQntAutorizada(procedimentosAutorizados);
                                    selecionaExames.setExames(exames);
                                    selecionaExames.setVisible(true);
                                    if (selecionaExames.getOK() && selecionaExames.getExames() != null) {
                                        for (Registro item : selecionaExames.getExames()) {
                                            examesSelecionados.add(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Not-found messages are shown before the not-authorized ones, each in its own dialog.
        String msg = retornaMsgErro(erros);
        if (!Funcoes.textoVazio(msg)) {
            exibeMsgAlerta(ALERTA_EXAME_NAO_LOCALIZADO, msg + MSG_TABELA_PRECOS_CONVENIO);
        }
        msg = retornaMsgErro(naoAutorizados);
        if (!Funcoes.textoVazio(msg)) {
            // When every split piece was not authorized, only the generic message is shown,
            // without the list of codes.
            if (naoAutorizados.size() == qtdProcedimentos) {
                exibeMsgAlerta(ALERTA_TODOS_NAO_AUTORIZADOS, MSG_TODOS_NAO_AUTORIZADOS);
            } else {
                exibeMsgAlerta(ALERTA_EXAMES_NAO_AUTORIZADOS, MSG_EXAMES_NAO_AUTORIZADOS + msg);
            }
        }
        // Sorting compares ordem as strings, so "10" comes before "2".
        return examesSelecionados.stream()
                .sorted((c, c1) -> ((String) c.getValor("ordem")).compareTo((String) c1.getValor("ordem")))
                .collect(Collectors.toList());
    }

    /**
     * Concatenates the fragments in order; a null or empty list gives "".
     */
    private String retornaMsgErro(List<String> msg) {
        String erro = "";
        if (msg != null && !msg.isEmpty()) {
            for (String texto : msg) {
                erro += texto;
            }
        }
        return erro;
    }

    /**
     * Any code outside the four constants shows nothing.
     */
    private void exibeMsgAlerta(int alerta, String msgAviso) {
        if (alerta == ALERTA_EXAMES_NAO_AUTORIZADOS || alerta == ALERTA_TODOS_NAO_AUTORIZADOS || alerta == ALERTA_RETORNO_OPERADORA || alerta == ALERTA_EXAME_NAO_LOCALIZADO) {
            Funcoes.mensagem(Laboratorio.getInstancia(), msgAviso, Funcoes.MENSAGEM_AVISO);
        }
    }

    public String getNumeroGuiaPrestador() {
        return numeroGuiaPrestador;
    }

    /**
     * Stores the caller's list itself, so later changes by either side are seen by both.
     */
    public void setExamesJaAdicionadosRequisicao(List<DadosExames> examesGridRequisicao) {
        examesJaAdicionadosRequisicao = examesGridRequisicao;
    }

    public List<DadosExames> getExamesJaAdicionadosRequisicao() {
        return examesJaAdicionadosRequisicao;
    }

    public ListaErros getListaErros() {
        return listaErros;
    }

    /**
     * Console output depends on DEBUG, but gravarXml receives every request and reply message on
     * each send.
     */
    private static void debug(String mensagem) {
        if (DEBUG) {
            System.out.println("Debug: " + mensagem);
        }
        ComunicacaoBaixaMogiana.gravarXml(mensagem);
    }



}
