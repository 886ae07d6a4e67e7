package evtevex.apoio.servidorws;

import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Web service side that answers with XML built from the laboratory tables; every query is scoped
 * by the branch code (fil_codigo) taken from the request.
 */
public class ServidorWSMilenia implements IServidorWS {

    /**
     * Shared connection; every method borrows statements from it and hands them back with
     * fecharStatement.
     */
    Conexao conexao = null;

    /**
     * System settings that getParametrosGerais reports, one parameter element each.
     */
    private boolean upperCase;
    private boolean buscaCPF;
    private boolean ordenarSetor;
    private boolean needConferencia;
    private String mascaraFone;
    private int layCodigo;
    private boolean obrigaDosagem;

    /**
     * Exam description, version 1.0: exam, its materials and, per material, the report models for
     * the agreement's layout. On any SQL or XML error the partial document is dropped and only an
     * erro element is returned.
     */
    private XMLStringBuilder xmlExameVersao1_0 (String filial, String codigoConvenio, String exame, String material) {
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            // Three result sets are nested (exam, material, model). Each level reads from its own
            // statement so the outer one stays open while the inner one is walked.
            Statement st = conexao.getStatement();
            Statement st2 = conexao.getStatement();
            Statement st3 = conexao.getStatement();

            // Shadows the layCodigo field: models are chosen by the agreement's own layout, not by
            // the system setting.
            String layCodigo = "";

            this.escreverLog("Obtendo xml do exame " + exame + " para o convenio " + codigoConvenio +
                " na filial " + filial);

            // Obtem o layout de apoio do convenio
            StringBuilder buf = new StringBuilder();
            buf.append("select lay_codigoapoio from convenios where fil_codigo = ");
            buf.append(numero(filial)).append(" and con_codigo = ").append(numero(codigoConvenio));
            ResultSet rs = conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                // getInt yields 0 for a SQL NULL, so an agreement without a layout gives "0", not
                // an empty string.
                layCodigo = Integer.toString(rs.getInt("lay_codigoapoio"));
            }

