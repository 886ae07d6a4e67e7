/*
 * Turns procedure-authorization requests and responses into user messages and database updates.
 * trataDadosEnvioIPSM groups the exam grid's rows by guide and procedure code for sending.
 * trataRetornoSolicitacaoProcedimentos parses the JSON reply into a
 * RetornoSolicitaProcedimentoIpmsDTO, which mostraMensagemRetornoSolicitacaoProcIPSM shows to the
 * user and atualizarDados writes to the examerequisicao and requisicao rows. The methods keep no
 * state of their own and share only Conexao and Variaveis.login. Every update runs
 * Conexao.arquivaSQL after the statement succeeds and Conexao.anulaSQL when it fails.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.integracaooperadoras.sistemas.consultastatusautorizacao.ConsultaStatusAutorizacaoUtil;
import evtevex.integracaooperadoras.sistemas.ipsm.RetornoErro;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.util.DadosGuiaPorExame;
import evtevex.laboratorio.util.ListaErros;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Holds static helpers only; it has no fields beyond a date pattern.
 */
public class SolicitaProcedimentoIPSMUtil {

    /**
     * Used both to parse dates coming from the response and to format dates written into SQL.
     */
    private static final String YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * Private so the class is never instantiated; all access goes through the static methods.
     */
    private SolicitaProcedimentoIPSMUtil() {
    }

    /**
     * Picks one of three dialogs from the parsed response: error, pending review, or authorized.
     */
    public static void mostraMensagemRetornoSolicitacaoProcIPSM(RetornoSolicitaProcedimentoIpmsDTO retorno) {

        StringBuilder bui = new StringBuilder();

        // The error flag is checked first, so when it is set the status may be null; in every
        // other case getStatusAutorizacao must be non-null, because equalsIgnoreCase is called on
        // it.
        if (retorno.isExisteErro() || retorno.getStatusAutorizacao().equalsIgnoreCase("Negado")) {
            bui.append("<b>Negado</b>").append("\n");
            bui.append(retorno.getMotivoErro());
            Funcoes.mensagem(Laboratorio.getInstancia(), bui.toString(), Funcoes.MENSAGEM_ERRO);
        } else if (retorno.getStatusAutorizacao().equalsIgnoreCase("Em análise")) {
            // The pending branch builds its own body from the per-exam glosa data rather than the
            // top-level motivoErro.
            trataRetornoEmAnalise(retorno, bui);
        } else {
            // Any status other than "Negado" or "Em análise" with no error flag falls through to
            // this branch and is reported as authorized.
            bui.append("<b>Autorizado!</b>").append("\n");
            bui.append("Senha: ").append(retorno.getSenha()).append(" / ");
            // The authorization date arrives as year-month-day text and is parsed with YYYY_MM_DD,
            // then re-rendered as day/month/year for display.
            Date data = Funcoes.getData(YYYY_MM_DD, retorno.getDataAutorizacao());
            bui.append("Data autorização: ").append(Funcoes.formataData("dd/MM/yyyy", data));
            Funcoes.mensagem(Laboratorio.getInstancia(), bui.toString(), Funcoes.MENSAGEM_INFORMACAO);
        }
    }

