package evtevex.apoio.servidorws;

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

/**
 * conexao starts null and every method here except geraTagExclusao and verificaCodigoNumerico uses
 * it, so it must be assigned before any of them runs.
 */
public class ServidorWSMilenia implements IServidorWS {
    Conexao conexao = null;

    /**
     * Gathers the pending requisicao operations for the convenio and returns, in one list
     * parameter, the stored data of each requisicao they name.
     */
    public String getRequisicoes(String chave) {
        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        escreverLog("Obtendo informacoes de requisicao para o convenio " + convenio + " na filial " + filial);
        StringBuilder buf = new StringBuilder();
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            // getOperacao throws unless filial and convenio are numeric, so it must run before
            // filial is spliced into the query below.
            buf.append(getOperacao(st, st2, filial, convenio, "requisicao"));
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
            buf.append(filial);
            buf.append(" and a.req_codigo = ?");
            buf.append(" and a.req_excluida = false ");
            // The prepared statement is built once and rebound for each codigo.
            PreparedStatement pst = conexao.getPreparedStatement(buf.toString());
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome","requisicoes");
            xml.escrever("tipo","lista");
            xml.abrir("valor");
            // A non-numeric codigo produces no element; a numeric one with no matching row, or
            // whose requisicao is flagged as excluded, produces an empty requisicao element.
            for (String r : requisicoes) {
                String codigo = StringUtil.getValor(r, "codigo");
                if(Funcoes.isNumeric(codigo)){
                    pst.setInt(1, Integer.parseInt(codigo));
                    ResultSet rs = conexao.executeQuery(pst);
                    // inicia a descricao da requisicao
                    xml.abrir("requisicao");
                    if(rs.next()){
                        xml.escrever("codigoApoio", rs.getString("req_codigoapoiado"));
                        xml.escrever("codigoEvtevex", rs.getString("req_codigo"));
                        xml.escrever("situacao", rs.getString("sit_codigo"));
                        xml.escrever("medicoConselho", rs.getString("med_conselho"));
                        xml.escrever("medicoCrm",rs.getString("med_crm"));
                        xml.escrever("medicoUf",rs.getString("med_uf"));
                        // Dates go out month first, as MM/dd/yyyy.
                        xml.escrever("data",Funcoes.formataData("MM/dd/yyyy",rs.getDate("req_data")));
                        xml.escrever("dataFatura",Funcoes.formataData("MM/dd/yyyy",rs.getDate("req_dtfatura")));
                        // Flag columns map "T" in any case to "true" and everything else to
                        // "false"; a null column throws, and the whole call returns the error
                        // reply.
                        xml.escrever("urgente",rs.getString("req_urgente").equalsIgnoreCase("T") ? "true" : "false");
                        xml.escrever("dataEntregaPrevista",Funcoes.formataData("MM/dd/yyyy", rs.getDate("req_dataentregaprev")));
                        xml.escrever("dadosClinicos",rs.getString("req_dclinicos"));
                        xml.escrever("observacao",rs.getString("req_obs"));
                        xml.escrever("totalPago",rs.getString("req_totpago"));
                        xml.escrever("total",rs.getString("req_total"));
                        xml.escrever("horaEntregaPrevista",Funcoes.formataData("HH:mm", rs.getDate("req_horaentregaprev")));
                        xml.escrever("horaFatura",Funcoes.formataData("HH:mm", rs.getDate("req_horafatura")));
                        xml.escrever("hora",Funcoes.formataData("HH:mm", rs.getDate("req_hora")));
                        xml.escrever("gestante",rs.getString("req_gestante").equalsIgnoreCase("T") ? "true" : "false");
                        xml.escrever("dum",Funcoes.formataData("MM/dd/yyyy",rs.getDate("req_dum")));
                        xml.escrever("tipoIdade",rs.getString("req_anomes"));
                        xml.escrever("idade",rs.getString("req_idade"));
                        xml.escrever("avisarPaciente",rs.getString("req_avisarpaciente").equalsIgnoreCase("T") ? "true" : "false");
                        xml.escrever("titular",rs.getString("req_titular"));
                        xml.escrever("altura",rs.getString("req_altura"));
                        xml.escrever("peso",rs.getString("req_peso"));
                        xml.escrever("dataRequisicao",Funcoes.formataData("MM/dd/yyyy", rs.getDate("req_datarequisicao")));
                        xml.escrever("neoNatal",rs.getString("req_neonato").equalsIgnoreCase("T") ? "true" : "false");
                    }
                    xml.fechar("requisicao");
                }
            }
            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");
            
            conexao.arquivaSQL();
            return montaXmlRetorno("1.0", "getRequisicoes", xml.getXML());
        } catch (Exception ex) {
            try{
                conexao.anulaSQL();
            } catch(Exception e){}
            // The error reply is returned bare, not wrapped by montaXmlRetorno.
            return "<erro>Erro ao recuperar requisicoes.</erro><mensagem>"+ex.getMessage()+"</mensagem>";
        } finally{
            conexao.fecharStatement(st);
            conexao.fecharStatement(st2);
        }
    }
    
    /**
     * Reads requisicao, exame and material from the parameters and returns the stored result,
     * date, method and situation of that exam.
     */
    private String getExameRequisicao(String chave, String versao, String[] parametros){
        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);
        String requisicao = "";
        String exame = "";
        String material = "";
        Statement st = conexao.getStatement();
        // Parameters are matched by nome ignoring case; unknown names are ignored and missing ones
        // stay "", which makes Integer.parseInt below throw and the method return the error
        // element.
        for(String s: parametros){
            if(StringUtil.getValor(s, "nome").equalsIgnoreCase("requisicao")){
                requisicao = StringUtil.getValor(s, "valor");
            } else if(StringUtil.getValor(s, "nome").equalsIgnoreCase("exame")){
                exame = StringUtil.getValor(s, "valor");
            } else if(StringUtil.getValor(s, "nome").equalsIgnoreCase("material")){
                material = StringUtil.getValor(s, "valor");
            }
        }
        escreverLog("Obtendo informacoes do exame " + exame +" na requisicao " + requisicao + " para o convenio " + convenio + " na filial " + filial);
        StringBuilder buf = new StringBuilder();
        XMLStringBuilder xml = new XMLStringBuilder();
        try{
            verificaCodigoNumerico(filial);
            buf.append(" select pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, ");
            buf.append(" a.exr_datadigita, a.met_codigo, b.met_descricao, a.exr_situacao from examerequisicao a ");
            buf.append(" left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo ");
            buf.append(" where ");
            buf.append(" a.fil_codigo = ").append(filial).append(" and ");
            buf.append(" a.req_codigo = ? and ");
            buf.append(" a.exa_codigo = ? and ");
            buf.append(" a.mco_codigo = ?");
            buf.append(" and a.exr_excluido = false ");
            String xmlResultado = "";
            String dataResultado = "";
            String metodoResultado = "";
            String metodoDescricao = "";
            String situacaoExame = "";
            escreverLog(buf.toString());
            ResultSet rs = null;
            try{
                // valores recebidos do cliente vao como parametros da consulta
                PreparedStatement pst = conexao.getPreparedStatement(buf.toString());
                pst.setInt(1, Integer.parseInt(requisicao));
                pst.setString(2, exame);
                pst.setInt(3, Integer.parseInt(material));
                rs = conexao.executeQuery(pst);
                // With no matching row every value stays "", so the reply still lists all
                // parameters, with empty values.
                if(rs.next()){
                    // Version 1.0 exports the result through Resultado and 1.1 sends it compacted;
                    // any other version leaves the result empty.
                    if(versao.equalsIgnoreCase("1.0")){
                        xmlResultado = Resultado.getResultadoExportacao(rs.getString("exr_resultado"), true);
                    } else if(versao.equalsIgnoreCase("1.1")){
                        xmlResultado = StringUtil.compactar(rs.getString("exr_resultado"));
                    }
                    dataResultado = Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_datadigita"));
                    metodoResultado = rs.getString("met_codigo");
                    metodoDescricao = rs.getString("met_descricao");
                    situacaoExame = rs.getString("exr_situacao");
                }
            } finally{
                if(rs!=null) rs.close();
            }
            // parametros
            xml.abrir("parametros");
            // parametro de requisicao
            xml.abrir("parametro");
            xml.escrever("nome", "requisicao");
            xml.escrever("tipo","numero");
            xml.escrever("valor",requisicao);
            xml.fechar("parametro");
            // parametro de exame
            xml.abrir("parametro");
            xml.escrever("nome", "exame");
            xml.escrever("tipo","texto");
            xml.escrever("valor",exame);
            xml.fechar("parametro");
            // parametro de material
            xml.abrir("parametro");
            xml.escrever("nome", "material");
            xml.escrever("tipo","numero");
            xml.escrever("valor",material);
            xml.fechar("parametro");
            // parametro de data de resultado
            xml.abrir("parametro");
            xml.escrever("nome", "dataResultado");
            xml.escrever("tipo","Data");
            xml.escrever("valor",dataResultado);
            xml.fechar("parametro");
            // parametro de metodo
            xml.abrir("parametro");
            xml.escrever("nome", "codigoMetodo");
            xml.escrever("tipo","numero");
            xml.escrever("valor",metodoResultado);
            xml.fechar("parametro");
            // parametro de descricao do metodo
            xml.abrir("parametro");
            xml.escrever("nome", "descricaoMetodo");
            xml.escrever("tipo","texto");
            xml.escrever("valor",metodoDescricao);
            xml.fechar("parametro");
            // parametro de resultado
            xml.abrir("parametro");
            // A partial exam ("P") has its result blanked when enviaExameParcial is empty or
            // "false"; any other value sends it. considerarparcial below is "true" only for the
            // exact text "true", so a value such as "sim" sends the result while reporting
            // considerarparcial as false.
            if(situacaoExame.equalsIgnoreCase("P") && 
                    (Funcoes.textoVazio(ParametrosLocais.getParametro("enviaExameParcial")) ||
                    ParametrosLocais.getParametro("enviaExameParcial").equalsIgnoreCase("false"))){
                xml.escrever("nome", "resultado");
                xml.escrever("tipo","xml");
                xml.escrever("valor","");
                xml.fechar("parametro");
            } else {
                xml.escrever("nome", "resultado");
                xml.escrever("tipo","xml");
                xml.escrever("valor",xmlResultado);
                xml.fechar("parametro");
            }
            // parametro de situacao
            xml.abrir("parametro");
            xml.escrever("nome", "situacao");
            xml.escrever("tipo","texto");
            xml.escrever("valor",situacaoExame);
            xml.fechar("parametro");
            // parametro de exames parciais
            xml.abrir("parametro");
            xml.escrever("nome","considerarparcial");
            xml.escrever("tipo", "boolean");
            xml.escrever("valor", ParametrosLocais.getParametro("enviaExameParcial").equalsIgnoreCase("true") ? "true" : "false");
            xml.fechar("parametro");
            
            xml.fechar("parametros");
            conexao.fecharStatement(st);
        } catch(Exception e){
            return "<erro>" + e.getMessage() + "</erro>";
        }
        // Replies under the name getRequisicao with the caller's versao.
        return montaXmlRetorno(versao, "getRequisicao", xml.getXML());
    }
    
    /**
     * Gathers the pending examerequisicao operations for the convenio and returns, in one list
     * parameter, either the stored exam data or a requisicao_excluir entry for each.
     */
    public String getExamesRequisicao(String chave){
        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        escreverLog("Obtendo situacao/resultados de exames para o convenio " + convenio + " na filial " + filial);
        StringBuilder buf = new StringBuilder();
        XMLStringBuilder xml = new XMLStringBuilder();
        try{
            buf.append(getOperacao(st, st2, filial, convenio, "examerequisicao"));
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
            buf.append(filial);
            buf.append(" and a.req_codigo = ?");
            buf.append(" and a.exa_codigo = ?");
            buf.append(" and a.mco_codigo = ?");
            buf.append(" and a.exr_excluido = false ");
            // This condition drops exam rows with no matching requisicao, since req_excluida is
            // null for them.
            buf.append(" and b.req_excluida = false ");
            PreparedStatement pst = conexao.getPreparedStatement(buf.toString());
            
            // parametros
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome","requisicoes");
            xml.escrever("tipo","lista");
            xml.abrir("valor");
            for(String s : exames){
                String codigo = StringUtil.getValor(s, "codigo");
                String exame = StringUtil.getValor(s, "exame");
                String material = StringUtil.getValor(s, "material");
                String operacao = StringUtil.getValor(s, "operacao");
                // Entries whose codigo or material is not numeric are skipped; exame is text and
                // is bound as a string.
                if(Funcoes.isNumeric(codigo) && Funcoes.isNumeric(material)){
                    pst.setInt(1, Integer.parseInt(codigo));
                    pst.setString(2, exame);
                    pst.setInt(3, Integer.parseInt(material));
                    ResultSet rs = conexao.executeQuery(pst);
                    // For a delete operation the row from pst is not read; the apoiado code comes
                    // straight from requisicao, and nothing is emitted when that requisicao has no
                    // row. codigo has passed the numeric check, which is what allows splicing it
                    // into the SQL.
                    if(!Funcoes.textoVazio(operacao) && operacao.equalsIgnoreCase("D")){
                        // exame foi excluido
                        StringBuilder bui = new StringBuilder();
                        bui.append("select req_codigoapoiado from requisicao where fil_codigo = ");
                        bui.append(filial);
                        bui.append(" and req_codigo = ");
                        bui.append(codigo);
                        ResultSet rDelete = conexao.executeQuery(st2, bui.toString());
                        if(rDelete.next()){
                            xml.abrir("requisicao_excluir");
                            xml.escrever("codigoApoio", rDelete.getString("req_codigoapoiado"));
                            xml.escrever("exame",exame);
                            xml.escrever("material",material);
                            xml.fechar("requisicao_excluir");
                        }
                    // inclui um exame exportado
                    } else if(rs.next()){
                        xml.abrir("requisicao");
                        xml.escrever("codigoApoio", rs.getString("req_codigoapoiado"));
                        xml.escrever("codigoEvtevex", rs.getString("req_codigo"));
                        xml.escrever("exame",exame);
                        xml.escrever("material",material);
                        xml.escrever("situacao",rs.getString("exr_situacao"));
                        xml.escrever("dataMaterial",Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_datamaterial")));
                        xml.escrever("dataDigitacao", Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_datadigita")));
                        xml.escrever("dataAssinatura", Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_dataassina")));
                        xml.escrever("dataEntregaPrevista",Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_dataentregaprev")));
                        xml.escrever("resposta",rs.getString("exr_resposta"));
                        xml.escrever("metodo", rs.getString("met_codigo"));
                        xml.escrever("usuarioAssinatura",rs.getString("usr_codassina"));
                        xml.escrever("materialDescricao",rs.getString("exr_descricaomaterial"));
                        xml.escrever("observacao",rs.getString("exr_obs"));
                        xml.escrever("dataCortesia",Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_datacortesia")));
                        xml.escrever("usuarioCortesia",rs.getString("usr_codcortesia"));
                        xml.escrever("data",Funcoes.formataData("MM/dd/yyyy", rs.getDate("exr_data")));
                        xml.escrever("tempoJejum",Funcoes.formataData("HH:mm", rs.getDate("exr_intervalojejum")));
                        xml.escrever("exameOrigem",rs.getString("exr_codexameorigem"));
                        xml.escrever("materialOrigem",rs.getString("exr_codmatorigem"));
                        xml.fechar("requisicao");
                    }
                }
            }
            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");
            conexao.arquivaSQL();
        } catch(SQLException e){
            try{
               conexao.anulaSQL();
            } catch(Exception e1){}
            StringBuilder tmp = new StringBuilder();
            tmp.append(e.getMessage()).append("\n");
            for(StackTraceElement s : e.getStackTrace()){
               tmp.append(s.toString()).append("\n");
            }
            return "<erro>"+tmp.toString()+"</erro>";
        } catch(XMLStringBuilderException e){
            return "<erro>"+e.getMessage()+"</erro>";
        } finally{
            conexao.fecharStatement(st);
            conexao.fecharStatement(st2);
        }
        return montaXmlRetorno("1.0", "getExameRequisicao", xml.getXML());
    }
    
    /**
     * material is left out of the tag when empty; exame always appears, as codigo.
     */
    private String geraTagExclusao(String exame, String material){
        StringBuilder buf = new StringBuilder();
        buf.append("<excluir>");
        buf.append("<codigo>").append(exame).append("</codigo>");
        if(!Funcoes.textoVazio(material)){
            buf.append("<material>").append(material).append("</material>");
        }
        buf.append("</excluir>");
        return buf.toString();
    }
    
    /**
     * Throws SQLException so a bad code takes the same path as a database failure in the callers.
     */
    private static void verificaCodigoNumerico(String valor) throws SQLException{
        if(!Funcoes.isNumeric(valor)){
            throw new SQLException("Codigo invalido");
        }
    }
    
    /**
     * Joins the epa_operacao texts of every pending exportaapoio row for this filial, convenio and
     * tabela, in epa_codigo order, and flags each row as exported while reading it. Callers parse
     * the joined text for their own element name; an empty string means nothing is pending.
     */
    private String getOperacao(Statement st, Statement st2, String filial, String convenio, String tabela) throws SQLException{
        escreverLog("Buscando novas atualizacoes para o convenio " + convenio +" na filial " + filial + " na tabela " + tabela);
        // filial and convenio are spliced into SQL text here and in the callers, so both must pass
        // the numeric check first; tabela is only given literal names by the callers in this
        // class.
        verificaCodigoNumerico(filial);
        verificaCodigoNumerico(convenio);
        StringBuilder bui = new StringBuilder();
        StringBuilder buf = new StringBuilder();
        bui.append("select epa_codigo, epa_operacao from exportaapoio where fil_codigo = ");
        bui.append(filial);
        bui.append(" and con_codigo = ");
        bui.append(convenio);
        bui.append(" and epa_tabela = '");
        bui.append(tabela);
        bui.append("' and (epa_exportado = false or epa_exportado is null) order by epa_codigo ");
        // The select stays open on st while the updates go through st2, because re-executing a
        // JDBC Statement closes its current ResultSet.
        ResultSet rs = conexao.executeQuery(st, bui.toString());
        bui.delete(0, bui.length());
        while(rs.next()){
            buf.delete(0, buf.length());
            buf.append("update exportaapoio set epa_exportado = true where fil_codigo = ");
            buf.append(filial);
            buf.append(" and epa_codigo = ");
            buf.append(rs.getString("epa_codigo"));
            escreverLog(buf.toString());
            // A row is flagged before the caller has built its reply; callers end with arquivaSQL
            // once the reply is built and with anulaSQL when they catch a failure.
            conexao.executeUpdate(filial, st2, buf.toString(), true);
            // deleta exportacoes antigas que ja foram enviadas para o apoio
            buf.delete(0, buf.length());
            buf.append("delete from exportaapoio where fil_codigo = ").append(filial);
            buf.append(" and con_codigo = ").append(convenio);
            // Removes flagged rows whose epa_datahora is more than 60 days before today. It runs
            // once per pending row, and not at all when none is pending.
            buf.append(" and epa_datahora < current_date - 60 and epa_exportado = true ");
            conexao.executeUpdate(filial, st2, buf.toString(), true);
            bui.append(rs.getString("epa_operacao"));
        }
        return bui.toString();
    }
    
    
}
