/*
 * Supports importing exam results from an external lab's web service by checking, finding and
 * enriching the database rows that a returned exam belongs to. It checks that a requisition and an
 * external batch exist, lists a batch's requisitions, finds the requisition exam matching a
 * web-service exam, resolves split exams through the child code in the lab XML, and checks the
 * exam's mapping to the lab and its examesrede XML. Each query method takes its own statement,
 * closes it in finally, and on failure calls anularSQL and returns a default.
 * localizarExameRequisicao and buscarDadosExameAssociado write resolved codes back into the
 * RespostaRedeWSExame passed in, and exameRelacionado reads the fil_codigo, exa_codigo and
 * mco_codigo columns of the row localizarExameRequisicao returns.
 */
package evtevex.laboratorio.util.parsers.rede.ws;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.Exame;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.rede.ws.dto.RespostaRedeWSExame;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.model.vo.triagem.LoteExternoRequisicaoVO;
import evtevex.model.vo.triagem.LoteExternoVO;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; every method gets and releases its own statement, so calls do not depend on
 * each other's state.
 */
public class ImportacaoResultadoRedeWSDao {

    /**
     * Returns true only when the filial/requisition row exists and is marked not deleted; both
     * codes are placed unquoted in the SQL text, so they must be numeric literals.
     */
    public boolean requisicaoValida(String codFilial, String codRequisicao) {
        StringBuilder sql = new StringBuilder(" select req_codigo from requisicao ");
        sql.append(" where fil_codigo = ").append(codFilial);
        sql.append(" and req_codigo = ").append(codRequisicao);
        // Rows whose req_excluida is null are rejected as well as those set to true.
        sql.append(" and req_excluida is not null and req_excluida = false ");
        Statement st = ConexaoTemporaria.getStatement();
        boolean valida = false;
        try {
            ResultSet resultado = st.executeQuery(sql.toString());
            if (resultado.next()) {
                valida = true;
            }
        } catch (SQLException e) {
            // Any SQL error ends as false, so a failed lookup looks the same as a missing
            // requisition.
            anularSQL();
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
        return valida;
    }

    /**
     * True only when the batch exists for that external lab and has no reversal date
     * (lex_dataestorno is null); both codes are placed unquoted in the SQL.
     */
    public boolean loteValido(String codLote, String codLabExterno) {
        StringBuilder sql = new StringBuilder(" select lex_codigo from loteexterno ");
        sql.append(" where lex_codigo = ").append(codLote);
        sql.append(" and lae_codigo = ").append(codLabExterno);
        sql.append(" and lex_dataestorno is null ");
        Statement st = ConexaoTemporaria.getStatement();
        boolean valido = false;
        try {
            ResultSet resultado = st.executeQuery(sql.toString());
            if (resultado.next()) {
                valido = true;
            }
        } catch (SQLException e) {
            // An error is reported as an invalid batch.
            anularSQL();
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
        return valido;
    }

    /**
     * Builds one LoteExternoRequisicaoVO per loteexternorequisicao row, each with new FilialVO,
     * LoteExternoVO and RequisicaoVO objects that carry only their codes.
     */
    public List<LoteExternoRequisicaoVO> pesquisarRequisicoesPorLote(String codigoLote, int codigoLabExterno) {

        StringBuilder sql = new StringBuilder(" select fil_codigo, lex_codigo, req_codigo ");
        sql.append(" from loteexternorequisicao ");
        sql.append(" where lex_codigo = ").append(codigoLote);
        sql.append(" and lae_codigo = ").append(codigoLabExterno);

        Statement st = ConexaoTemporaria.getStatement();
        List<LoteExternoRequisicaoVO> requisicoesPorLote = new ArrayList<LoteExternoRequisicaoVO>();

        try {
            ResultSet resultado = st.executeQuery(sql.toString());
            while (resultado.next()) {
                FilialVO filial = new FilialVO();
                filial.setCodigo(resultado.getInt("fil_codigo"));

                LoteExternoVO loteExterno = new LoteExternoVO();
                loteExterno.setCodigo(resultado.getInt("lex_codigo"));

                RequisicaoVO requisicao = new RequisicaoVO();
                requisicao.setCodigo(resultado.getInt("req_codigo"));

                LoteExternoRequisicaoVO vo = new LoteExternoRequisicaoVO();
                vo.setFilialVO(filial);
                vo.setLoteExternoVO(loteExterno);
                vo.setRequisicaoVO(requisicao);

                requisicoesPorLote.add(vo);
            }
        } catch (Exception e) {
            // Rows added before the failure stay in the list, so an error can return a partial
            // list instead of an empty one.
            anularSQL();
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
        return requisicoesPorLote;
    }

    /**
     * Returns the requisition exam row for the given filial, requisition and the exam/material
     * codes in exameRede, enriched with layout, header and formatting, or null when nothing
     * matches or the query fails.
     */
    public Registro localizarExameRequisicao(String codFilial, String codRequisicao, RespostaRedeWSExame exameRede) {

        StringBuilder sql = new StringBuilder(" select ");
        sql.append("  a.fil_codigo, a.req_codigo, a.des_codigo, a.con_codigo, a.pac_codigo, ");
        // met_codigo prefers the lab-mapping method and falls back to the exam's own: with
        // g.met_codigo null and b.met_codigo 5 the column is 5. exr_resultado comes from the
        // database function pegaResultadoExame.
        sql.append("  b.exa_codigo,b.exr_resposta, b.mco_codigo, b.exr_situacao, pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, COALESCE(g.met_codigo, b.met_codigo) as met_codigo, ");
        sql.append("  a.req_idade, a.req_anomes, b.exr_datamaterial, ");
        sql.append("  d.exa_salvaparcial, g.ele_xmllabexterno, null as examePai, null as exameFilho, a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital, ");
        sql.append("  a.req_guia, b.exr_codautorizacao, b.exr_solicitadotiss ");
        sql.append("from requisicao a ");
        sql.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        sql.append("left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo ");
        sql.append("left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo ");
        sql.append("left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo ");
        sql.append("left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo ");
        sql.append("left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo ");
        sql.append("where ");
        sql.append("  a.fil_codigo = ").append(codFilial).append(" and ");
        sql.append("  a.req_codigo = ").append(codRequisicao).append(" and ");
        // Because b.exr_excluido must be false, the left join to examerequisicao acts as an inner
        // join; requisitions with no matching exam row give no result.
        sql.append("  a.req_excluida = false and b.exr_excluido = false ");

        sql.append(" and b.exa_codigo = ?");
        // The material code is bound as text and cast in SQL, so "3" compares as the integer 3.
        sql.append(" and b.mco_codigo = cast(? as integer)");

        Statement st = ConexaoTemporaria.getStatement();
        PreparedStatement ps = null;
        try {
            ps = st.getConnection().prepareStatement(sql.toString());
            ps.setString(1, exameRede.getExaCodigo());
            ps.setString(2, exameRede.getMcoCodigo());
            ResultSet res = ps.executeQuery();
            Registro reg = null;
            // Only the first row is used; if the batch join yields several rows for the same exam,
            // the rest are ignored.
            if (res.next()==false)
                return null;

            reg = new Registro(res);
            // The layout code is derived from the row's con_codigo and des_codigo and must be
            // stored before the header lookup, which reads it back from reg.
            reg.setValor("codigo-layout", ExameUtil.getCodigoLayout(codFilial, res.getString("con_codigo"), res.getString("des_codigo")));
            reg.setValor("cabecalho", ExameUtil.getCabecalhoRodape(codFilial, reg.getString("codigo-layout")));

            // Groups the computed result format and method code into a nested Registro under
            // "formatacao".
            Registro formatacao = new Registro();
            formatacao.setValor("formato", reg.getValor("exr_resultado"));
            formatacao.setValor("met_codigo", reg.getValor("met_codigo"));
            reg.setValor("formatacao", formatacao);


            // Overwrites the caller's exameRede codes with the values stored in the database,
            // changing the object the caller passed in.
            exameRede.setExaCodigo(res.getString("exa_codigo"));
            exameRede.setMcoCodigo(res.getString("mco_codigo"));

            return reg;
        } catch (Exception e) {
            anularSQL();

        } finally {
            fecharPreparedStatement(ps);
            ConexaoTemporaria.fecharStatement(st);
        }

        // Reached only after an exception.
        return null;
    }
    
    /**
     * Finds a split exam in the requisition whose child lab mapping XML contains the web-service
     * code, and on success writes the child exam code, the material and that XML into exameRede.
     */
    public boolean buscarDadosExameAssociado(String codFilial, String codRequisicao, RespostaRedeWSExame exameRede) {
    	StringBuilder sql = new StringBuilder();
		sql.append(" SELECT a.exa_codigo as examepai, ");
		sql.append(" e.exa_kodigo as examefilho, ");
		sql.append(" a.mco_codigo, ");
		sql.append(" p.ele_xmllabexterno ");
		sql.append(" 		FROM examerequisicao a ");
		sql.append(" 			JOIN examematcoletalabextdesm e ON a.fil_codigo = e.fil_codigo ");
		sql.append(" 				AND a.exa_codigo = e.exa_codigo ");
		sql.append(" 				AND a.mco_codigo = e.mco_codigo ");
		sql.append(" 			JOIN examematcoletalabexterno p ON e.fil_codigo = p.fil_codigo ");
		sql.append(" 				AND e.exa_kodigo = p.exa_codigo ");
		sql.append(" 				AND e.mco_kodigo = p.mco_codigo ");
		sql.append(" 				AND e.lae_codigo = p.lae_codigo ");
		sql.append(" WHERE a.fil_codigo = ").append(codFilial);
		sql.append(" 		AND a.req_codigo = ").append(codRequisicao);
		// upper on the column plus ilike makes the match case-insensitive; the codigoApoio is also
		// upper-cased before binding.
		sql.append("    AND upper(p.ele_xmllabexterno) ilike ?");
		sql.append(" 		AND p.ele_xmllabexterno is not null and p.ele_xmllabexterno <> '' ");
		PreparedStatement ps = null;

        Statement st = ConexaoTemporaria.getStatement();
        
        try {
            ps = st.getConnection().prepareStatement(sql.toString());
            // For codigoApoio "glic" the bound pattern is %<codigo>GLIC</codigo>%; a null
            // codigoApoio throws here, which the catch turns into false.
            ps.setString(1, "%<" + "codigo" + ">" + exameRede.getCodigoApoio().toUpperCase() + "</" + "codigo" + ">%");
            ResultSet resultSet = ps.executeQuery();
            
            if(resultSet.next() == false) {
            	return false;
            }
            
            // The exam code comes from the child mapping, but mco_codigo is the parent requisition
            // exam's material (a.mco_codigo); only the first matching row is used.
            exameRede.setExaCodigo(resultSet.getString("examefilho"));
            exameRede.setMcoCodigo(resultSet.getString("mco_codigo"));
            exameRede.setXmlLabExterno(resultSet.getString("ele_xmllabexterno"));
            return true;
        } catch (Exception e) {
            anularSQL();
        } finally {
            fecharPreparedStatement(ps);
            ConexaoTemporaria.fecharStatement(st);
        }
        
        return false;
    }
    
    /**
     * Lists each requisition exam split into the given child exam and material for the lab, giving
     * each ExameDesmembrado one child Exame that carries the child's lab XML.
     */
    public List<ExameDesmembrado> pesquisarExamesDesmembrados(String codFilial, String codRequisicao, String codLabExterno, String exameFilho, String mcoFilho) {
        PreparedStatement ps = null;
    	List<ExameDesmembrado> exameDesmembrado = new ArrayList<>(); 
    	
        Statement st = ConexaoTemporaria.getStatement();

        try {
            // With no statement the query is skipped and an empty list is returned.
            if (st != null) {
                StringBuilder buf = new StringBuilder();
                buf.append(" select a.exa_codigo ");
                buf.append("       ,a.mco_codigo ");                
                buf.append("       ,p.ele_xmllabexterno ");
                buf.append("   from examerequisicao a ");
                buf.append("   join examematcoletalabextdesm e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo ");
                buf.append("   join examematcoletalabexterno p on e.fil_codigo = p.fil_codigo and e.exa_kodigo = p.exa_codigo and e.mco_kodigo = p.mco_codigo and e.lae_codigo = p.lae_codigo ");
                buf.append("  where a.fil_codigo = ").append(codFilial);
                buf.append("    and a.req_codigo  = ").append(codRequisicao);
                buf.append("    and e.exa_kodigo = ? ");
                // mcoFilho is cast to integer in SQL and parsed with Integer.parseInt below, so it
                // must be integer text.
                buf.append("    and e.mco_kodigo = cast(? as integer) ");
                buf.append("    and e.lae_codigo = ").append(codLabExterno);
                ps = st.getConnection().prepareStatement(buf.toString());
                ps.setString(1, exameFilho);
                ps.setString(2, mcoFilho);
                ResultSet res = ps.executeQuery();
                while (res.next()) {
                	ExameDesmembrado ex = new ExameDesmembrado(res.getString("exa_codigo"), res.getInt("mco_codigo"));
                	ex.addFilho(new Exame(exameFilho, Integer.parseInt(mcoFilho) ,res.getString("ele_xmllabexterno")));
                	exameDesmembrado.add(ex);
                }
            }
        } catch (Exception e) {
            anularSQL();
        } finally {
            fecharPreparedStatement(ps);
            ConexaoTemporaria.fecharStatement(st);
        }
        
        return exameDesmembrado;
    }
    

    /**
     * Checks in two steps that the exam in reg is mapped to the lab: first a non-empty mapping XML
     * in examematcoletalabexterno, then an examesrede row matching the code and material read from
     * that XML. Returns false for a null reg, a missing row at either step, or an error.
     */
    public boolean exameRelacionado(Registro reg, int codigoLabExterno) {
        if (reg != null) {
            String fil = reg.getString("fil_codigo");
            String exa = reg.getString("exa_codigo");
            String mco = reg.getString("mco_codigo");
            
            StringBuilder sql = new StringBuilder("select lae_codigo, ele_xmllabexterno from examematcoletalabexterno ");
            sql.append(" where fil_codigo = ").append(fil);
            // The exam code is quoted as text while filial, material and lab codes are placed as
            // numbers.
            sql.append(" and exa_codigo = '").append(exa).append("' and mco_codigo = ").append(mco);
            sql.append(" and lae_codigo = ").append(codigoLabExterno);
            sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");
            
            Statement st = ConexaoTemporaria.getStatement();
            PreparedStatement ps = null;
            try {
                
                ResultSet rs = st.executeQuery(sql.toString());
                if(rs.next() == false || rs.getInt("lae_codigo") != codigoLabExterno)
                    return false;

                String xml = rs.getString("ele_xmllabexterno");
                // The mapping XML is stored in reg before the second lookup, so it stays there
                // even when this method then returns false.
                reg.setValor("ele_xmllabexterno", xml);
                
                // Replaces the local codes with the codigo and desc_material values read from the
                // XML by StringUtil.getValor; the examesrede lookup uses these, not the database
                // codes.
                exa = StringUtil.getValor(xml, "codigo");
                mco = StringUtil.getValor(xml, "desc_material");

                StringBuilder sqlBuilder = new StringBuilder();
                sqlBuilder.append("select red_xml from examesrede where fil_codigo = ").append(fil);
                sqlBuilder.append(" and lae_codigo = ").append(codigoLabExterno);
                sqlBuilder.append(" and red_codexame = ? and red_descricaomaterial = ? ");
                ps = st.getConnection().prepareStatement(sqlBuilder.toString());
                ps.setString(1, exa);
                ps.setString(2, mco);
                rs = ps.executeQuery();

                // Only the first examesrede row is kept, under "red_xml".
                if(rs.next())
                    reg.setValor("red_xml", rs.getString("red_xml"));
                else return false;

                return true;
            } catch (Exception e) {
                anularSQL();
            } finally {
                fecharPreparedStatement(ps);
                ConexaoTemporaria.fecharStatement(st);
            }
        }
        return false;
    }

    /**
     * Reads the automatic-check settings of an external lab for the default filial
     * (Variaveis.filialPadrao). With no row or on error the returned Registro is empty, so callers
     * get no "conferirAutomatico" key rather than false.
     */
    public Registro pesquisarDadosConferenciaAutomatica(int codigoLabExterno) {
    	
    	Statement st = ConexaoTemporaria.getStatement();
		// coalesce turns a null lae_conferirautomatico into false.
		StringBuilder buf = new StringBuilder("select lae_configuracao, coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, usr_codconferir from labexterno ");
		buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("   and lae_codigo = ").append(codigoLabExterno);
		
    	Registro reg = new Registro();
        try{
        	ResultSet rs = Conexao.executeQuery(st, buf);
    		if (rs.next()) {
    			reg.setValor("conferirAutomatico", rs.getBoolean("lae_conferirautomatico"));
    			
    			// A null or empty user code is stored as null, so callers test a single value for
    			// "no user set".
    			String codUsuarioConferenciaAutomatica = 
    					!DBUtil.campoNull(rs.getString("usr_codconferir")) && !Funcoes.textoVazio(rs.getString("usr_codconferir")) ?
    							rs.getString("usr_codconferir") : null;
    			reg.setValor("codigoUsuarioConferenciaAutomatica", codUsuarioConferenciaAutomatica);
    		}
        }catch (Exception e) {
        	anularSQL();
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
        
        return reg;
    }

    /**
     * Passes the failure to ConexaoTemporaria.anulaSQL and discards any exception it throws, so
     * the caller's finally cleanup still runs and the default result is returned.
     */
    private void anularSQL() {
        try {
            ConexaoTemporaria.anulaSQL();
        } catch (Exception e) {
        }
    }

    /**
     * ps is still null when the failure came before prepareStatement; errors on close are ignored.
     */
    private void fecharPreparedStatement(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
            }
        }
    }
    
    /**
     * Reads whether the filial may send e-mail; false when the row is missing, the column is SQL
     * NULL (getBoolean returns false) or the query fails.
     */
    public boolean buscaPermissaoDeEnvioEmail( String filial ) {
		Statement st = Conexao.getStatement();
		boolean retorno = false;
		try {
			ResultSet rs = Conexao.executeQuery( st , "select fil_enviaremail from filiais_postocoleta where fil_codigo = " + filial );
			if( rs.next() ) {
				retorno = rs.getBoolean("fil_enviaremail");
			}
		} catch( Exception e ) {
			anularSQL();
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
		return retorno;
	}

	/**
	 * Same lookup as the e-mail flag but for push notifications in fil_enviarpushapp; false on no
	 * row, NULL or error.
	 */
	public boolean buscaPermissaoDeEnvioPush( String filial ){
		Statement st = Conexao.getStatement();
		boolean retorno = false;
		try {
			ResultSet rs = Conexao.executeQuery( st,  "select fil_enviarpushapp from filiais_postocoleta where fil_codigo = " + filial );
			if( rs.next() ) {
				retorno = rs.getBoolean("fil_enviarpushapp");
			}
		} catch( Exception e ) {
			anularSQL();
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
		return retorno;
	}

    /**
     * Same lookup for WhatsApp sending in fil_enviarwhatsapp; the filial code is appended
     * unquoted, so it must be numeric.
     */
    public boolean buscaPermissaoDeEnvioWhatsapp( String filial ) {
        Statement st = Conexao.getStatement();
        boolean retorno = false;
        try {
            ResultSet rs = Conexao.executeQuery( st, "select fil_enviarwhatsapp from filiais_postocoleta where fil_codigo = " + filial );
            if( rs.next() ) {
                retorno = rs.getBoolean("fil_enviarwhatsapp");
            }
        } catch( Exception e ) {
            anularSQL();
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
        return retorno;
    }

    /**
     * Same lookup for SMS sending in fil_enviarsms; false on no row, NULL or error.
     */
    public boolean buscaPermissaoDeEnvioSms( String filial ) {
        Statement st = Conexao.getStatement();
        boolean retorno = false;
        try {
            ResultSet rs = Conexao.executeQuery( st, "select fil_enviarsms from filiais_postocoleta where fil_codigo = " + filial );
            if( rs.next() ) {
                retorno = rs.getBoolean("fil_enviarsms");
            }
        } catch( Exception e ) {
            anularSQL();
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
        return retorno;
    }
}