    /**
     * Appends one line for each distinct glosa among the exams that were not authorized, then
     * shows the text as a warning; authorized exams add nothing.
     */
    private static void trataRetornoEmAnalise(RetornoSolicitaProcedimentoIpmsDTO retorno, StringBuilder bui) {

        bui.append("<b>Em análise!</b>").append("\n");

        //Esse List serve para controlar a inserção dos campos sem repetição na mensagem
        List<String> codigosGlosa = new ArrayList<>();
        // Kept in step with codigosGlosa: whenever a line is appended, both lists receive an
        // entry.
        List<String> descricaoGlosa = new ArrayList<>();

        // The exam list comes from trataRetornoSolicitacaoProcedimentos, where each entry carries
        // its own authorized flag.
        for (RetornoSolicitaProcedimentoExameIpmsDTO ex : retorno.getExames()) {
            if (ex.isAutorizado()) {
                continue;
            }
            // Exams with an empty glosa code are deduplicated by description instead. Two such
            // exams whose descriptions are both "X" produce a single "X" line.
            if (StringUtil.isEmpty(ex.getCodigoGlosa())) {
                if (descricaoGlosa.contains(ex.getDescricaoGlosa())) {
                    continue;
                } else {
                    bui.append(ex.getDescricaoGlosa()).append("\n");
                    // The empty code is recorded as well, so codigosGlosa can hold empty entries
                    // that the coded branch never matches.
                    codigosGlosa.add(ex.getCodigoGlosa());
                    descricaoGlosa.add(ex.getDescricaoGlosa());
                }
            } else {
                // Exams with a code are deduplicated by code alone. If two exams share a code but
                // differ in description, only the first description is printed, as "code -
                // description".
                if (!codigosGlosa.contains(ex.getCodigoGlosa())) {
                    bui.append(ex.getCodigoGlosa()).append(" - ").append(ex.getDescricaoGlosa()).append("\n");
                    codigosGlosa.add(ex.getCodigoGlosa());
                    descricaoGlosa.add(ex.getDescricaoGlosa());
                }
            }
        }
        // The warning level is used even when no line was appended, for example when every exam
        // was authorized.
        Funcoes.mensagem(Laboratorio.getInstancia(), bui.toString(), Funcoes.MENSAGEM_AVISO);
    }

    /**
     * Parses the raw response text into the DTO that both the display method and atualizarDados
     * use; numeroGuiaPrincipal is copied into the result unchanged.
     */
    public static RetornoSolicitaProcedimentoIpmsDTO trataRetornoSolicitacaoProcedimentos(String conteudo, String numeroGuiaPrincipal) {

        RetornoSolicitaProcedimentoIpmsDTO dto = new RetornoSolicitaProcedimentoIpmsDTO();

        // A plain substring test decides the response shape: any content containing
        // "validarCampos" is read as a validation-error payload, and its messages are joined one
        // per line.
        if (conteudo.contains("validarCampos")) {
            RetornoErro erro = RetornoErro.fromJson(conteudo);
            dto.setMotivoErro(String.join("\n", erro.getValidarCampos()));
            dto.setExisteErro(true);
        } else {
            // The getter chains below assume that every nested level of the parsed response is
            // present.
            RetornoSolicitaProcedimentoIPSM fromJson = RetornoSolicitaProcedimentoIPSM.fromJson(conteudo);
            dto.setDataAutorizacao(fromJson.getOperadoraParaPrestador().getAutorizacaoServicos().getAutorizacaoServico().getDadosAutorizacao().getDataAutorizacao());
            dto.setDataSolicitacao(fromJson.getCabecalho().getIdentificacaoTransacao().getDataRegistroTransacao());
            dto.setDataValidadeSenha(fromJson.getOperadoraParaPrestador().getAutorizacaoServicos().getAutorizacaoServico().getDadosAutorizacao().getDataValidadeSenha());
            dto.setStatusAutorizacao(fromJson.getOperadoraParaPrestador().getAutorizacaoServicos().getAutorizacaoServico().getStatusSolicitacao());
            dto.setObservacao(fromJson.getOperadoraParaPrestador().getAutorizacaoServicos().getAutorizacaoServico().getObservacao());
            // A top-level negation marks the whole response as an error only when its description
            // is non-empty; a negation object with an empty description leaves existeErro false.
            if (fromJson.getOperadoraParaPrestador().getAutorizacaoServicos().getAutorizacaoServico().getMotivosNegativa() != null &&
                    !StringUtil.isEmpty(fromJson.getOperadoraParaPrestador().getAutorizacaoServicos().getAutorizacaoServico().getMotivosNegativa().getMotivoNegativa().getDescricaoGlosa())) {
                dto.setExisteErro(true);
                dto.setMotivoErro(fromJson.getOperadoraParaPrestador().getAutorizacaoServicos().getAutorizacaoServico().getMotivosNegativa().getMotivoNegativa().getDescricaoGlosa());
            } else {
                dto.setExisteErro(false);
                // An empty string, not null, so later code that concatenates or escapes motivoErro
                // has a value to work with.
                dto.setMotivoErro("");
            }
            dto.setNumeroGuiaPrincipal(numeroGuiaPrincipal);
            dto.setSenha(fromJson.getOperadoraParaPrestador().getAutorizacaoServicos().getAutorizacaoServico().getDadosAutorizacao().getSenha());

            // Each entry in the procedures list becomes one exam DTO, keyed by procedure code;
            // atualizarDados later matches these back to the sent procedures by that code.
            for (RetornoSolicitaProcedimentoProcedimentoAutorizadoIPSM exame : fromJson.getOperadoraParaPrestador().getAutorizacaoServicos().getAutorizacaoServico().getProcedimentosAutorizados()) {
                RetornoSolicitaProcedimentoExameIpmsDTO dtoExame = new RetornoSolicitaProcedimentoExameIpmsDTO();
                dtoExame.setCodigoProcedimento(exame.getProcedimento().getCodigoProcedimento());
                //Se a quantidade autorizada for igual a quantidade solicitada e não houver motivo de negativa então o procedimento foi autorizado
                if (exame.getQuantidadeAutorizada().equals(exame.getQuantidadeSolicitada()) && exame.getMotivosNegativa() == null) {
                    // An exam is authorized only when the authorized quantity equals the requested
                    // quantity and there is no negation. For example, requested 2 and authorized 1
                    // gives false even when no reason is given.
                    dtoExame.setAutorizado(true);
                } else {
                    dtoExame.setAutorizado(false);
                    // With a partial quantity and no negation object, the glosa code and
                    // description are never set on the exam DTO.
                    if (exame.getMotivosNegativa() != null) {
                        dtoExame.setCodigoGlosa(exame.getMotivosNegativa().getMotivoNegativa().getCodigoGlosa());
                        dtoExame.setDescricaoGlosa(exame.getMotivosNegativa().getMotivoNegativa().getDescricaoGlosa());
                    }
                }
                // Exams are added to the DTO's own list in response order; no deduplication
                // happens here.
                dto.getExames().add(dtoExame);
            }
        }

        return dto;
    }