            // Dados do exame
            buf.setLength(0);
            buf.append("select a.exa_codigo, a.exa_descricao, a.exa_diagnostico, a.exa_interferencia ");
            buf.append("from exames a ");
            buf.append("where a.fil_codigo = ");
            buf.append(numero(filial));
            buf.append(" and exa_codigo = ?");
            // The exam code is bound as a parameter; only values that passed numero are written
            // into the SQL text.
            rs = consultar(st, buf.toString(), exame);

            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "exame");
            xml.escrever("tipo", "xml");
            xml.abrir("valor");

            // An unknown exam still yields the parametros/parametro/valor wrapper, just with an
            // empty valor.
            if (rs.next()) {
                xml.abrir("exame");
                xml.escrever("codigo", rs.getString("exa_codigo"));
                xml.escrever("descricao", StringUtil.tratarEntidadesHTML(rs.getString("exa_descricao")));
                // Every "<br>" in the diagnosis becomes a line break in the XML.
                xml.escrever("diagnostico", StringUtil.tratarEntidadesHTML(rs.getString("exa_diagnostico")).replaceAll("<br>", "\n"));

                xml.abrir("materiais");

                // Dados do material
                buf.setLength(0);
                buf.append("select a.exa_codigo, a.mco_codigo, a.emc_default, a.emc_pergunta, a.emc_preparo, a.emc_instrcoleta, a.");
                buf.append("emc_prepamostra, a.emc_inadequada, a.prz_codigo, a.met_codigo, a.emc_ordem, a.emc_pagina, a.");
                buf.append("emc_conservacao, a.emc_diasconserva, a.emc_temperaturainicial, a.emc_temperaturafinal, a.");
                buf.append("emc_referencia, a.emc_solicitarjejum, a.emc_obrigamedicamento, a.");
                buf.append("emc_marcarexterno, a.emc_obrigadum, a.emc_obrigapeso, a.emc_obrigaaltura, a.emc_obrigavolume, a.emc_obrigatempodiurese, ");
                buf.append("b.prz_descricao, c.met_descricao, d.mco_descricao ");
                buf.append("from examematcoleta a ");
                buf.append("left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo = b.prz_codigo ");
                buf.append("left join metodologia c on a.fil_codigo = c.fil_codigo and a.met_codigo = c.met_codigo ");
                buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
                buf.append("where a.fil_codigo = ");
                buf.append(numero(filial));
                buf.append(" and a.exa_codigo = ?");
                // Without a material code every material of the exam is listed; with one, only
                // that material.
                if (!Funcoes.textoVazio(material)) {
                    buf.append(" and a.mco_codigo = ").append(numero(material));
                }
                // Materials flagged as forbidden for support are never sent.
                buf.append(" and a.emc_proibidoapoio = false ");

                ResultSet rs2 = consultar(st2, buf.toString(), rs.getString("exa_codigo"));
                while (rs2.next()) {
                    xml.abrir("material");
                    xml.escrever("codigo", rs2.getString("mco_codigo"));
                    xml.escrever("prazoEntrega", StringUtil.tratarEntidadesHTML(rs2.getString("prz_descricao")));
                    xml.abrir("modelos");

                    // Modelo de laudo
                    buf.setLength(0);
                    buf.append("select a.*, b.met_descricao from examelayoutmetodo a ");
                    buf.append(" left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo");
                    buf.append(" where a.fil_codigo = ").append(numero(filial)).append(" and ");
                    buf.append(" a.exa_codigo = ? and ");
                    buf.append(" a.mco_codigo = ").append(numero(rs2.getString("mco_codigo"))).append(" and ");
                    // Appended without numero, because it comes from getInt above and is always an
                    // integer text.
                    buf.append(" a.lay_codigo = ").append(layCodigo);
                    ResultSet rs3 = consultar(st3, buf.toString(), rs2.getString("exa_codigo"));
                    while (rs3.next()) {
                        xml.abrir("modelo");
                        xml.abrir("metodo");
                        xml.escrever("codigo", rs3.getString("met_codigo"));
                        xml.escrever("descricao", StringUtil.tratarEntidadesHTML(rs3.getString("met_descricao")));
                        xml.fechar("metodo");
                        xml.abrir("idade");
                        xml.escrever("idadeInicio", rs3.getString("ela_idadeini"));
                        xml.escrever("tipoIdadeInicio", rs3.getString("ela_idadeinitipo"));
                        xml.escrever("idadeFim", rs3.getString("ela_idadefim"));
                        xml.escrever("tipoIdadeFim", rs3.getString("ela_idadefimtipo"));
                        xml.fechar("idade");
                        xml.escrever("formato", DialogoConfigurador.getAtributosParaExportacao(rs3.getString("elm_formato"), true));
                        xml.fechar("modelo");
                    }

                    rs3.close();
                    xml.fechar("modelos");
                    xml.fechar("material");
                }

                xml.fechar("materiais");
                xml.fechar("exame");
            }

            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");

            conexao.fecharStatement(st3);
            conexao.fecharStatement(st2);
            conexao.fecharStatement(st);
        } catch (SQLException e) {
            // Discards whatever was written so far, so the caller never gets half-closed elements.
            xml = new XMLStringBuilder();
            xml.escrever("erro", e.getMessage());
        } catch (XMLStringBuilderException e) {
            xml = new XMLStringBuilder();
            xml.escrever("erro", e.getMessage());
        }
        return xml;
    }
    /**
     * Exam description, version 1.1: full exam data, its sectors, and per material the collection
     * data and its principles. Errors are handled the same way as in version 1.0.
     */
    private XMLStringBuilder xmlExameVersao1_1 (String filial, String codigoConvenio, String exame, String material) {
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            Statement st = conexao.getStatement();
            Statement st2 = conexao.getStatement();
            Statement st3 = conexao.getStatement();

            this.escreverLog("Obtendo xml do exame " + exame + " para o convenio " + codigoConvenio +
                " na filial " + filial);

            // Dados do exame
            StringBuilder buf = new StringBuilder();
            buf.setLength(0);
            buf.append("select a.exa_codigo, a.exa_descricao, a.exa_sexo, a.exa_horaentrada, ");
            buf.append("a.exa_horasaida, a.exa_filtro, a.exa_diagnostico, a.exa_interferencia, a.exa_sinonimo, ");
            buf.append("a.exa_idademax, a.exa_idademin, a.exa_idademaxtipo, a.exa_idademintipo, ");
            buf.append("a.exa_qtdeamostras, a.exa_autorizacao, a.exa_proibido ");
            buf.append("from exames a ");
            buf.append("where a.fil_codigo = ");
            buf.append(numero(filial));
            buf.append(" and exa_codigo = ?");
            ResultSet rs = consultar(st, buf.toString(), exame);

            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "exame");
            xml.escrever("tipo", "xml");
            xml.abrir("valor");

            if (rs.next()) {
                xml.abrir("exame");
                xml.escrever("codigo", rs.getString("exa_codigo"));
                xml.escrever("descricao", StringUtil.textoDB(rs.getString("exa_descricao")));
                xml.escrever("sexo", StringUtil.textoDB(rs.getString("exa_sexo")));
                xml.escrever("horaEntrada", StringUtil.textoDB(rs.getString("exa_horaentrada")));
                xml.escrever("horaSaida", StringUtil.textoDB(rs.getString("exa_horasaida")));
                xml.escrever("filtro", StringUtil.textoDB(rs.getString("exa_filtro")));
                xml.escrever("diagnostico", StringUtil.textoDB(rs.getString("exa_diagnostico")));
                xml.escrever("interferencia", StringUtil.textoDB(rs.getString("exa_interferencia")));
                xml.escrever("sinonimo", StringUtil.textoDB(rs.getString("exa_sinonimo")));
                xml.escrever("idadeMaxima", StringUtil.textoDB(rs.getString("exa_idademax")));
                xml.escrever("idadeMinima", StringUtil.textoDB(rs.getString("exa_idademin")));
                xml.escrever("idadeMaximaTipo", StringUtil.textoDB(rs.getString("exa_idademaxtipo")));
                xml.escrever("idadeMinimaTipo", StringUtil.textoDB(rs.getString("exa_idademintipo")));
                xml.escrever("qtdeAmostras", StringUtil.textoDB(rs.getString("exa_qtdeamostras")));
                xml.escrever("autorizacao", StringUtil.textoDB(rs.getString("exa_autorizacao")));
                // Booleans are always written as the literals true or false. A SQL NULL reads as
                // false.
                xml.escrever("proibido", rs.getBoolean("exa_proibido") ? "true" : "false");

                xml.abrir("setores");
                buf.setLength(0);
                buf.append("select exa_codigo, set_codigo, ese_default from examesetor where fil_codigo = ");
                buf.append(numero(filial));
                buf.append(" and exa_codigo = ?");
                ResultSet rs2 = consultar(st2, buf.toString(), rs.getString("exa_codigo"));
                while (rs2.next()) {
                    xml.abrir("setor");
                    xml.escrever("codigoExame", rs2.getString("exa_codigo"));
                    xml.escrever("codigoSetor", rs2.getString("set_codigo"));
                    xml.escrever("default", rs2.getBoolean("ese_default") ? "true" : "false");
                    xml.fechar("setor");
                }
                // Closed here because rs2 is reused below for the materials.
                rs2.close();
                xml.fechar("setores");

                xml.abrir("materiais");

                // Dados do material
                buf.setLength(0);
                buf.append("select a.exa_codigo, a.mco_codigo, a.emc_default, a.emc_pergunta, a.emc_preparo, a.emc_instrcoleta, a.");
                buf.append("emc_prepamostra, a.emc_inadequada, a.prz_codigo, a.met_codigo, a.emc_ordem, a.emc_pagina, a.");
                buf.append("emc_conservacao, a.emc_diasconserva, a.emc_temperaturainicial, a.emc_temperaturafinal, a.");
                buf.append("emc_referencia, a.emc_solicitarjejum, a.emc_obrigamedicamento, a.");
                buf.append("emc_marcarexterno, a.emc_obrigadum, a.emc_obrigapeso, a.emc_obrigaaltura, a.emc_obrigavolume, a.emc_obrigatempodiurese, ");
                buf.append("b.prz_descricao, c.met_descricao, d.mco_descricao ");
                buf.append("from examematcoleta a ");
                buf.append("left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo = b.prz_codigo ");
                buf.append("left join metodologia c on a.fil_codigo = c.fil_codigo and a.met_codigo = c.met_codigo ");
                buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
                buf.append("where a.fil_codigo = ");
                buf.append(numero(filial));
                buf.append(" and a.exa_codigo = ?");
                if (!Funcoes.textoVazio(material)) {
                    buf.append(" and a.mco_codigo = ").append(numero(material));
                }
                buf.append(" and a.emc_proibidoapoio = false ");

                rs2 = consultar(st2, buf.toString(), rs.getString("exa_codigo"));
                while (rs2.next()) {
                    xml.abrir("material");
                    xml.escrever("codigoExame", rs2.getString("exa_codigo"));
                    xml.escrever("codigo", rs2.getString("mco_codigo"));
                    xml.escrever("default", rs2.getBoolean("emc_default") ? "true" : "false");
                    xml.escrever("pergunta", StringUtil.textoDB(rs2.getString("emc_pergunta")));
                    xml.escrever("preparo", StringUtil.textoDB(rs2.getString("emc_preparo")));
                    xml.escrever("instrucaoColeta", StringUtil.textoDB(rs2.getString("emc_instrcoleta")));
                    xml.escrever("preparoAmostra", StringUtil.textoDB(rs2.getString("emc_prepamostra")));
                    xml.escrever("inadequada", StringUtil.textoDB(rs2.getString("emc_inadequada")));
                    // The agreement may override the material's delivery term. The override code
                    // goes out here.
                    xml.escrever("prazo", this.pegaPrazoEntregaConvenio(filial, rs2.getString("prz_codigo"), rs2.getString("exa_codigo"), rs2.getString("mco_codigo"), codigoConvenio));
                    xml.escrever("metodo", rs2.getString("met_codigo"));
                    xml.escrever("ordem", rs2.getString("emc_ordem"));
                    xml.escrever("pagina", rs2.getString("emc_pagina"));
                    xml.escrever("conservacao", StringUtil.textoDB(rs2.getString("emc_conservacao")));
                    xml.escrever("diasConserva", rs2.getString("emc_diasconserva"));
                    xml.escrever("temperaturaInicial", StringUtil.textoDB(rs2.getString("emc_temperaturainicial")));
                    xml.escrever("temperaturaFinal", StringUtil.textoDB(rs2.getString("emc_temperaturafinal")));
                    xml.escrever("referencia", StringUtil.textoDB(rs2.getString("emc_referencia")));
                    xml.escrever("solicitarJejum", rs2.getBoolean("emc_solicitarjejum") ? "true" : "false");
                    xml.escrever("obrigaMedicamento", rs2.getBoolean("emc_obrigamedicamento") ? "true" : "false");
                    xml.escrever("marcarExterno", rs2.getBoolean("emc_marcarexterno") ? "true" : "false");
                    xml.escrever("obrigaDum", rs2.getBoolean("emc_obrigadum") ? "true" : "false");
                    xml.escrever("obrigaPeso", rs2.getBoolean("emc_obrigapeso") ? "true" : "false");
                    xml.escrever("obrigaAltura", rs2.getBoolean("emc_obrigaaltura") ? "true" : "false");
                    xml.escrever("obrigaVolume", rs2.getBoolean("emc_obrigavolume") ? "true" : "false");
                    xml.escrever("obrigaTempoDiurese", rs2.getBoolean("emc_obrigatempodiurese") ? "true" : "false");
                    // The description is looked up from the material's own term code, not from the
                    // override written in prazo.
                    xml.escrever("prazoDescricao", StringUtil.textoDB(this.pegaPrazoDescricao(filial, rs2.getString("prz_codigo"))));
                    xml.escrever("metodoDescricao", StringUtil.textoDB(rs2.getString("met_descricao")));
                    xml.escrever("materialDescricao", StringUtil.textoDB(rs2.getString("mco_descricao")));

                    xml.abrir("principios");

                    // Dados dos principios do material
                    buf.setLength(0);
                    buf.append("select exa_codigo, mco_codigo, prc_codigo, exp_mensagem ");
                    buf.append("from examesprincipios ");
                    buf.append("where fil_codigo = ");
                    buf.append(numero(filial));
                    buf.append(" and exa_codigo = ?");
                    buf.append(" and mco_codigo = ").append(numero(rs2.getString("mco_codigo")));
                    
                    ResultSet rs3 = consultar(st3, buf.toString(), rs2.getString("exa_codigo"));
                    while (rs3.next()) {
                        xml.abrir("principio");
                        xml.escrever("codigoExame", rs3.getString("exa_codigo"));
                        xml.escrever("codigoMaterial", rs3.getString("mco_codigo"));
                        xml.escrever("codigoPrincipio", rs3.getString("prc_codigo"));
                        xml.escrever("mensagem", rs3.getString("exp_mensagem"));
                        xml.fechar("principio");
                    }

                    rs3.close();
                    xml.fechar("principios");
                    xml.fechar("material");
                }

                xml.fechar("materiais");
                xml.fechar("exame");
            }

            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");

            conexao.fecharStatement(st3);
            conexao.fecharStatement(st2);
            conexao.fecharStatement(st);
        } catch (SQLException e) {
            xml = new XMLStringBuilder();
            xml.escrever("erro", e.getMessage());
        } catch (XMLStringBuilderException e) {
            xml = new XMLStringBuilder();
            xml.escrever("erro", e.getMessage());
        }
        return xml;
    }

    /**
     * Returns the agreement-specific delivery term code for exam, material and agreement, or
     * prazoOriginal when there is none. Only the first matching row counts.
     */
    private String pegaPrazoEntregaConvenio (String codigoFilial, String prazoOriginal, String exame, String material, String convenio) throws SQLException {
        String retorno = prazoOriginal;
        this.escreverLog("Obtendo prazo de entrega para o convenio " + convenio + " na filial " + codigoFilial +
            " para o exame " + exame + " e o prazo original " + prazoOriginal);
        StringBuilder buf = new StringBuilder();
        buf.append("select prz_codigo from examematconvenioprazo where fil_codigo = ").append(numero(codigoFilial));
        buf.append(" and exa_codigo = ? ");
        buf.append(" and mco_codigo = ").append(numero(material));
        buf.append(" and con_codigo = ").append(numero(convenio));
        Statement st = conexao.getStatement();
        ResultSet rs = consultar(st, buf.toString(), exame);
        if (rs.next()) {
            retorno = rs.getString("prz_codigo");
        }
        rs.close();
        conexao.fecharStatement(st);
        return retorno;
    }
    /**
     * Description of a delivery term, or "" when no row matches. A null term makes numero return
     * null, which is written into the SQL as the text null, so no row matches.
     */
    private String pegaPrazoDescricao (String codigoFilial, String prazo) throws SQLException {
        String retorno = "";
        this.escreverLog("Obtendo descrição do prazo de entrega na filial " + codigoFilial + " para o o prazo " + prazo);
        StringBuilder buf = new StringBuilder();
        buf.append("select prz_descricao from prazoentrega where fil_codigo = ").append(numero(codigoFilial));
        buf.append(" and prz_codigo = ").append(numero(prazo));
        Statement st = conexao.getStatement();
        ResultSet rs = conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            retorno = rs.getString("prz_descricao");
        }
        conexao.fecharStatement(st);
        return retorno;
    }

    /**
     * Reports the system settings as typed parameters (boolean, texto, numero). Only request
     * version 1.0 is answered.
     */
    private String getParametrosGerais(String xmlRecebimento) {
        String versao = StringUtil.getValor(xmlRecebimento, "versao");
        String retorno = "<erro>Não foi possível recuperar os parâmetros do sistema</erro>";

        this.escreverLog("Obtendo os parâmetros do sistema");

        // Any other version gets an erro element instead of the settings.
        if (versao.equalsIgnoreCase("1.0")) {
            try {
                XMLStringBuilder xml = new XMLStringBuilder();
                xml.abrir("parametros");

                xml.abrir("parametro");
                xml.escrever("nome", "upperCase");
                xml.escrever("tipo", "boolean");
                xml.escrever("valor", this.upperCase ? "true" : "false");
                xml.fechar("parametro");

                xml.abrir("parametro");
                xml.escrever("nome", "ordenarSetor");
                xml.escrever("tipo", "boolean");
                xml.escrever("valor", this.ordenarSetor ? "true" : "false");
                xml.fechar("parametro");

                xml.abrir("parametro");
                xml.escrever("nome", "conferencia");
                xml.escrever("tipo", "boolean");
                xml.escrever("valor", this.needConferencia ? "true" : "false");
                xml.fechar("parametro");

                xml.abrir("parametro");
                xml.escrever("nome", "mascara");
                xml.escrever("tipo", "texto");
                xml.escrever("valor", this.mascaraFone);
                xml.fechar("parametro");

                xml.abrir("parametro");
                xml.escrever("nome", "layout");
                xml.escrever("tipo", "numero");
                xml.escrever("valor", Integer.toString(this.layCodigo));
                xml.fechar("parametro");

                xml.abrir("parametro");
                xml.escrever("nome", "obrigaDosagem");
                xml.escrever("tipo", "boolean");
                xml.escrever("valor", this.obrigaDosagem ? "true" : "false");
                xml.fechar("parametro");

                xml.abrir("parametro");
                xml.escrever("nome", "buscaCPF");
                xml.escrever("tipo", "boolean");
                xml.escrever("valor", this.buscaCPF ? "true" : "false");
                xml.fechar("parametro");

                xml.fechar("parametros");

                retorno = this.montaXmlRetorno(versao, "getParametrosGerais", xml.getXML());
            } catch (XMLStringBuilderException e) {
                retorno = "<erro>Erro ao recuperar oo parâmetros gerais.</erro><mensagem>"+e.getMessage()+"</mensagem>";
            }
        } else {
            retorno = "<erro>Não foi possível recuperar os parâmetros gerais, versão incorreta do XML.</erro>";
        }

        return retorno;
    }

    /**
     * Highest supported-request code already stored for the agreement and branch held in the key,
     * so the client can continue numbering after it.
     */
    private String getMaiorCodigoRequisicaoConvenio(String chave) {
        String convenio = this.pegaConvenioChave(chave);
        String filial = this.pegaFilialChave(chave);

        this.escreverLog("Obtendo maior requisicao para o convenio " + convenio + " na filial " + filial);


        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();        
        try {
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "requisicao");
            xml.escrever("tipo", "numero");
            StringBuilder bui = new StringBuilder();
            bui.append("select max(req_codigoapoiado) as maximo from requisicao where fil_codigo = ");
            bui.append(numero(filial)).append(" and con_codigo = ").append(numero(convenio));
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            // max gives NULL when there is no request. A non-numeric maximum is sent as "0".
            if (rs.next() && Funcoes.isNumeric(rs.getString("maximo"))) {
                xml.escrever("valor", rs.getString("maximo"));
            } else {
                xml.escrever("valor", "0");
            }
            xml.fechar("parametro");
            xml.fechar("parametros");
         } catch (SQLException e) {
            // Error answers go back bare, without the montaXmlRetorno envelope.
            return "<erro>"+ e.getMessage() +"</erro>";
        } catch (XMLStringBuilderException e) {
            return "<erro>"+ e.getMessage() +"</erro>";
        } finally {
            // Runs on every path, including the error returns above.
            conexao.fecharStatement(st);
        }

        // The reply is always tagged as version 1.0.
        return this.montaXmlRetorno("1.0", "getMaiorCodigoRequisicao", xml.getXML());
    }

    /**
     * Guard for values concatenated into SQL text: only plain decimal numbers pass, trimmed. For
     * example " 12 " becomes "12", "-3.5" passes, and "1e3", "+4" or "12a" throw. Throwing
     * SQLException lets callers report it through their existing SQL error path.
     */
    private static String numero(String valor) throws SQLException {
        if (valor == null) {
            // Null passes through. StringBuilder.append then writes the text null into the SQL,
            // and a comparison with NULL matches no row.
            return null;
        }
        String texto = valor.trim();
        // An optional minus sign, digits, and an optional fractional part with at least one digit
        // after the point. "5." is rejected.
        if (!texto.matches("-?\\d+(\\.\\d+)?")) {
            throw new SQLException("Valor numérico inválido");
        }
        return texto;
    }

    /**
     * Runs sql with exactly one "?" bound to texto as a string. The statement only lends its
     * connection; a new PreparedStatement is created on each call.
     */
    private ResultSet consultar(Statement st, String sql, String texto) throws SQLException {
        PreparedStatement ps = st.getConnection().prepareStatement(sql);
        // The PreparedStatement closes when its result set is closed. Callers close the result set
        // rather than this statement.
        ps.closeOnCompletion();
        ps.setString(1, texto);
        return ps.executeQuery();
    }

}
