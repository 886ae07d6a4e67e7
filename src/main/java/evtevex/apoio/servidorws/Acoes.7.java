package evtevex.apoio.servidorws;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Server-side actions that take and return ParametroSet. Each one builds an Apoiado from the
 * "chave" value, and its getCodigoFilial() limits every query to that branch. Statements come from
 * conexao and go back through fecharStatement.
 */
public class Acoes {

    private Conexao conexao;
    private Logger logger;

    public ParametroSet getResultadoExame(ParametroSet param) throws Exception {
        Apoiado apoiado = new Apoiado(param.getString("chave"));
        long requisicao = param.getLong("requisicao");
        String exame = param.getString("exame");
        int material = param.getInt("material");
        ParametroSet paramRetorno = new ParametroSet();
        Statement st = conexao.getStatement();
        try {
            // Doubling single quotes keeps exame inside its SQL string literal. A null exame
            // becomes the text 'null' through String.valueOf.
            String sql = "select pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado, "
                    + "exr_situacao, exr_datadigita, exr_dataassina "
                    + "from examerequisicao where fil_codigo = " + apoiado.getCodigoFilial() + " "
                    + "and req_codigo = " + requisicao + " and exa_codigo = '" + String.valueOf(exame).replace("'", "''") + "' "
                    + "and mco_codigo = " + material;
            ResultSet rs = null;
            try {
                rs = st.executeQuery(sql);
                if (rs.next()) {
                    boolean enviaParcial = ParametrosLocais.getParametro("enviaExameParcial").equalsIgnoreCase("true");
                    // A result is sent only once it is signed, or once it is typed and the local
                    // parameter enviaExameParcial is "true" (case ignored). A row that fails this
                    // returns null, while no matching row returns an empty ParametroSet, so
                    // callers must handle both cases.
                    if (rs.getTime("exr_dataassina") != null || (rs.getTime("exr_datadigita") != null && enviaParcial)) {
                        paramRetorno.setString("resultado", rs.getString("exr_resultado"));
                        logger.log(Level.INFO, "Enviando Resultado Req.".concat(String.valueOf(requisicao)).concat(" EXA: ").
                                concat(exame).concat(" MAT.:").concat(String.valueOf(material)));
                        // Tells the caller whether an unsigned result could have been accepted
                        // under this setting.
                        paramRetorno.setBoolean("considerarParcial", enviaParcial);
                        paramRetorno.setString("situacao", rs.getString("exr_situacao"));
                    } else {
                        return null;
                    }
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
        } finally {
            conexao.fecharStatement(st);
        }
        return paramRetorno;
    }

    public ParametroSet getHashResultadoExame(ParametroSet param) throws Exception {
        List<ParametroSet> list = new ArrayList<>();
        Apoiado apoiado = new Apoiado(param.getString("chave"));
        long requisicao = param.getLong("requisicao");
        String exame = param.getString("exame");
        int material = param.getInt("material");
        int codigoHash = param.getInt("codigoHash");
        Statement st = conexao.getStatement();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(" select * from EXAMEREQUISICAOHASH where req_codigo = ").append(requisicao);
            sql.append(" and fil_codigo = ").append(apoiado.getCodigoFilial());
            sql.append(" and exa_codigo = '").append(String.valueOf(exame).replace("'", "''")).append("' ");
            sql.append(" and mco_codigo = ").append(material).append(" ");
            // Only a positive codigoHash filters: the call then returns only entries with a higher
            // exh_codigo. Zero or a negative value returns every entry. Either way, the newest
            // come first.
            if (codigoHash > 0) { 
                sql.append(" and exh_codigo > ").append(codigoHash).append(" ");
            }
            sql.append(" order by  exh_datahora desc ");
            ResultSet rs = null;
            try {
                rs = st.executeQuery(sql.toString());
                if (rs.next()) {
                    do {
                        ParametroSet paramRetorno = new ParametroSet();
                        paramRetorno.setInt("exh_codigo", rs.getInt("exh_codigo"));
                        paramRetorno.setString("exa_codigo", rs.getString("exa_codigo"));
                        paramRetorno.setInt("mco_codigo", rs.getInt("mco_codigo"));
                        paramRetorno.setString("req_codigo", rs.getString("req_codigo"));
                        paramRetorno.setString("exh_resultado", rs.getString("exh_resultado"));
                        paramRetorno.setString("exh_textohash", rs.getString("exh_textohash"));
                        paramRetorno.setString("exh_hash", rs.getString("exh_hash"));
                        paramRetorno.setDate("exh_datahora", rs.getTimestamp("exh_datahora"));
                        paramRetorno.setString("usr_codigo",rs.getString("usr_codigo"));
                        list.add(paramRetorno);
                    } while (rs.next());
                }
            } finally {
                if (rs != null) 
                    rs.close();
            }                        
        } finally {
            conexao.fecharStatement(st);
        }
        ParametroSet  reSet = new ParametroSet();
        // With no rows, "listaHash" is still set, as an empty list.
        reSet.setListParam("listaHash", list);
        return reSet;
       
    }
    
    public ParametroSet setResultadoImportado(ParametroSet param) throws SQLException {
        Apoiado apoiado = new Apoiado(param.getString("chave"));
        ParametroSet paramRet = new ParametroSet();
        String epa_codigo = param.getString("epa_codigo");
        Statement st = conexao.getStatement();
        // An empty epa_codigo answers OK=false without calling marcaExportado. arquivaSQL still
        // runs in both branches.
        if (!Funcoes.textoVazio(epa_codigo)){
            paramRet.setBoolean("OK", marcaExportado(st, apoiado, epa_codigo));
        }
        else {
            paramRet.setBoolean("OK", false);
        }
        conexao.arquivaSQL();
        conexao.fecharStatement(st);
        
        return paramRet;
    }

    public ParametroSet getEtiquetas(ParametroSet param) throws Exception {
        Apoiado apoiado = new Apoiado(param.getString("chave"));
        int lote = param.getInt("lote");
        String listaExames = param.getString("listaExames");
        String listaMateriais = param.getString("listaMateriais");
        ParametroSet paramRetorno = new ParametroSet();
        Statement st = conexao.getStatement();
        // st1 to st3 are used only inside Impressao.getEtiquetaColetaApoio, one call per
        // requisition. All three are closed in the finally below.
        Statement st1 = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        Statement st3 = conexao.getStatement();
        try {
            boolean semEtiqueta;
            StringBuilder bui = new StringBuilder();
            // Filial types "C" and "V" read the no-label flag from the convenio. Any other type
            // reads it from the paciente. A missing row counts as false, so labels are generated.
            if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
                bui.append("select con_apoiosemetiqueta from convenios");
                bui.append(" where fil_codigo = " + apoiado.getCodigoFilial());
                bui.append(" and con_codigo = " + apoiado.getCodigo());
                ResultSet rs = null;
                try {
                    rs = conexao.executeQuery(st, bui.toString());
                    semEtiqueta = rs.next() ? rs.getBoolean("con_apoiosemetiqueta") : false;
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            } else {
                bui.append("select pac_apoiosemetiqueta from paciente");
                bui.append(" where fil_codigo = " + apoiado.getCodigoFilial());
                bui.append(" and pac_codigo = " + apoiado.getCodigo());
                ResultSet rs = null;
                try {
                    rs = conexao.executeQuery(st, bui.toString());
                    semEtiqueta = rs.next() ? rs.getBoolean("pac_apoiosemetiqueta") : false;
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            }
            // When the apoiado is flagged to go without labels, the result has no "etiquetas" key
            // and arquivaSQL is not called.
            if (!semEtiqueta) {
                bui.setLength(0);
                bui.append("select a.req_codigo from loteapoiorequisicao a");
                bui.append(" left join loteapoio b on a.fil_codigo = b.fil_codigo and a.lot_id = b.lot_id");
                bui.append(" where a.fil_codigo = " + apoiado.getCodigoFilial());
                bui.append(" and b.lot_codigo = " + lote);
                if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
                    bui.append(" and b.con_codigo = " + apoiado.getCodigo());
                } else {
                    bui.append(" and b.pac_codigo = " + apoiado.getCodigo());
                }
                ResultSet rs = conexao.executeQuery(st, bui.toString());
                List<String> etiquetas = new ArrayList<>();
                int[] matArray = null;
                String[] exames = null;
                // Exams and materials are comma-separated lists read in parallel. For example,
                // "A,B" with "1,2" gives exames {"A","B"} and matArray {1,2}. Whenever listaExames
                // is non-empty, listaMateriais must be present and every item must parse as an
                // int. Otherwise a NullPointerException or NumberFormatException ends the call.
                if (listaExames != null && !listaExames.isEmpty()) {
                    exames = listaExames.split(",");
                    String[] materiais = listaMateriais.split(",");
                    matArray = new int[materiais.length];
                    for (int i = 0; i < materiais.length; i++) {
                        matArray[i] = Integer.parseInt(materiais[i]);
                    }
                }
                while (rs.next()) {
                    String etiqueta = "";
                    // Without both lists, the overload that takes no exam filter is used. Here
                    // !semEtiqueta is always true, because this loop runs only when semEtiqueta is
                    // false.
                    if (exames != null && matArray != null && exames.length > 0 && matArray.length > 0) {
                        etiqueta = Impressao.getEtiquetaColetaApoio(String.valueOf(apoiado.getCodigoFilial()), rs.getString("req_codigo"), exames, matArray, st1, st2, st3, !semEtiqueta);
                    } else {
                        etiqueta = Impressao.getEtiquetaColetaApoio(String.valueOf(apoiado.getCodigoFilial()), rs.getString("req_codigo"), st1, st2, st3, !semEtiqueta);
                    }
                    logger.log(Level.INFO, "etiquetas para enviar: "+etiqueta);
                    String etiqueta2 = StringUtil.parseEtiqueta(etiqueta);
                    // Logs whether StringUtil.parseEtiqueta changed the label. The parsed form is
                    // the one returned.
                    logger.log(Level.INFO, "etiquetas para enviadas: "+etiqueta.equalsIgnoreCase(etiqueta2)+" - "+etiqueta2);
                    etiquetas.add(etiqueta2);
                }
                paramRetorno.setList("etiquetas", etiquetas);
                conexao.arquivaSQL();
            }
        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st1);
            conexao.fecharStatement(st2);
            conexao.fecharStatement(st3);
        }
        return paramRetorno;
    }