    /**
     * Replaces the sequencialTransacao value inside the stored configuration XML with sequencia,
     * then saves the whole XML back to that filial and convenio.
     */
    public static void atualizaConfiguracaoSolicitacaoProcedimento(int sequencia, String xml, String filial, String convenio) {

        StringBuilder buf = new StringBuilder(xml);

        // The old tag is rebuilt from the value read here. For example, a stored value of 41 and a
        // sequencia of 42 turn "<sequencialTransacao>41</sequencialTransacao>" into
        // "<sequencialTransacao>42</sequencialTransacao>".
        String seqAnterior = StringUtil.getValor(xml, "sequencialTransacao");
        String anterior = "<sequencialTransacao>" + seqAnterior + "</" + "sequencialTransacao" + ">";
        String novo = "<sequencialTransacao>" + sequencia + "</" + "sequencialTransacao" + ">";
        // Only the first occurrence is replaced. The tag must appear in exactly this form,
        // otherwise indexOf returns -1 and replace throws.
        buf.replace(xml.indexOf(anterior), xml.indexOf(anterior) + anterior.length(), String.valueOf(novo));
        xml = buf.toString();

        // The same builder is cleared and reused to hold the SQL text.
        buf.setLength(0);
        buf.append("update convenios set con_configsolicitadotiss = ").append(StringUtil.textoDBEscape(xml)).append(" ");
        buf.append(" where fil_codigo = ").append(filial);
        buf.append("   and con_codigo = ").append(convenio);

        Statement st = Conexao.getStatement();

        try {
            // The update runs before arquivaSQL, so the archive step only happens after the
            // statement succeeds.
            Conexao.executeUpdate(filial, st, buf.toString());
            Conexao.arquivaSQL();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar as configurações da solicitação de procedimento.\n" + e.getMessage(), e.getStackTrace());
            // If the rollback also fails, the method returns without a second message; the finally
            // block still closes the statement.
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
                return;
            }
        } finally {
            // Runs on every path, including the early return inside the catch block.
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Builds a map from guide number to the procedures to request under that guide. Each procedure
     * code (compared case-insensitively) appears once per guide, and its quantity equals the
     * number of grid rows that share it.
     */
    public static Map<String, List<InsereExameEnvioSolicitaProcedimentoIPSM>> trataDadosEnvioIPSM(ModeloGridTable modeloExame, Integer codigoTabela) {

        Map<String, List<InsereExameEnvioSolicitaProcedimentoIPSM>> exames = new HashMap<>();

        for (int linha = 0; linha < modeloExame.getRowCount(); linha++) {

            // Column 29 must hold a DadosGuiaPorExame; its guide number is the map key.
            DadosGuiaPorExame guia = (DadosGuiaPorExame) modeloExame.getValueAt(linha, 29);
            // Column 37 provides the procedure code. A null cell becomes "", so such rows group
            // under the empty code.
            String amb = (modeloExame.getValueAt(linha, 37) != null) ? modeloExame.getValueAt(linha, 37).toString() : "";

            // Only rows whose column 57 is null, "", "X" or "N" are collected; every other row is
            // skipped entirely.
            if ((modeloExame.getValueAt(linha, 57) == null) || (modeloExame.getValueAt(linha, 57).equals("")) || (modeloExame.getValueAt(linha, 57).equals("X")) || (modeloExame.getValueAt(linha, 57).equals("N"))) {

                // The first qualifying row for a guide creates that guide's list with a single
                // procedure of quantity one.
                if (!exames.containsKey(guia.getGuia())) {
                    InsereExameEnvioSolicitaProcedimentoIPSM procedimento = new InsereExameEnvioSolicitaProcedimentoIPSM();
                    procedimento.setCodigoProcedimento(amb);
                    // The table code is converted through its text form; all procedures built in
                    // one call share the same value.
                    procedimento.setCodigoTabela(new BigInteger(codigoTabela.toString()));
                    procedimento.setDescricaoProcedimento((String) modeloExame.getValueAt(linha, 2));
                    procedimento.setQuantidadeSolicitada(BigInteger.ONE);
                    ExameEnvioSolicitaProcedimentoIpsmDTO dtoExa = new ExameEnvioSolicitaProcedimentoIpsmDTO();
                    dtoExa.setCodigoExame((String) modeloExame.getValueAt(linha, 1));
                    DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(linha, 3);
                    // Column 3 must hold a DadosMaterial; its code is converted to BigInteger
                    // through its string form.
                    dtoExa.setCodigoMaterial(new BigInteger(String.valueOf(material.getCodigo())));
                    // The grid row index is stored so that results can be traced back to the row
                    // that produced each exam.
                    dtoExa.setLinha(linha);
                    procedimento.getExames().add(dtoExa);

                    ArrayList<InsereExameEnvioSolicitaProcedimentoIPSM> procedimentos = new ArrayList<>();
                    procedimentos.add(procedimento);
                    exames.put(guia.getGuia(), procedimentos);
                } else {
                    List<InsereExameEnvioSolicitaProcedimentoIPSM> list = exames.get(guia.getGuia());
                    // Looks for an existing procedure with the same code under this guide. For
                    // example, rows with codes A, A, B under one guide yield [A with quantity 2
                    // and two exams, B with quantity 1].
                    Optional<InsereExameEnvioSolicitaProcedimentoIPSM> optional = list.stream().filter(a -> a.getCodigoProcedimento().equalsIgnoreCase(amb)).findAny();
                    if (optional.isPresent()) {
                        int indexOf = list.indexOf(optional.get());
                        ExameEnvioSolicitaProcedimentoIpsmDTO dtoExa = new ExameEnvioSolicitaProcedimentoIpsmDTO();
                        dtoExa.setCodigoExame((String) modeloExame.getValueAt(linha, 1));
                        DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(linha, 3);
                        dtoExa.setCodigoMaterial(new BigInteger(String.valueOf(material.getCodigo())));
                        dtoExa.setLinha(linha);
                        optional.get().getExames().add(dtoExa);
                        // Quantity grows by one for each additional row merged into an existing
                        // procedure.
                        optional.get().setQuantidadeSolicitada(optional.get().getQuantidadeSolicitada().add(BigInteger.ONE));
                        list.set(indexOf, optional.get());
                    } else {

                        SolicitaProcedimentoProcIPSM proc = new SolicitaProcedimentoProcIPSM();
                        proc.setDescricaoProcedimento((String) modeloExame.getValueAt(linha, 2));

                        // A new code under an existing guide is appended as a new procedure with
                        // quantity one, built the same way as the first-row case.
                        InsereExameEnvioSolicitaProcedimentoIPSM procedimento = new InsereExameEnvioSolicitaProcedimentoIPSM();
                        procedimento.setCodigoProcedimento(amb);
                        procedimento.setCodigoTabela(new BigInteger(codigoTabela.toString()));
                        procedimento.setQuantidadeSolicitada(BigInteger.ONE);
                        procedimento.setDescricaoProcedimento((String) modeloExame.getValueAt(linha, 2));

                        ExameEnvioSolicitaProcedimentoIpsmDTO dtoExa = new ExameEnvioSolicitaProcedimentoIpsmDTO();
                        DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(linha, 3);
                        dtoExa.setCodigoExame((String) modeloExame.getValueAt(linha, 1));
                        dtoExa.setCodigoMaterial(new BigInteger(String.valueOf(material.getCodigo())));
                        dtoExa.setLinha(linha);
                        procedimento.getExames().add(dtoExa);

                        exames.get(guia.getGuia()).add(procedimento);
                    }
                }
            }
        }

        return exames;
    }

    /**
     * Marks the requisition as excluded, stamped with today's date and the logged-in user.
     */
    public static void atualizarDadosReqExcluida(String requisicao, String filial) {

        StringBuilder bui = new StringBuilder();
        bui.append("update requisicao set ");
        bui.append(" req_excluida=true");
        bui.append(", req_dataexcluida='").append(Funcoes.formataData(YYYY_MM_DD, new Date())).append("'");
        bui.append(", usr_codexcluida='").append(Variaveis.login).append("'");
        bui.append("where fil_codigo = ").append(filial);
        bui.append(" and req_codigo = ").append(requisicao);

        Statement st = Conexao.getStatement();
        try {
            Conexao.executeUpdate(filial, st, bui.toString());
            Conexao.arquivaSQL();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar a requisição.\n" + e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
            }
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Marks one exam and material pair of the requisition as excluded, using dataSolicitacao as
     * the exclusion date; the date is escaped as text rather than reformatted.
     */
    public static void atualizarDadosEmAnaliseOuNegadoReq(String requisicao, String filial, String dataSolicitacao, String exame, String material) {

        StringBuilder bui = new StringBuilder();
        Statement st = Conexao.getStatement();

        bui = new StringBuilder();
        bui.append("update examerequisicao set ");
        bui.append(" exr_dataexcluido = ").append(StringUtil.textoDBEscape(dataSolicitacao));
        bui.append(", usr_codexcluido = '").append(Variaveis.login).append("'");
        bui.append(", exr_excluido = true ");
        bui.append(" where fil_codigo = ").append(filial);
        bui.append(" and req_codigo = ").append(requisicao);
        bui.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame));
        bui.append(" and mco_codigo = ").append(material);

        try {
            Conexao.executeUpdate(filial, st, bui.toString());
            Conexao.arquivaSQL();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar os exames da requisição.\n" + e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
            }
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Writes the authorization result to each exam row listed in procedimentos, then updates the
     * requisition if no non-excluded exam rows remain. All statements share one Statement obtained
     * at the start.
     */
    public static void atualizarDados(List<InsereExameEnvioSolicitaProcedimentoIPSM> procedimentos, RetornoSolicitaProcedimentoIpmsDTO retorno,
                                      String requisicao, String filial, String dataSolicitacao) {

        StringBuilder bui = new StringBuilder();
        Statement st = Conexao.getStatement();

        // Converts the response status into a one-letter code; the branches below test it against
        // "N", "E" and "A".
        String status = ConsultaStatusAutorizacaoUtil.getStatus(retorno.getStatusAutorizacao());

        for (InsereExameEnvioSolicitaProcedimentoIPSM exame : procedimentos) {

            // Matches the response exam by procedure code, ignoring case; if no exam matches, the
            // top-level motivoErro is used as the info text.
            Optional<RetornoSolicitaProcedimentoExameIpmsDTO> exameRetorno = retorno.getExames()
                    .stream()
                    .filter(a -> a.getCodigoProcedimento().equalsIgnoreCase(exame.getCodigoProcedimento()))
                    .findAny();

            for (ExameEnvioSolicitaProcedimentoIpsmDTO ex : exame.getExames()) {

                // Each exam and material pair gets its own UPDATE statement.
                bui = new StringBuilder();
                bui.append("update examerequisicao set ");

                // Guide number, guide date and guide user are written for every status except "N";
                // with "N" only the requested flag is set.
                if (!status.equalsIgnoreCase("N")) {
                    bui.append(" exr_guia =").append(StringUtil.textoDBEscape(retorno.getNumeroGuiaPrincipal()));
                    bui.append(", exr_dataguia ='").append(Funcoes.formataData(YYYY_MM_DD, retorno.getDataSolicitacao())).append("'");
                    bui.append(", usr_codguia = '").append(Variaveis.login).append("'");
                    bui.append(", exr_solicitadotiss = true");
                } else  {
                    bui.append(" exr_solicitadotiss = true");
                }

                // A date that contains '-' is treated as already in database form and escaped as a
                // literal; any other form goes through formataData with YYYY_MM_DD.
                if (dataSolicitacao.contains("-")) {
                    bui.append(", exr_datasolicitadotiss = ").append(StringUtil.textoDBEscape(dataSolicitacao));
                } else {
                    bui.append(", exr_datasolicitadotiss = '").append(Funcoes.formataData(YYYY_MM_DD, dataSolicitacao)).append("'");
                }

                bui.append(", usr_codsolicitadotiss = '").append(Variaveis.login).append("'");
                bui.append(", exr_statusautorizacaotiss = '").append(status).append("'");
                // The info text is "code-description" when the matched exam has a glosa code, the
                // description alone when the code is null, and motivoErro when no exam matched.
                bui.append(", exr_infosolicitadotiss = ").append(StringUtil.textoDBEscape(exameRetorno.isPresent() ?
                        exameRetorno.get().getCodigoGlosa() != null ? exameRetorno.get().getCodigoGlosa().concat("-").concat(exameRetorno.get().getDescricaoGlosa()) : exameRetorno.get().getDescricaoGlosa()
                        : retorno.getMotivoErro())).append(" ");

                // The password and authorization dates are written only for statuses "E" and "A";
                // in that case getDataAutorizacao must be non-null.
                if (status.equalsIgnoreCase("E") || status.equalsIgnoreCase("A")) {
                    bui.append(", exr_codautorizacao =").append(StringUtil.textoDBEscape(retorno.getSenha()));
                    if (retorno.getDataAutorizacao().contains("-")) {
                        bui.append(", exr_dataautorizacao = ").append(StringUtil.textoDBEscape(retorno.getDataAutorizacao()));
                    } else {
                        bui.append(", exr_dataautorizacao = '").append(Funcoes.formataData(YYYY_MM_DD, retorno.getDataAutorizacao())).append("'");
                    }

                    String dataValidadeSenha = retorno.getDataValidadeSenha();

                    // The expiry date is optional: when it is empty, the column is left untouched.
                    if (!StringUtil.isEmpty(dataValidadeSenha)) {
                        if (dataValidadeSenha.contains("-")) {
                            bui.append(", exr_datavalidadeautorizacao = ").append(StringUtil.textoDBEscape(dataValidadeSenha));
                        } else {
                            bui.append(", exr_datavalidadeautorizacao = '").append(Funcoes.formataData(YYYY_MM_DD, dataValidadeSenha)).append("'");
                        }
                    }
                }

                // An error or a status of "E" or "N" excludes the exam. Otherwise the exclusion
                // columns are explicitly reset, so an exam excluded by an earlier run is restored.
                if (retorno.isExisteErro() || status.equalsIgnoreCase("E") || status.equalsIgnoreCase("N")) {
                    bui.append(", exr_excluido = true");
                    if (dataSolicitacao.contains("-")) {
                        bui.append(", exr_dataexcluido = ").append(StringUtil.textoDBEscape(dataSolicitacao));
                    } else {
                        bui.append(", exr_dataexcluido = '").append(Funcoes.formataData(YYYY_MM_DD, dataSolicitacao)).append("'");
                    }
                    bui.append(", usr_codexcluido = '").append(Variaveis.login).append("'");
                } else {
                    bui.append(", exr_excluido = false ");
                    bui.append(", exr_dataexcluido = null ");
                    bui.append(", usr_codexcluido = null ");
                }
                bui.append("where fil_codigo = ").append(filial);
                bui.append(" and req_codigo = ").append(requisicao);
                bui.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(ex.getCodigoExame()));
                bui.append(" and mco_codigo = ").append(ex.getCodigoMaterial());

                // Each exam is archived separately, so a failure on one exam is rolled back and
                // reported without stopping the rest of the loop.
                try {
                    Conexao.executeUpdate(filial, st, bui.toString());
                    Conexao.arquivaSQL();
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar o exame da requisição.\n" + e.getMessage(), e.getStackTrace());
                    try {
                        Conexao.anulaSQL();
                    } catch (SQLException e1) {
                    }
                }
            }
        }

        // Checked only after all exam updates have been archived, so the count reflects this run's
        // exclusions.
        if (!existeExamesNaoExcluidos(filial, requisicao)) {

            bui = new StringBuilder();
            bui.append("update requisicao set ");
            bui.append(" req_dataguia='").append(Funcoes.formataData(YYYY_MM_DD, new Date())).append("'");
            bui.append(", req_datarecebeuguia='").append(Funcoes.formataData(YYYY_MM_DD, new Date())).append("'");
            bui.append(", usr_codrecebeuguia='").append(Variaveis.login).append("'");
            bui.append(", req_deveguia=false");
            bui.append(", req_obs=").append(StringUtil.textoDBEscape(retorno.getObservacao()));

            // allMatch returns true for an empty stream, so a response with no exams counts as all
            // excluded and, together with the guide fields, marks the requisition as excluded.
            boolean todosExcluidos = retorno.getExames().stream().allMatch(a -> !a.isAutorizado());

            // Exclusion of the requisition depends on the parsed response, not on the row count
            // that got this branch to run.
            if (retorno.isExisteErro() || todosExcluidos) {
                bui.append(", req_excluida=true");
                bui.append(", req_dataexcluida='").append(Funcoes.formataData(YYYY_MM_DD, new Date())).append("'");
                bui.append(", usr_codexcluida='").append(Variaveis.login).append("'");
            }
            bui.append(" where fil_codigo = ").append(filial);
            bui.append(" and req_codigo = ").append(requisicao);

            try {
                Conexao.executeUpdate(filial, st, bui.toString());
                Conexao.arquivaSQL();
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar a requisição.\n" + e.getMessage(), e.getStackTrace());
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e1) {
                }
            } finally {
                Conexao.fecharStatement(st);
            }
        }
    }

    /**
     * Counts the requisition's exam rows with exr_excluido false and returns true when there is at
     * least one.
     */
    public static boolean existeExamesNaoExcluidos(String filial, String requisicao) {

        StringBuilder bui = new StringBuilder();
        bui.append("select count(*) as qtde");
        bui.append(" from examerequisicao ");
        bui.append(" where fil_codigo = ").append(filial);
        bui.append(" and req_codigo = ").append(requisicao);
        bui.append(" and exr_excluido = false ");
        Statement st = Conexao.getStatement();

        try {
            // A missing statement, an empty result or an exception all return false, so a caller
            // cannot tell a failure apart from "no exams remain".
            if (st == null) {
                return false;
            }
            ResultSet rs = Conexao.executeQuery(st, bui.toString());

            if (rs.next()) {
                int quantidade = rs.getInt("qtde");
                return quantidade > 0;
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            return false;
        }
        return false;
    }

    /**
     * Collects the configuration and beneficiary values needed for a request, each paired with its
     * label in a ListaErros; ListaErros decides which values count as errors.
     */
    public static ListaErros validaCampos(ConfigSolicitarProcedimentosIPSM config, String identificadorBeneficiario, String carteirinha) {

        ListaErros listaErros = new ListaErros();

        listaErros.addValor(config.getCaminhoWebservice(), "Caminho do webservice");
        listaErros.addValor(config.getSequenciaTransacao(), "Sequencial da transação");
        listaErros.addValor(config.getCodigoPrestador(), "Código do prestador na operadora");
        listaErros.addValor(identificadorBeneficiario, "Matrícula");
        listaErros.addValor(carteirinha, "Nº do Cartão");

        return listaErros;
    }
}
