package evtevex.apoio.servidorws.remover;

import evtevex.apoio.servidorws.Conexao;
import evtevex.apoio.servidorws.IServidorWS;
import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServidorWS implements IServidorWS {

    private Conexao conexao = null;
    private Logger logger;

    /**
     * Builds the "requisicoes" list for requisitions pending export to the convenio encoded in
     * chave. Each call consumes the pending entries through getOperacao.
     */
    public String getRequisicoes(String chave) {

        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);

        // st reads the pending entries and st2 performs the writes and secondary lookups. Both
        // stay open until the finally block.
        Statement st = this.conexao.getStatement();
        Statement st2 = this.conexao.getStatement();
        this.logger.log(Level.INFO, "Obtendo informacoes de requisicao para o convenio " + convenio + " na filial " + filial);
        StringBuilder buf = new StringBuilder();
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            buf.append(this.getOperacao(st, st2, filial, convenio, "requisicao"));
            String[] requisicoes = StringUtil.getValores(buf.toString(), "requisicao");

            buf.delete(0, buf.length());

            buf.append("select a.req_codigoapoiado, a.req_codigo, a.sit_codigo, a.med_conselho, a.med_crm, ");
            buf.append("a.req_data, ");
            buf.append("a.req_dtfatura, a.req_urgente, a.req_dataentregaprev, a.req_dclinicos, a.req_obs, ");
            buf.append("a.req_totpago, a.req_total, a.med_uf, a.req_horaentregaprev, a.req_horafatura, a.req_hora, ");
            buf.append("a.req_gestante, a.req_dum, a.req_anomes, a.req_idade, a.req_avisarpaciente, ");
            buf.append("a.req_titular, a.req_altura, a.req_peso, ");
            buf.append("a.req_datarequisicao, a.req_neonato ");
            buf.append("from requisicao a ");
            buf.append("where a.fil_codigo = ");
            // filial is concatenated into the SQL text, while the code arrives as a bound
            // parameter.
            buf.append(exigeNumero(filial));
            buf.append(" and a.req_codigo = ?");
            buf.append(" and a.req_excluida = false ");
            PreparedStatement pst = this.conexao.getPreparedStatement(buf.toString());

            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "requisicoes");
            xml.escrever("tipo", "lista");
            xml.abrir("valor");

            for (String r : requisicoes) {
                String codigo = StringUtil.getValor(r, "codigo");
                // Non-numeric codes are skipped and produce no element at all. A numeric code with
                // no live requisition still produces an empty <requisicao/> element.
                if (Funcoes.isNumeric(codigo)) {
                    // The same prepared statement is reused for each code, and only parameter 1
                    // changes.
                    pst.setInt(1, Integer.parseInt(codigo));
                    ResultSet rs = this.conexao.executeQuery(pst);
                    xml.abrir("requisicao");
                    if (rs.next()) {

                        xml.escrever("codigoApoio", rs.getString("req_codigoapoiado"));
                        xml.escrever("codigoEvtevex", rs.getString("req_codigo"));
                        xml.escrever("situacao", rs.getString("sit_codigo"));
                        xml.escrever("medicoConselho", rs.getString("med_conselho"));
                        xml.escrever("medicoCrm", rs.getString("med_crm"));
                        xml.escrever("medicoUf", rs.getString("med_uf"));
                        // Dates are written month first, MM/dd/yyyy. A null date is passed to
                        // Funcoes.formataData as is.
                        xml.escrever("data", Funcoes.formataData("MM/dd/yyyy", rs.getDate("req_data")));
                        xml.escrever("dataFatura", Funcoes.formataData("MM/dd/yyyy", rs.getDate("req_dtfatura")));
                        xml.escrever("urgente", rs.getString("req_urgente").equalsIgnoreCase("T") ? "true" : "false");
                        xml.escrever("dataEntregaPrevista", Funcoes.formataData("MM/dd/yyyy", rs.getDate("req_dataentregaprev")));
                        xml.escrever("dadosClinicos", rs.getString("req_dclinicos"));
                        xml.escrever("observacao", rs.getString("req_obs"));
                        xml.escrever("totalPago", rs.getString("req_totpago"));
                        xml.escrever("total", rs.getString("req_total"));
                        xml.escrever("horaEntregaPrevista", Funcoes.formataData("HH:mm", rs.getDate("req_horaentregaprev")));
                        xml.escrever("horaFatura", Funcoes.formataData("HH:mm", rs.getDate("req_horafatura")));
                        xml.escrever("hora", Funcoes.formataData("HH:mm", rs.getDate("req_hora")));
                        xml.escrever("gestante", rs.getString("req_gestante").equalsIgnoreCase("T") ? "true" : "false");
                        xml.escrever("dum", Funcoes.formataData("MM/dd/yyyy", rs.getDate("req_dum")));
                        xml.escrever("tipoIdade", rs.getString("req_anomes"));
                        xml.escrever("idade", rs.getString("req_idade"));
                        xml.escrever("avisarPaciente", rs.getString("req_avisarpaciente").equalsIgnoreCase("T") ? "true" : "false");
                        xml.escrever("titular", rs.getString("req_titular"));
                        xml.escrever("altura", rs.getString("req_altura"));
                        xml.escrever("peso", rs.getString("req_peso"));
                        xml.escrever("dataRequisicao", Funcoes.formataData("MM/dd/yyyy", rs.getDate("req_datarequisicao")));
                        // The constant comes first so that a null req_neonato yields "false".
                        xml.escrever("neoNatal", "T".equalsIgnoreCase(rs.getString("req_neonato")) ? "true" : "false");

                    }
                    xml.fechar("requisicao");
                }
            }

            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");

            // Reached only after the whole XML is built. Any exception skips it and calls anulaSQL
            // instead, which also covers the exported marks set in getOperacao.
            this.conexao.arquivaSQL();

            return this.montaXmlRetorno("1.0", "getRequisicoes", xml.getXML());

        } catch (Exception ex) {
            try {
                this.conexao.anulaSQL();
            } catch (Exception ex2) {
            }
            // Any exception, including a rejected filial or convenio, ends here. Its message is
            // embedded in the returned text, and no partial XML is sent.
            return "<erro>Erro ao recuperar requisicoes.</erro><mensagem>" + ex.getMessage() + "</mensagem>";
        } finally {
            // Both statements are closed on every path, including the early returns from the catch
            // block.
            this.conexao.fecharStatement(st);
            this.conexao.fecharStatement(st2);
        }
    }

    /**
     * Returns one exam's result, method and situation for the requisicao, exame and material named
     * in parametros, wrapped for the given versao.
     */
    private String getExameRequisicao(String chave, String versao, String[] parametros) {

        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);

        String requisicao = "";
        String exame = "";
        String material = "";
        Statement st = this.conexao.getStatement();

        // Parameter names are matched ignoring case. A name that is repeated keeps its last value,
        // and a name that is absent stays "".
        for (String s : parametros) {
            if (StringUtil.getValor(s, "nome").equalsIgnoreCase("requisicao")) {
                requisicao = StringUtil.getValor(s, "valor");
            } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("exame")) {
                exame = StringUtil.getValor(s, "valor");
            } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("material")) {
                material = StringUtil.getValor(s, "valor");
            }
        }
        this.logger.log(Level.INFO, "Obtendo informacoes do exame " + exame + " na requisicao " + requisicao + " para o convenio " + convenio + " na filial " + filial);
        StringBuilder buf = new StringBuilder();
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            buf.append(" select pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, ");
            buf.append(" a.exr_datadigita, a.met_codigo, b.met_descricao, a.exr_situacao ");
            buf.append(" from examerequisicao a ");
            buf.append(" left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo ");
            buf.append(" where ");
            buf.append(" a.fil_codigo = ").append(exigeNumero(filial)).append(" and ");
            buf.append(" a.req_codigo = ?").append(" and ");
            buf.append(" a.exa_codigo = ?").append(" and ");
            buf.append(" a.mco_codigo = ?");
            buf.append(" and a.exr_excluido = false ");

            // These default to "" so that the XML below can always be written, even when no row is
            // found.
            String xmlResultado = "";
            String dataResultado = "";
            String metodoResultado = "";
            String metodoDescricao = "";
            String situacaoExame = "";
            this.logger.log(Level.INFO, buf.toString());
            ResultSet rs = null;
            try {
                // requisicao, exame e material vem do cliente: passados como parametros da consulta
                PreparedStatement pst = this.conexao.getPreparedStatement(buf.toString());
                // A non-numeric requisicao or material throws NumberFormatException here. The
                // outer catch turns that into an <erro> string.
                pst.setInt(1, Integer.parseInt(requisicao));
                pst.setString(2, exame);
                pst.setInt(3, Integer.parseInt(material));
                rs = pst.executeQuery();
                // When no row matches, every derived field stays "". The XML is still produced
                // with empty values, and situacaoExame "" is not treated as partial.
                if (rs.next()) {
                    // Only versions "1.0" and "1.1" fill the result. Any other version leaves it
                    // empty, though the other fields are still sent.
                    if (versao.equalsIgnoreCase("1.0")) {
                        xmlResultado = Resultado.getResultadoExportacao(rs.getString("exr_resultado"), true);
                    } else if (versao.equalsIgnoreCase("1.1")) {
                        xmlResultado = StringUtil.compactar(rs.getString("exr_resultado"));
                    }
                    dataResultado = Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_datadigita"));
                    metodoResultado = rs.getString("met_codigo");
                    metodoDescricao = rs.getString("met_descricao");
                    situacaoExame = rs.getString("exr_situacao");
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }


            xml.abrir("parametros");

            xml.abrir("parametro");
            xml.escrever("nome", "requisicao");
            xml.escrever("tipo", "numero");
            xml.escrever("valor", requisicao);
            xml.fechar("parametro");

            xml.abrir("parametro");
            xml.escrever("nome", "exame");
            xml.escrever("tipo", "texto");
            xml.escrever("valor", exame);
            xml.fechar("parametro");

            xml.abrir("parametro");
            xml.escrever("nome", "material");
            xml.escrever("tipo", "numero");
            xml.escrever("valor", material);
            xml.fechar("parametro");

            xml.abrir("parametro");
            xml.escrever("nome", "dataResultado");
            xml.escrever("tipo", "Data");
            xml.escrever("valor", dataResultado);
            xml.fechar("parametro");

            xml.abrir("parametro");
            xml.escrever("nome", "codigoMetodo");
            xml.escrever("tipo", "numero");
            xml.escrever("valor", metodoResultado);
            xml.fechar("parametro");

            xml.abrir("parametro");
            xml.escrever("nome", "descricaoMetodo");
            xml.escrever("tipo", "texto");
            xml.escrever("valor", metodoDescricao);
            xml.fechar("parametro");

            xml.abrir("parametro");
            // A partial exam ("P") has its result blanked unless enviaExameParcial is set to
            // something other than "false". Any such value lets the result through, but
            // considerarparcial below is true only for exactly "true".
            if (situacaoExame.equalsIgnoreCase("P")
                    && (Funcoes.textoVazio(ParametrosLocais.getParametro("enviaExameParcial")) ||
                    ParametrosLocais.getParametro("enviaExameParcial").equalsIgnoreCase("false"))) {
                xml.escrever("nome", "resultado");
                xml.escrever("tipo", "xml");
                xml.escrever("valor", "");
                xml.fechar("parametro");
            } else {
                xml.escrever("nome", "resultado");
                xml.escrever("tipo", "xml");
                xml.escrever("valor", xmlResultado);
                xml.fechar("parametro");
            }


            xml.abrir("parametro");
            xml.escrever("nome", "situacao");
            xml.escrever("tipo", "texto");
            xml.escrever("valor", situacaoExame);
            xml.fechar("parametro");

            xml.abrir("parametro");
            xml.escrever("nome", "considerarparcial");
            xml.escrever("tipo", "boolean");
            xml.escrever("valor", "true".equalsIgnoreCase(ParametrosLocais.getParametro("enviaExameParcial")) ? "true" : "false");
            xml.fechar("parametro");


            xml.fechar("parametros");

            this.conexao.fecharStatement(st);
        } catch (Exception e) {
            return "<erro>" + e.getMessage() + "</erro>";
        }
        return this.montaXmlRetorno(versao, "getRequisicao", xml.getXML());
    }

    /**
     * Builds the exam status list for exam entries pending export. Deletions are reported as
     * requisicao_excluir and everything else as requisicao.
     */
    public String getExamesRequisicao(String chave) {

        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);

        Statement st = this.conexao.getStatement();
        Statement st2 = this.conexao.getStatement();
        this.logger.log(Level.INFO, "Obtendo situacao/resultados de exames para o convenio " + convenio + " na filial " + filial);
        StringBuilder buf = new StringBuilder();
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            buf.append(this.getOperacao(st, st2, filial, convenio, "examerequisicao"));
            String[] exames = StringUtil.getValores(buf.toString(), "examerequisicao");

            buf.delete(0, buf.length());

            buf.append("select a.req_codigo, b.req_codigoapoiado, a.exr_situacao,  ");
            buf.append("a.exr_datamaterial, a.exr_datadigita, a.exr_dataassina, ");
            buf.append("a.exr_dataentregaprev, ");
            buf.append("a.exr_resposta, a.met_codigo, a.usr_codassina, ");
            buf.append("a.exa_codigo, a.mco_codigo, ");
            buf.append("a.exr_descricaomaterial, ");
            buf.append("a.exr_obs, a.exr_datacortesia, a.usr_codcortesia, ");
            buf.append("a.exr_data, a.exr_intervalojejum, ");
            buf.append("a.exr_codexameorigem, a.exr_codmatorigem ");
            buf.append("from examerequisicao a ");
            buf.append("left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("where a.fil_codigo = ");
            buf.append(exigeNumero(filial));
            buf.append(" and a.req_codigo = ?");
            buf.append(" and a.exa_codigo = ?");
            buf.append(" and a.mco_codigo = ?");
            buf.append(" and a.exr_excluido = false ");
            // This condition drops rows without a matching requisicao, so the left join behaves
            // like an inner join.
            buf.append(" and b.req_excluida = false ");
            PreparedStatement pst = this.conexao.getPreparedStatement(buf.toString());

            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "requisicoes");
            xml.escrever("tipo", "lista");
            xml.abrir("valor");

            for (String s : exames) {
                String codigo = StringUtil.getValor(s, "codigo");
                String exame = StringUtil.getValor(s, "exame");
                String material = StringUtil.getValor(s, "material");
                String operacao = StringUtil.getValor(s, "operacao");
                // Entries whose codigo or material is not numeric are skipped silently, with no
                // XML output and no error.
                if (Funcoes.isNumeric(codigo) && Funcoes.isNumeric(material)) {
                    pst.setInt(1, Integer.parseInt(codigo));
                    pst.setString(2, exame);
                    pst.setInt(3, Integer.parseInt(material));
                    ResultSet rs = this.conexao.executeQuery(pst);
                    // A "D" operation reports the requisition as removed. It uses only the
                    // req_codigoapoiado looked up through st2 and ignores rs, so it works even
                    // when the exam row no longer matches the main query.
                    if (!Funcoes.textoVazio(operacao) && operacao.equalsIgnoreCase("D")) {
                        StringBuilder bui = new StringBuilder();
                        bui.append("select req_codigoapoiado from requisicao where fil_codigo = ");
                        bui.append(filial);
                        bui.append(" and req_codigo = ");
                        bui.append(codigo);
                        ResultSet rDelete = this.conexao.executeQuery(st2, bui.toString());
                        if (rDelete.next()) {
                            xml.abrir("requisicao_excluir");
                            xml.escrever("codigoApoio", rDelete.getString("req_codigoapoiado"));
                            xml.escrever("exame", exame);
                            xml.escrever("material", material);
                            xml.fechar("requisicao_excluir");
                        }
                    } else {
                        if (rs.next()) {
                            xml.abrir("requisicao");
                            xml.escrever("codigoApoio", rs.getString("req_codigoapoiado"));
                            xml.escrever("codigoEvtevex", rs.getString("req_codigo"));
                            xml.escrever("exame", exame);
                            xml.escrever("material", material);
                            xml.escrever("situacao", rs.getString("exr_situacao"));
                            xml.escrever("dataMaterial", Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_datamaterial")));
                            xml.escrever("dataDigitacao", Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_datadigita")));
                            xml.escrever("dataAssinatura", Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_dataassina")));
                            xml.escrever("dataEntregaPrevista", Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_dataentregaprev")));
                            xml.escrever("resposta", rs.getString("exr_resposta"));
                            xml.escrever("metodo", rs.getString("met_codigo"));
                            xml.escrever("usuarioAssinatura", rs.getString("usr_codassina"));
                            xml.escrever("materialDescricao", rs.getString("exr_descricaomaterial"));
                            xml.escrever("observacao", rs.getString("exr_obs"));
                            xml.escrever("dataCortesia", Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_datacortesia")));
                            xml.escrever("usuarioCortesia", rs.getString("usr_codcortesia"));
                            xml.escrever("data", Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_data")));
                            xml.escrever("tempoJejum", Funcoes.formataData("HH:mm", rs.getDate("exr_intervalojejum")));
                            xml.escrever("exameOrigem", rs.getString("exr_codexameorigem"));
                            xml.escrever("materialOrigem", rs.getString("exr_codmatorigem"));
                            xml.fechar("requisicao");
                        }
                    }
                }
            }

            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");

            this.conexao.arquivaSQL();

        } catch (SQLException e) {
            // Only SQLException triggers anulaSQL. An XMLStringBuilderException returns an error
            // without it, and other runtime exceptions propagate out of the method.
            try {
                this.conexao.anulaSQL();
            } catch (Exception e2) {
            }

            StringBuilder tmp = new StringBuilder();
            // The error text carries the message followed by one stack frame per line.
            tmp.append(e.getMessage()).append("\n");
            for (StackTraceElement s : e.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }
            return "<erro>" + tmp.toString() + "</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>" + e.getMessage() + "</erro>";
        } finally {
            this.conexao.fecharStatement(st);
            this.conexao.fecharStatement(st2);
        }
        // Reached only when no catch returned. The finally block has already closed both
        // statements by this point.
        return this.montaXmlRetorno("1.0", "getExameRequisicao", xml.getXML());
    }

    /**
     * Guards values that are concatenated into SQL text. A non-numeric value is rejected with an
     * SQLException, so it reaches the callers' SQLException handling like any database failure.
     */
    private static String exigeNumero(String valor) throws SQLException {
        if (!Funcoes.isNumeric(valor)) {
            throw new SQLException("Codigo invalido.");
        }
        return valor;
    }

    /**
     * Collects the pending exportaapoio rows for one filial, convenio and table, oldest epa_codigo
     * first, marks each one exported and returns their epa_operacao fragments joined in that
     * order. Callers split the result by tag with StringUtil.getValores, so each fragment must be
     * a complete tagged element. No pending rows gives an empty string.
     */
    private String getOperacao(Statement st, Statement st2, String filial, String convenio, String tabela) throws SQLException {

        // filial and convenio are concatenated into the SQL text below, so both must pass
        // exigeNumero first.
        filial = exigeNumero(filial);
        convenio = exigeNumero(convenio);

        this.logger.log(Level.INFO, "Buscando novas atualizacoes para o convenio " + convenio + " na filial " + filial + " na tabela " + tabela);

        StringBuilder bui = new StringBuilder();
        StringBuilder buf = new StringBuilder();
        bui.append("select epa_codigo, epa_operacao from exportaapoio where fil_codigo = ");
        bui.append(filial);
        bui.append(" and con_codigo = ");
        bui.append(convenio);
        bui.append(" and epa_tabela = ");
        bui.append("'").append(tabela).append("'");
        bui.append(" and (epa_exportado = false or epa_exportado is null) order by epa_codigo ");
        ResultSet rs = this.conexao.executeQuery(st, bui.toString());
        bui.delete(0, bui.length());
        // Writes go through st2 because running another statement on st would close the result set
        // being read here.
        while (rs.next()) {
            buf.delete(0, buf.length());
            buf.append("update exportaapoio set epa_exportado = true where fil_codigo = ");
            buf.append(filial);
            buf.append(" and epa_codigo = ");
            buf.append(rs.getString("epa_codigo"));
            this.logger.log(Level.INFO, buf.toString());
            // A row is marked exported as soon as it is read, before the caller has built its
            // response. Whether that mark is kept depends on the caller reaching arquivaSQL rather
            // than anulaSQL.
            this.conexao.execute(filial, st2, buf.toString());

            //Exclui lixos - todos que ja foram exportados a mais de 60 dias
            buf.delete(0, buf.length());
            // This purge runs once per pending row. When nothing is pending, nothing is purged.
            buf.append("delete from exportaapoio where fil_codigo = ");
            buf.append(filial);
            buf.append(" and con_codigo = ");
            buf.append(convenio);
            buf.append(" and epa_datahora < current_date - 60 and epa_exportado = true ");
            this.conexao.execute(filial, st2, buf.toString());

            bui.append(rs.getString("epa_operacao"));
        }

        return bui.toString();
    }
}