    public ParametroSet validaExamesLote(ParametroSet param) throws Exception {
        Apoiado apoiado = new Apoiado(param.getString("chave"));
        ParametroSet paramRetorno = new ParametroSet();
        List<ParametroSet> examesRetorno = new ArrayList<>();
        String sql = "select count(*) as count from examematcoleta where fil_codigo = ? and exa_codigo = ? and mco_codigo = ?";
        PreparedStatement prst = conexao.getPreparedStatement(sql);
        try {
            // Without an "exames" list, the result carries no "exames" key at all.
            if (param.getListParam("exames") != null) {
                for (ParametroSet ex : param.getListParam("exames")) {
                    // One prepared statement is reused for every exam, so parameters are cleared
                    // before each new set.
                    prst.clearParameters();
                    prst.setInt(1, apoiado.getCodigoFilial());
                    prst.setString(2, ex.getString("codigoExame"));
                    prst.setInt(3, ex.getInt("material"));
                    ResultSet rs = null;
                    try {
                        rs = prst.executeQuery();
                        // count(*) always yields exactly one row, so next() is not checked.
                        rs.next();
                        ParametroSet exRetorno = new ParametroSet();
                        exRetorno.setString("codigoExame", ex.getString("codigoExame"));
                        exRetorno.setInt("material", ex.getInt("material"));
                        exRetorno.setBoolean("valido", rs.getInt("count") > 0);
                        examesRetorno.add(exRetorno);
                    } finally {
                        if (rs != null) {
                            rs.close();
                        }
                    }
                }
                paramRetorno.setListParam("exames", examesRetorno);
            }
        } finally {
            prst.close();
        }

        return paramRetorno;
    }

