/*
 * Supports the authorization-status query for IPSM requests. It builds the outgoing request object
 * from a flat DTO, turns the JSON reply into a status plus a list of authorized procedure codes,
 * tells the user what the status means, and writes the outcome back to the database. Status texts
 * are matched case-insensitively against the constants below, both for the dialog and for the
 * per-exam update. Each database method opens its own Conexao statement, calls arquivaSQL after
 * each successful update, calls anulaSQL on any exception, and closes the statement in finally.
 * Numeric keys are embedded as parsed longs, and text values have their single quotes doubled.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ConsultaAutorizacaoIPSMUtil {

    /**
     * The constants are compared with equalsIgnoreCase. A status that differs in accents, such as
     * "Em analise", matches none of them.
     */
    public static String STATUS_SOLICITACAO_AUTORIZADO = "Autorizado";
    public static String STATUS_SOLICITACAO_AUTORIZADO_PARCIALMENTE = "Autorizado Parcialmente";
    public static String STATUS_SOLICITACAO_CANCELADA = "Solicitação cancelada";
    public static String STATUS_SOLICITACAO_NEGADO = "Negado";
    public static String STATUS_SOLICITACAO_EM_ANALISE = "Em análise";

    /**
     * All members are static, and the private constructor prevents instances.
     */
    private ConsultaAutorizacaoIPSMUtil() {
    }

    /**
     * Builds the request tree bottom-up: leaf objects are filled from the DTO and then attached to
     * their parents until the root holds the header and the provider-to-operator body. The DTO's
     * provider code is written into the destination, the origin and the contracted data, so all
     * three always carry the same value.
     */
    public static EnvioConsultaAutorizacaoIPSM dtoTOEnvioConsulta(DadosConsultaAutorizacaoIPSMDto dto) {

        EnvioDestinoIdentificacaoPrestadorConsultaAutorizacaoIPSM identificadorPrestador = new EnvioDestinoIdentificacaoPrestadorConsultaAutorizacaoIPSM();
        identificadorPrestador.setCodigoPrestadorNaOperadora(dto.getCodigoPrestadorNaOperadora());

        EnvioDestinoConsultaAutorizacaoIPSM destino = new EnvioDestinoConsultaAutorizacaoIPSM();
        destino.setIdentificacaoPrestador(identificadorPrestador);

        EnvioIdentificacaoTransacaoConsultaAutorizacaoIPSM identificacaoTransacao = new EnvioIdentificacaoTransacaoConsultaAutorizacaoIPSM();
        identificacaoTransacao.setDataRegistroTransacao(dto.getDataRegistroTransacao());
        identificacaoTransacao.setHoraRegistroTransacao(dto.getHoraRegistroTransacao());
        identificacaoTransacao.setSequencialTransacao(dto.getSequencialTransacao());
        // The transaction type is fixed, while the date, time and sequence come from the DTO.
        identificacaoTransacao.setTipoTransacao("STATUS_AUTORIZACAO");

        EnvioIdentificacaoPrestadorConsultaAutorizacaoIPSM idenficacaoPrestador = new EnvioIdentificacaoPrestadorConsultaAutorizacaoIPSM();
        idenficacaoPrestador.setCodigoPrestadorNaOperadora(dto.getCodigoPrestadorNaOperadora());

        EnvioOrigemConsultaAutorizacaoIPSM origem = new EnvioOrigemConsultaAutorizacaoIPSM();
        origem.setIdentificacaoPrestador(idenficacaoPrestador);

        EnvioCabecalhoConsultaAutorizacaoIPSM cabecalho = new EnvioCabecalhoConsultaAutorizacaoIPSM();
        cabecalho.setDestino(destino);
        cabecalho.setIdentificacaoTransacao(identificacaoTransacao);
        cabecalho.setOrigem(origem);
        // The standard version is a literal here; it is not read from the DTO or from any
        // configuration.
        cabecalho.setVersaoPadrao("3.02.00");

        EnvioDadosBeneficiarioConsultaAutorizacaoIPSM dadosBeneficiario = new EnvioDadosBeneficiarioConsultaAutorizacaoIPSM();
        dadosBeneficiario.setAtendimentoRN(dto.getAtendimentoRN());
        dadosBeneficiario.setIdentificadorBeneficiario(dto.getIdentificadorBeneficiario());
        dadosBeneficiario.setNomeBeneficiario(dto.getNomeBeneficiario());
        dadosBeneficiario.setNumeroCarteira(dto.getNumeroCarteira());

        EnvioDadosContratadoConsultaAutorizacaoIPSM dadosContrado = new EnvioDadosContratadoConsultaAutorizacaoIPSM();
        dadosContrado.setCodigoPrestadorNaOperadora(dto.getCodigoPrestadorNaOperadora());
        dadosContrado.setNomeContratado(dto.getNomeContratado());

        EnvioIdentificacaoSolicitacaoConsultaAutorizacaoIPSM identificacaoSolicitacao = new EnvioIdentificacaoSolicitacaoConsultaAutorizacaoIPSM();
        identificacaoSolicitacao.setNumeroGuiaPrestador(dto.getNumeroGuiaPrestador());
        identificacaoSolicitacao.setRegistroANS(dto.getRegistroANS());

        EnvioSolicitaStatusAutorizacaoConsultaAutorizacaoIPSM solicitaStatusAutorizacao = new EnvioSolicitaStatusAutorizacaoConsultaAutorizacaoIPSM();
        solicitaStatusAutorizacao.setDadosBeneficiario(dadosBeneficiario);
        solicitaStatusAutorizacao.setDadosContratado(dadosContrado);
        solicitaStatusAutorizacao.setIdentificacaoSolicitacao(identificacaoSolicitacao);

        EnvioPrestadorOperadoraConsultaAutorizacaoIPSM prestadorParaOperadora = new EnvioPrestadorOperadoraConsultaAutorizacaoIPSM();
        prestadorParaOperadora.setSolicitaStatusAutorizacao(solicitaStatusAutorizacao);

        EnvioConsultaAutorizacaoIPSM envio = new EnvioConsultaAutorizacaoIPSM();
        envio.setCabecalho(cabecalho);
        envio.setPrestadorParaOperadora(prestadorParaOperadora);

        return envio;

    }

    /**
     * Parses the reply with RetornoConsultaIPSM.fromJson and flattens it. The result gets the
     * reply's statusSolicitacao, the guide number passed by the caller (not one taken from the
     * reply), and one procedure code per authorized service. No step in the getter chain is
     * checked for null, so a missing element surfaces as NullPointerException to the caller.
     */
    public static RetornoConsultaStatusProcedimentoDTO trataRetornoConsultaStatus(String conteudo, String guia) {

        RetornoConsultaIPSM retorno = RetornoConsultaIPSM.fromJson(conteudo);

        RetornoConsultaStatusProcedimentoDTO dto = new RetornoConsultaStatusProcedimentoDTO();

        dto.setStatusSolicitacao(retorno.getOperadoraParaPrestador().getServicosAutorizados().getStatusSolicitacao());
        dto.setGuia(guia);

        // Codes are appended in reply order to the DTO's list. A reply with three services adds
        // three codes, duplicates included.
        for (RetornoServicoAutorizadoConsultaIPSM item : retorno.getOperadoraParaPrestador().getServicosAutorizados().getListaServicoAutorizado()) {
            dto.getExamesAutorizados().add(item.getProcedimento().getCodigoProcedimento());
        }

        return dto;
    }

    /**
     * Only shows a dialog and returns nothing. examesNegados is used only in the partial branch.
     * Cancelled and denied share the error dialog. A status matching no constant shows nothing,
     * and a null status throws NullPointerException.
     */
    public static void getMensagemParaRetorno(String status, String examesNegados) {

        StringBuilder bui = new StringBuilder();

        if (status.equalsIgnoreCase(STATUS_SOLICITACAO_AUTORIZADO)) {

            bui.append("<b>Autorizado!</b>\n");
            bui.append("Central de atendimento aprovou todos os procedimentos que estavam em análise.");
            Funcoes.mensagem(Laboratorio.getInstancia(), bui.toString(), Funcoes.MENSAGEM_INFORMACAO);

        } else if (status.equalsIgnoreCase(STATUS_SOLICITACAO_AUTORIZADO_PARCIALMENTE)) {

            bui.append("<b>Autorizado parciamente!</b>\n");
            bui.append("Central de atendimento negou os procedimentos: ").append(examesNegados);
            Funcoes.mensagem(Laboratorio.getInstancia(), bui.toString(), Funcoes.MENSAGEM_INFORMACAO);

        } else if (status.equalsIgnoreCase(STATUS_SOLICITACAO_CANCELADA) || status.equalsIgnoreCase(STATUS_SOLICITACAO_NEGADO)) {

            bui.append("<b>Negado!</b>\n");
            bui.append("Central de atendimento negou todos os procedimentos que estavam em análise.");
            Funcoes.mensagem(Laboratorio.getInstancia(), bui.toString(), Funcoes.MENSAGEM_ERRO);

        } else if (status.equalsIgnoreCase(STATUS_SOLICITACAO_EM_ANALISE)) {

            bui.append("<b>Em análise!</b>\n");
            bui.append("Central de atendimento ainda está atuando na análise do procedimento com restrição.");
            Funcoes.mensagem(Laboratorio.getInstancia(), bui.toString(), Funcoes.MENSAGEM_AVISO);

        }
    }

    /**
     * Chooses the writer for one exam by status: authorized, denied and cancelled each have their
     * own writer. Partially authorized, in analysis and any other status issue no update. The
     * builder starts empty here, and the chosen writer builds its SQL in it.
     */
    public static void atualizaDadosIPSM(String filial, String requisicao, String exame, String material, String statusAutorizacao) {

        StringBuilder bui = new StringBuilder();

        if (statusAutorizacao.equalsIgnoreCase(STATUS_SOLICITACAO_AUTORIZADO)) {

            ConsultaAutorizacaoIPSMUtil.atualizaDadosAutorizados(filial, requisicao, exame, material, bui);

        } else if (statusAutorizacao.equalsIgnoreCase(STATUS_SOLICITACAO_NEGADO)) {

            ConsultaAutorizacaoIPSMUtil.atualizaDadosNegados(filial, requisicao, exame, material, bui);

        } else if (statusAutorizacao.equalsIgnoreCase(STATUS_SOLICITACAO_CANCELADA)) {

            ConsultaAutorizacaoIPSMUtil.atualizaDadosCancelados(filial, requisicao, exame, material, bui);

        }

    }

    /**
     * Marks one exam of one request as cancelled by setting exr_statusautorizacaotiss to X. The
     * row is identified by branch, request, exam code and material code.
     */
    private static void atualizaDadosCancelados(String filial, String requisicao, String exame, String material, StringBuilder bui) {

        Statement st = Conexao.getStatement();

        try {

            bui.append("update examerequisicao set ");
            bui.append(" exr_statusautorizacaotiss = '").append("X").append("' ");
            bui.append("where fil_codigo = ").append(codigo(filial));
            bui.append(" and req_codigo = ").append(codigo(requisicao));
            // The exam code is the only quoted key. String.valueOf turns null into the text null,
            // and single quotes are doubled, so AB'C becomes 'AB''C'.
            bui.append(" and exa_codigo = '").append(String.valueOf(exame).replace("'", "''")).append("'");
            bui.append(" and mco_codigo  = ").append(codigo(material));

            // arquivaSQL runs only after the update succeeds. A key that fails to parse or an
            // update that fails lands in the catch, which shows the error, calls anulaSQL and
            // ignores any SQLException that anulaSQL throws.
            Conexao.executeUpdate(filial, st, bui.toString());
            Conexao.arquivaSQL();

        } catch (Exception e) {

            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar status da solicitação do exame.\n" + e.getMessage(), e.getStackTrace());

            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
            }

        } finally {
            Conexao.fecharStatement(st);
        }

    }

    /**
     * Works exactly like the cancellation writer but stores N.
     */
    private static void atualizaDadosNegados(String filial, String requisicao, String exame, String material, StringBuilder bui) {

        Statement st = Conexao.getStatement();

        try {

            bui.append("update examerequisicao set ");
            bui.append(" exr_statusautorizacaotiss = '").append("N").append("' ");
            bui.append("where fil_codigo = ").append(codigo(filial));
            bui.append(" and req_codigo = ").append(codigo(requisicao));
            bui.append(" and exa_codigo = '").append(String.valueOf(exame).replace("'", "''")).append("'");
            bui.append(" and mco_codigo  = ").append(codigo(material));

            Conexao.executeUpdate(filial, st, bui.toString());
            Conexao.arquivaSQL();

        } catch (Exception e) {

            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar status da solicitação do exame.\n" + e.getMessage(), e.getStackTrace());

            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
            }

        } finally {
            Conexao.fecharStatement(st);
        }

    }

    /**
     * Stores A and also clears the exam's deletion flag, date and user. It then clears the same
     * deletion columns on the whole request, so authorizing one exam brings back a request that
     * had been marked deleted.
     */
    private static void atualizaDadosAutorizados(String filial, String requisicao, String exame, String material, StringBuilder bui) {

        Statement st = Conexao.getStatement();

        try {

            bui.append("update examerequisicao set ");
            bui.append(" exr_statusautorizacaotiss = '").append("A").append("', ");
            bui.append(" exr_excluido = false, ");
            bui.append(" exr_dataexcluido = null, ");
            bui.append(" usr_codexcluido = null ");
            bui.append("where fil_codigo = ").append(codigo(filial));
            bui.append(" and req_codigo = ").append(codigo(requisicao));
            bui.append(" and exa_codigo = '").append(String.valueOf(exame).replace("'", "''")).append("'");
            bui.append(" and mco_codigo  = ").append(codigo(material));

            Conexao.executeUpdate(filial, st, bui.toString());
            Conexao.arquivaSQL();

            // A fresh builder is needed because it still holds the first statement; appending to
            // it would send both texts as one SQL string.
            bui = new StringBuilder();

            bui.append("update requisicao set ");
            bui.append(" req_excluida = false, ");
            bui.append(" req_dataexcluida = null, ");
            bui.append(" usr_codexcluida = null ");
            bui.append(" where fil_codigo = ").append(codigo(filial));
            bui.append(" and req_codigo = ").append(codigo(requisicao));

            // Each update gets its own arquivaSQL call. If this second update fails, the first has
            // already been passed to arquivaSQL before anulaSQL runs.
            Conexao.executeUpdate(filial, st, bui.toString());
            Conexao.arquivaSQL();

        } catch (Exception e) {

            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar status da solicitação do exame.\n" + e.getMessage(), e.getStackTrace());

            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
            }

        } finally {
            Conexao.fecharStatement(st);
        }

    }

    /**
     * Writes a new transaction sequence into the status-query configuration XML and saves the
     * whole XML on the convenios row for the given branch and agreement.
     */
    public static void atualizaConfiguracaoConsultaStatus(int sequencia, String xml, String filial, String convenio) {

        StringBuilder buf = new StringBuilder(xml);

        // troca o sequencial de transação gravado no XML de configuração pelo novo valor
        String seqAnterior = StringUtil.getValor(xml, "sequencialTransacao");
        // Rebuilds the exact element text in order to find it. With a stored value of 41 and
        // sequencia 42, <sequencialTransacao>41</sequencialTransacao> becomes
        // <sequencialTransacao>42</sequencialTransacao>, and only the first occurrence is changed.
        // If the element is not present literally, indexOf returns -1 and replace throws
        // StringIndexOutOfBoundsException outside the try, so it reaches the caller.
        String anterior = "<" + "sequencialTransacao" + ">" + seqAnterior + "</" + "sequencialTransacao" + ">";
        String novo = "<" + "sequencialTransacao" + ">" + sequencia + "</" + "sequencialTransacao" + ">";

        buf.replace(xml.indexOf(anterior), xml.indexOf(anterior) + anterior.length(), String.valueOf(novo));
        xml = buf.toString();
        // The same builder is cleared and reused to build the SQL.
        buf.setLength(0);

        Statement st = Conexao.getStatement();

        try {

            // Single quotes throughout the XML are doubled so that the whole document fits inside
            // one SQL literal.
            buf.append("update convenios set con_configstatustiss = '").append(xml.replace("'", "''")).append("' ");
            buf.append(" where fil_codigo = ").append(codigo(filial));
            buf.append("   and con_codigo = ").append(codigo(convenio));

            Conexao.executeUpdate(filial, st, buf.toString());
            Conexao.arquivaSQL();

        } catch (Exception e) {

            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar as configurações da solicitação de status autorização.\n" + e.getMessage(), e.getStackTrace());

            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
            }

        } finally {
            Conexao.fecharStatement(st);
        }

    }

    /**
     * Reads a request's newborn flag, membership number and card number into a Registro under the
     * keys recemNascido, matricula and cartao. With no matching row the Registro stays empty, and
     * with several rows the last row's values win. A null statement skips the query. Any exception
     * is shown, and the Registro is returned as filled so far.
     */
    public static Registro getInformacoesParaConsultaAutorizacao(String filial, String requisicao) {

        Registro info = new Registro();
        StringBuilder bui = new StringBuilder();

        bui.append("select r.req_neonato as recemNascido, ");
        bui.append(" r.req_matricula as matricula,  r.req_cartaoconvenio as cartao ");
        Statement st = Conexao.getStatement();

        try {

            bui.append(" from requisicao r  ");
            bui.append("where r.fil_codigo = ").append(codigo(filial)).append(" and r.req_codigo = ").append(codigo(requisicao));

            if (st != null) {

                ResultSet rs = Conexao.executeQuery(st, bui.toString());

                while (rs.next()) {

                    info.setValor("matricula", rs.getString("matricula"));
                    info.setValor("cartao", rs.getString("cartao"));
                    info.setValor("recemNascido", rs.getBoolean("recemNascido"));
                }
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }

        return info;
    }

    /**
     * Trims and parses a key as a long so it is embedded as a bare number; for example, " 12 "
     * becomes 12. Blank or non-numeric text raises NumberFormatException and null raises
     * NullPointerException. Every caller invokes this inside its try, so the error is shown to the
     * user instead of propagating.
     */
    private static long codigo(String valor) {
        return Long.parseLong(valor.trim());
    }

}
