package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class ImprimirEtiquetasColetaTriagem {

	/**
	 * Busca dados para criação de recipientes, ignorando exames já em lote externo não estornado
	 */
	private static String getSqlDadosRecipienteTelaCriarLote(String filial, String requisicao, boolean isColeta, String exame, String material) {
		StringBuilder bui = new StringBuilder("SELECT a.exa_codigo, b.rec_codigo,\tc.rec_descricao, d.mco_codigo, a.req_codigo, s.set_codigo, a.fil_codigo ");
		bui.append(" FROM examerequisicao a");
		bui.append(" LEFT JOIN requisicao e ON a.fil_codigo = e.fil_codigo\tAND a.req_codigo = e.req_codigo");
		
		if (isColeta) {
			bui.append(" LEFT JOIN recipcoleta b ON a.fil_codigo = b.fil_codigo AND upper(a.exa_codigo) = upper(b.exa_codigo) AND a.mco_codigo = b.mco_codigo");
		} else {
			bui.append(" LEFT JOIN reciptriagem b ON a.fil_codigo = b.fil_codigo AND upper(a.exa_codigo) = upper(b.exa_codigo) AND a.mco_codigo = b.mco_codigo");
		}
		
		bui.append(" JOIN recipientes c ON b.fil_codigo = c.fil_codigo AND b.rec_codigo = c.rec_codigo");
		bui.append(" LEFT JOIN materialcoleta d ON a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo");
		bui.append(" LEFT JOIN loteexternoexamerequisicao lo ON a.fil_codigo = lo.fil_codigo and a.req_codigo = lo.req_codigo and a.exa_codigo = lo.exa_codigo and a.mco_codigo = lo.mco_codigo ");
		bui.append(" LEFT JOIN examesetor es ON a.fil_codigo = es.fil_codigo AND upper(a.exa_codigo) = upper(es.exa_codigo)");
		bui.append(" LEFT JOIN setores s ON es.fil_codigo = s.fil_codigo AND es.set_codigo = s.set_codigo");
		bui.append(" WHERE a.fil_codigo = ").append(filial).append(" AND a.req_codigo IN (").append(requisicao).append(") ");
		bui.append(" AND (not e.req_excluida OR (e.req_excluida AND e.req_origemagendamento)) AND a.exr_excluido = false ");
		bui.append(" AND (a.exr_situacao = '' or a.exr_situacao is null OR a.exr_situacao = 'T' OR a.exr_situacao = 'R') ");
		bui.append(" AND es.ese_printetqcoleta = true ");
		bui.append(" and (select count(*) from loteexternoexamerequisicao lo where lo.fil_codigo = a.fil_codigo and lo.req_codigo = a.req_codigo and lo.exa_codigo = a.exa_codigo and lo.mco_codigo = a.mco_codigo and lo.usr_codestorno is null) <= 0 ");
	
		if (!StringUtil.isEmpty(material)) {
			bui.append(" AND A.mco_codigo =  ").append(material);
		}

		if (!StringUtil.isEmpty(exame)) {
			bui.append(" AND a.exa_codigo = '").append(exame).append("' ");
		}

		bui.append(" ORDER BY b.rec_codigo, a.mco_codigo, ");
		
		if (isColeta) {
			bui.append("b.rco_qtde, ");
		} else {
			bui.append("b.rtr_qtde, ");
		}
		
		bui.append("a.exa_codigo ");
		return bui.toString();
	}
	
	
	/**
	 * Busca dados para criação de recipientes
	 */
	private static String getSqlDadosRecipiente(String filial, String requisicao, boolean isColeta, String exame, String material) {
		StringBuilder bui = new StringBuilder("SELECT a.exa_codigo, b.rec_codigo,\tc.rec_descricao, d.mco_codigo, a.req_codigo, s.set_codigo, a.fil_codigo ");
		bui.append(" FROM examerequisicao a");
		bui.append(" LEFT JOIN requisicao e ON a.fil_codigo = e.fil_codigo\tAND a.req_codigo = e.req_codigo");
		
		if (isColeta) {
			bui.append(" LEFT JOIN recipcoleta b ON a.fil_codigo = b.fil_codigo AND upper(a.exa_codigo) = upper(b.exa_codigo) AND a.mco_codigo = b.mco_codigo");
		} else {
			bui.append(" LEFT JOIN reciptriagem b ON a.fil_codigo = b.fil_codigo AND upper(a.exa_codigo) = upper(b.exa_codigo) AND a.mco_codigo = b.mco_codigo");
		}
		
		bui.append(" JOIN recipientes c ON b.fil_codigo = c.fil_codigo AND b.rec_codigo = c.rec_codigo");
		bui.append(" LEFT JOIN materialcoleta d ON a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo");
		bui.append(" LEFT JOIN examesetor es ON a.fil_codigo = es.fil_codigo AND upper(a.exa_codigo) = upper(es.exa_codigo)");
		bui.append(" LEFT JOIN setores s ON es.fil_codigo = s.fil_codigo AND es.set_codigo = s.set_codigo");
		bui.append(" WHERE a.fil_codigo = ").append(filial).append(" AND a.req_codigo IN (").append(requisicao).append(") ");
		bui.append(" AND (not e.req_excluida OR (e.req_excluida AND e.req_origemagendamento)) AND a.exr_excluido = false ");
		bui.append(" AND (a.exr_situacao = '' or a.exr_situacao is null OR a.exr_situacao = 'T' OR a.exr_situacao = 'R') ");
		bui.append(" AND es.ese_printetqcoleta = true ");
	
		if (!StringUtil.isEmpty(material)) {
			bui.append(" AND A.mco_codigo =  ").append(material);
		}

		if (!StringUtil.isEmpty(exame)) {
			bui.append(" AND a.exa_codigo = '").append(exame).append("' ");
		}

		bui.append(" ORDER BY b.rec_codigo, a.mco_codigo, ");
		
		if (isColeta) {
			bui.append("b.rco_qtde, ");
		} else {
			bui.append("b.rtr_qtde, ");
		}
		
		bui.append("a.exa_codigo ");
		return bui.toString();
	}
	
	/**
	 * Cria o recipiente, apenas o codigo kodigo
	 */
	public static void criaRecipiente(boolean isColetaWeb, String filial, String requisicao, int tipoEtiqueta, boolean isEnviarEtiquetaComoApoio, boolean agruparMultiguia, Statement st, Statement st2, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, int agruparInterface, boolean agruparGuiasInterface, String exame, String material)
	{
		ResultSet rsRecipiente = null;
		@SuppressWarnings("unused")
		LinkedHashMap<String, String[]> registro = new LinkedHashMap<>();
		String requisicaoPai = requisicao;
		
		if(agruparGuiasInterface && (agruparInterface == 0 || agruparInterface == 1))
		{
			Integer[] multiguia = null;
			try 
			{
				multiguia = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);
			} 
			catch (SQLException e1) 
			{
				if(!isColetaWeb)
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e2o foi poss\u00edvel verificiar multiguia no carregamento de lote.\n"+e1.getMessage(), e1.getStackTrace());
			}				
			
			requisicao = StringUtil.implode(Arrays.asList(multiguia), ",");
		}
		
		try 
		{
			rsRecipiente = st.executeQuery(getSqlDadosRecipiente(filial, requisicao, isEtiquetaColeta(tipoEtiqueta), exame, material));
		} 
		catch (SQLException e1)
		{
			e1.printStackTrace();
		}

		try 
		{
			while (rsRecipiente.next()) 
			{
				int tuboParaImprimir = rsRecipiente.getInt("rec_codigo");

				String codigoTubo = 
						Funcoes.preencheZero(filial, digitosTuboFilial)+
						Funcoes.preencheZero(agruparMultiguia ? requisicaoPai : 
							rsRecipiente.getString("req_codigo"), digitosTuboRequisicao)+
						Funcoes.preencheZero((DBUtil.campoNull(String.valueOf(tuboParaImprimir)) ? "0" : String.valueOf(tuboParaImprimir)), digitosTuboTubo);
				
				StringBuilder bui = new StringBuilder("select count(req_codigo) as contagem from examerequisicaorecipiente ");
				bui.append("where fil_codigo = ");
				bui.append(filial);
				bui.append(" and exa_codigo = '");
				bui.append(rsRecipiente.getString("exa_codigo"));
				bui.append("' and mco_codigo =  ");
				bui.append(rsRecipiente.getString("mco_codigo"));
				bui.append(" and req_codigo = ");
				bui.append(rsRecipiente.getString("req_codigo"));
				bui.append(" and rec_codigo = ");
				bui.append(rsRecipiente.getString("rec_codigo"));
				bui.append(" and rec_kodigo = ");
				bui.append(rsRecipiente.getString("rec_codigo"));
				
				ResultSet result = null;
				
				result = st2.executeQuery(bui.toString());
				
				if (result.next())
				{
					bui.delete(0, bui.length());
					String tipo = isEtiquetaColeta(tipoEtiqueta) ? "C" : "T";

					if(result.getInt("contagem") <= 0)
					{
						bui.append("insert into examerequisicaorecipiente(fil_codigo, exa_codigo,");
						bui.append("mco_codigo, req_codigo, rec_codigo, ere_tipo, rec_kodigo, ere_codigoapoiado) values (");
						bui.append(filial);
						bui.append(", '");
						bui.append(rsRecipiente.getString("exa_codigo"));
						bui.append("', ");
						bui.append(rsRecipiente.getString("mco_codigo"));
						bui.append(", ");
						bui.append(rsRecipiente.getString("req_codigo"));
						bui.append(", ");
						bui.append(rsRecipiente.getString("rec_codigo"));
						bui.append(", '").append(tipo).append("'");
						bui.append(", ");
						bui.append(rsRecipiente.getString("rec_codigo"));
						bui.append(", '").append(codigoTubo).append("' ");
						bui.append(")");
					}
					else
					{

						bui.append("update examerequisicaorecipiente set ere_codigoapoiado = '").append(codigoTubo).append("' ");
						bui.append("  where ");
						bui.append("    fil_codigo = ").append(filial);
						bui.append("    and exa_codigo = '").append(rsRecipiente.getString("exa_codigo")).append("' ");
						bui.append("    and mco_codigo = ").append(rsRecipiente.getString("mco_codigo"));
						bui.append("    and req_codigo = ").append(rsRecipiente.getString("req_codigo"));
						bui.append("    and rec_codigo = ").append(rsRecipiente.getString("rec_codigo"));
						bui.append("    and ere_tipo = '").append(tipo).append("'");
						bui.append("    and rec_kodigo = ").append(rsRecipiente.getString("rec_codigo"));
					}
					if(isColetaWeb)
						st2.executeUpdate(bui.toString());
					else
						Conexao.execute(filial, st2, bui.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	
	/**
	 * Cria o recipiente, apenas o codigo kodigo
	 */
	public static void criaRecipienteTelaCriarLote(boolean isColetaWeb, String filial, String requisicao, int tipoEtiqueta, boolean isEnviarEtiquetaComoApoio, boolean agruparMultiguia, Statement st, Statement st2, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, int agruparInterface, boolean agruparGuiasInterface, String exame, String material)
	{
		ResultSet rsRecipiente = null;
		@SuppressWarnings("unused")
		LinkedHashMap<String, String[]> registro = new LinkedHashMap<>();
		String requisicaoPai = requisicao;
		
		if(agruparGuiasInterface && (agruparInterface == 0 || agruparInterface == 1))
		{
			Integer[] multiguia = null;
			try 
			{
				multiguia = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);
			} 
			catch (SQLException e1) 
			{
				if(!isColetaWeb)
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e2o foi poss\u00edvel verificiar multiguia no carregamento de lote.\n"+e1.getMessage(), e1.getStackTrace());
			}				
			
			requisicao = StringUtil.implode(Arrays.asList(multiguia), ",");
		}
		
		try 
		{
			rsRecipiente = st.executeQuery(getSqlDadosRecipienteTelaCriarLote(filial, requisicao, isEtiquetaColeta(tipoEtiqueta), exame, material));
		} 
		catch (SQLException e1)
		{
			e1.printStackTrace();
		}

		try 
		{
			while (rsRecipiente.next()) 
			{
				int tuboParaImprimir = rsRecipiente.getInt("rec_codigo");

				String codigoTubo = 
						Funcoes.preencheZero(filial, digitosTuboFilial)+
						Funcoes.preencheZero(agruparMultiguia ? requisicaoPai : 
							rsRecipiente.getString("req_codigo"), digitosTuboRequisicao)+
						Funcoes.preencheZero((DBUtil.campoNull(String.valueOf(tuboParaImprimir)) ? "0" : String.valueOf(tuboParaImprimir)), digitosTuboTubo);
				
				StringBuilder bui = new StringBuilder("select count(req_codigo) as contagem from examerequisicaorecipiente ");
				bui.append("where fil_codigo = ");
				bui.append(filial);
				bui.append(" and exa_codigo = '");
				bui.append(rsRecipiente.getString("exa_codigo"));
				bui.append("' and mco_codigo =  ");
				bui.append(rsRecipiente.getString("mco_codigo"));
				bui.append(" and req_codigo = ");
				bui.append(rsRecipiente.getString("req_codigo"));
				bui.append(" and rec_codigo = ");
				bui.append(rsRecipiente.getString("rec_codigo"));
				bui.append(" and rec_kodigo = ");
				bui.append(rsRecipiente.getString("rec_codigo"));
				
				ResultSet result = null;
				
				result = st2.executeQuery(bui.toString());
				
				if (result.next())
				{
					bui.delete(0, bui.length());
					String tipo = isEtiquetaColeta(tipoEtiqueta) ? "C" : "T";

					if(result.getInt("contagem") <= 0)
					{
						bui.append("insert into examerequisicaorecipiente(fil_codigo, exa_codigo,");
						bui.append("mco_codigo, req_codigo, rec_codigo, ere_tipo, rec_kodigo, ere_codigoapoiado) values (");
						bui.append(filial);
						bui.append(", '");
						bui.append(rsRecipiente.getString("exa_codigo"));
						bui.append("', ");
						bui.append(rsRecipiente.getString("mco_codigo"));
						bui.append(", ");
						bui.append(rsRecipiente.getString("req_codigo"));
						bui.append(", ");
						bui.append(rsRecipiente.getString("rec_codigo"));
						bui.append(", '").append(tipo).append("'");
						bui.append(", ");
						bui.append(rsRecipiente.getString("rec_codigo"));
						bui.append(", '").append(codigoTubo).append("' ");
						bui.append(")");
					}
					else
					{

						bui.append("update examerequisicaorecipiente set ere_codigoapoiado = '").append(codigoTubo).append("' ");
						bui.append("  where ");
						bui.append("    fil_codigo = ").append(filial);
						bui.append("    and exa_codigo = '").append(rsRecipiente.getString("exa_codigo")).append("' ");
						bui.append("    and mco_codigo = ").append(rsRecipiente.getString("mco_codigo"));
						bui.append("    and req_codigo = ").append(rsRecipiente.getString("req_codigo"));
						bui.append("    and rec_codigo = ").append(rsRecipiente.getString("rec_codigo"));
						bui.append("    and ere_tipo = '").append(tipo).append("'");
						bui.append("    and rec_kodigo = ").append(rsRecipiente.getString("rec_codigo"));
					}
					if(isColetaWeb)
						st2.executeUpdate(bui.toString());
					else
						Conexao.execute(filial, st2, bui.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Indica se a quantidade de etiquetas passa de um e se não é a primeira etiqueta
	 */
	private static boolean isQtdeEtiquetaMaiorQUeUM(int pQtdeEtiquetas, int i) {
		return pQtdeEtiquetas>1 && i>0;
	}

	private static boolean isAgruparMultiguia(String pCodigoFilial, String pCodigoRequisicao, String pCodigoExame, String pCodigoMaterial, String pCodigoLabExterno, boolean pIsAgruparGuiasInterface, Statement pStatement) throws SQLException {
		return pIsAgruparGuiasInterface || DBUtil.requisicaoAgrupaMultiguiasLabExterno(pStatement, pCodigoFilial, pCodigoRequisicao, pCodigoExame, pCodigoMaterial, pCodigoLabExterno);
	}

}