    public ParametroSet getExamesRequisicao(ParametroSet param) throws Exception {
        Apoiado apoiado = new Apoiado(param.getString("chave"));
        boolean resultado = param.getBoolean("resultado");
        ParametroSet paramRetorno = new ParametroSet();
        List<ParametroSet> examesExcluir = new ArrayList<>();
        List<ParametroSet> exames = new ArrayList<>();
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        try {
            String sql = "select a.req_codigo, b.req_codigoapoiado, a.exr_situacao, a.exr_datamaterial, a.exr_datadigita, a.exr_dataassina, " +
            "a.exr_dataentregaprev, a.exr_resposta, a.met_codigo, a.usr_codassina, " +
            "a.exa_codigo, a.mco_codigo, a.exr_descricaomaterial, a.exr_obs, a.exr_datacortesia, a.usr_codcortesia, a.exr_data, " +
            "CASE WHEN a.exr_intervaloJejum is null then TO_CHAR(a.exr_tempoJejum,'HH24:MI:SS') else TO_CHAR(a.exr_intervaloJejum,'HH24:MI:SS') end as exr_intervaloJejum, " +
            "a.exr_codexameorigem, a.exr_codmatorigem, a.exr_excluido  from examerequisicao a  left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo " +
            "where a.fil_codigo = ? and a.req_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?" +
            "and b.req_excluida = false";
            // Every entry is read for epa_codigo, codigo, exame, material and operacao. A
            // non-numeric codigo or material throws, which rolls back through the catch below.
            String op = getOperacao(st, st2, apoiado, "examerequisicao", resultado);
            String[] listaExames = StringUtil.getValores(op, "examerequisicao");
            for (String s : listaExames) {
                String epa_codigo = StringUtil.getValor(s, "epa_codigo");
                long codigoRequisicao = Long.parseLong(StringUtil.getValor(s, "codigo"));
                String codigoExame = StringUtil.getValor(s, "exame");
                int codigoMaterial = Integer.parseInt(StringUtil.getValor(s, "material"));
                
                String operacao = StringUtil.getValor(s, "operacao");
                // Operation "D" goes to examesExcluir, keyed by the apoiado's own requisition
                // code. If the requisition row is missing, the entry is skipped without being
                // marked.
                if (!Funcoes.textoVazio(operacao) && operacao.equalsIgnoreCase("D")){
                    
                    String sql2 = "select req_codigoapoiado from requisicao "
                            + "where fil_codigo = " +  apoiado.getCodigoFilial() + " "
                            + "and req_codigo = " + codigoRequisicao;
                    ResultSet r2 = conexao.executeQuery(st2, sql2);
                    if (r2.next()){
                        ParametroSet ex = new ParametroSet();
                        // Here "requisicao" is a long, but in the "exames" list it is set as a
                        // String.
                        ex.setLong("requisicao", r2.getLong("req_codigoapoiado"));
                        ex.setString("exame", codigoExame);
                        ex.setInt("material", codigoMaterial);
                        ex.setString("epa_codigo", epa_codigo);
                        examesExcluir.add(ex);
                    }
                }
                else {
                    logger.log(Level.INFO, "Resultado Req.".concat(String.valueOf(codigoRequisicao)).concat(" EXA: ").
                            concat(codigoExame).concat(" MAT.:").concat(String.valueOf(codigoMaterial)));
                    PreparedStatement prst = conexao.getPreparedStatement(sql);
                    prst.setInt(1, apoiado.getCodigoFilial());
                    prst.setLong(2, codigoRequisicao);
                    prst.setString(3, codigoExame);
                    prst.setInt(4, codigoMaterial);
                    ResultSet rs = conexao.executeQuery(prst);
                    if (rs.next()) {
                        logger.log(Level.INFO, "CÓDIGO APOIADO = " + rs.getString("req_codigoapoiado"));
                        // A requisition with no apoiado code, or one with no live row
                        // (req_excluida must be false), is marked exported through marcaExportado
                        // and left out of the returned list.
                        if (Funcoes.textoVazio(rs.getString("req_codigoapoiado"))) {
                            marcaExportado(st2, apoiado, epa_codigo);
                        } else {
                            ParametroSet ex = new ParametroSet();
                            ex.setString("requisicao", rs.getString("req_codigoapoiado"));
                            ex.setLong("requisicaoServidor", rs.getLong("req_codigo"));
                            ex.setString("exame", codigoExame);
                            ex.setInt("material", codigoMaterial);
                            ex.setString("situacao", rs.getString("exr_situacao"));
                            ex.setDate("dataMaterial", rs.getTimestamp("exr_datamaterial"));
                            ex.setDate("dataDigitacao", rs.getTimestamp("exr_datadigita"));
                            ex.setDate("dataAssinatura", rs.getTimestamp("exr_dataassina"));
                            ex.setDate("dataEntregaPrevista", rs.getTimestamp("exr_dataentregaprev"));
                            ex.setString("resposta", rs.getString("exr_resposta"));
                            ex.setInt("metodo", rs.getInt("met_codigo"));
                            ex.setString("usuarioAssinatura", rs.getString("usr_codassina"));
                            ex.setString("materialDescricao", rs.getString("exr_descricaomaterial"));
                            ex.setString("observacao", rs.getString("exr_obs"));
                            ex.setDate("dataCortesia", rs.getDate("exr_datacortesia"));
                            ex.setString("usuarioCortesia", rs.getString("usr_codcortesia"));
                            ex.setDate("data", rs.getTimestamp("exr_data"));
                            // The SQL CASE prefers exr_intervaloJejum and falls back to
                            // exr_tempoJejum. The value is sent trimmed to HH:mm.
                            ex.setString("tempoJejum", Funcoes.formataData("HH:mm", rs.getTimestamp("exr_intervalojejum")));
                            ex.setString("exameOrigem", rs.getString("exr_codexameorigem"));
                            ex.setInt("materialOrigem", rs.getInt("exr_codmatorigem"));
                            ex.setInt("materialOrigem", rs.getInt("exr_codmatorigem"));
                            ex.setString("epa_codigo", epa_codigo);
                            ex.setBoolean("excluido", rs.getBoolean("exr_excluido"));
                            exames.add(ex);
                        }
                    } else {
                        marcaExportado(st2, apoiado, epa_codigo);
                    }
                    prst.close();
                }
            }

            paramRetorno.setListParam("exames", exames);
            paramRetorno.setListParam("examesExcluir", examesExcluir);
            // arquivaSQL runs only after every entry, including each marcaExportado call, has been
            // processed.
            conexao.arquivaSQL();
        } catch (Exception e) {
            // A failure inside anulaSQL is swallowed so that the original exception is the one
            // rethrown.
            try { conexao.anulaSQL(); } catch (Exception e1) {
            }
            throw e;
        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st2);
        }
        return paramRetorno;
    }

    public String enviarArquivoImportacao(InputStream in) throws Exception {
        List<Registro> requisicoes = null;
        String xmlRetorno = null;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setIgnoringElementContentWhitespace(true);
            // the uploaded file is untrusted: no external entities or DTDs are loaded
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(in);
            NodeList nodeListRaiz = document.getChildNodes();
            Apoiado apoiado = null;
            // Filled by parseRequisicoes with the entries it refuses. It is passed on to
            // paramToXml so the reply can report them.
            Map<String, String[]> rejeitados = new HashMap<>();
            for (int i = 0; i < nodeListRaiz.getLength(); i++) {
                // Only a top-level "requisicoes" node that carries a "chave" attribute is used. If
                // several qualify, the last one sets both apoiado and requisicoes.
                if (nodeListRaiz.item(i).getNodeName().equals("requisicoes")) {
                    if (nodeListRaiz.item(i).hasAttributes()) {
                        Node atributoChave = nodeListRaiz.item(i).getAttributes().getNamedItem("chave");
                        if (atributoChave != null) {
                            apoiado = new Apoiado(atributoChave.getNodeValue());
                            requisicoes = ParserImportacaoEvtevex.parseRequisicoes(nodeListRaiz.item(i), logger, rejeitados);
                        }
                    }
                }
            }
            if (apoiado != null) {
                List<ParametroSet> listParamPac = ParserImportacaoEvtevex.getParamPacientes(requisicoes, conexao, apoiado.getChave());
                for (ParametroSet paciente : listParamPac) {
                    // Patients must be sent before the lot, because loteToParam receives
                    // listParamPac carrying each server-side "codigoApoio".
                    paciente.setLong("codigoApoio", enviarPaciente(paciente).getLong("codigo"));
                }
                // The import path passes true, while the public enviarLote below passes false.
                ParametroSet paramRequisicoes = enviarLote(ParserImportacaoEvtevex.loteToParam(requisicoes, apoiado, listParamPac, conexao), true);
                xmlRetorno = ParserImportacaoEvtevex.paramToXml(listParamPac, paramRequisicoes, rejeitados);
            } else {
                XMLStringBuilder xml = new XMLStringBuilder();
                xml.escrever("erro", "Chave inválida ou inexistente no arquivo do lote");
                xmlRetorno = xml.getXML();
            }
        } catch (SQLException e) {
            String msg = String.format("Erro ao receber arquivo.(SQLException)\n%s\n%s", e.getMessage(), e.getLocalizedMessage(), e.getStackTrace());
            logger.log(Level.INFO, msg);
            throw new Exception(msg);
        } catch (ParseException e) {
            String msg = String.format("Erro ao receber arquivo.(ParseException)\n%s\n%s", e.getMessage(), e.getLocalizedMessage(), e.getStackTrace());
            logger.log(Level.INFO, msg);
            throw new Exception(msg);
        }
        return xmlRetorno;
    }

    public ParametroSet enviarLote(ParametroSet param) throws Exception {
        return enviarLote(param, false);
    }

}
