/*
 * Creates CampoImportacaoRedeWS objects from a stored result XML. carregarCampos asks
 * ExameRedeService for the XML of a lab/exam pair at the default branch.
 * carregarCamposAutomaticamente queries table examerede directly when the exam code holds a
 * material and exam joined by '|'. Otherwise it parses the XML the caller passed in. Missing
 * codes, an empty XML or a failed query give null.
 */
package evtevex.laboratorio.util.parsers.rede.ws;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.service.cadastro.exame.ExameRedeService;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CamposRelacionamentoRedeWSUtil
{
	
	/**
	 * Returns null when either code is null or the service returns empty text; otherwise it parses
	 * the fetched XML.
	 */
	public static CamposImportacao carregarCampos(String codigoLabExterno, String codExameLabExterno, String xmlExameLabExterno, String codigoExamePai, Integer codigoMaterialPai) throws SQLException
	{
		CampoImportacaoRedeWS campoImportacao = null;
		ExameRedeService service = new ExameRedeService();
		
		String tmp = "";
		if(possuiLabExternoConfigurado(codigoLabExterno, codExameLabExterno))
		{
			tmp = service.getXml(codigoLabExterno, codExameLabExterno, Variaveis.filialPadrao);
			if(!Funcoes.textoVazio(tmp))
			{
				campoImportacao = new CampoImportacaoRedeWS(tmp,tmp, codigoLabExterno, codExameLabExterno, codigoExamePai, codigoMaterialPai);
			}
			else
				return null;
		}
		else
			return null;
		
		return campoImportacao;
	}
	
	/**
	 * Any code containing '|' ends inside the try block, with a parsed result or null. Only a
	 * missing statement, a null code or a code without '|' reaches the fallback at the end, which
	 * parses xmlExameLabApoio.
	 */
	public static CamposImportacao carregarCamposAutomaticamente(String codigoLabExterno, String codigoExameLabApoio, String xmlExameLabApoio, String codigoExamePai, Integer materialPai)
	{
		StringBuilder SQL = new StringBuilder();
		Statement st = Conexao.getStatement();
		ResultSet res;
		String mat, exa;
		
		if(st != null && (codigoLabExterno != null && codigoExameLabApoio != null))
		{
			if(codigoExameLabApoio.indexOf('|') > -1)
			{
				PreparedStatement ps = null;
				try
				{
					mat = codigoExameLabApoio.substring(0, codigoExameLabApoio.indexOf('|'));
					// The material is the text before the first '|'. The exam runs to a second '|'
					// if there is one, else to the end. "SANG|GLI|X" gives mat "SANG", exa "GLI";
					// "SANG|GLI" gives exa "GLI" too.
					exa = codigoExameLabApoio.substring((codigoExameLabApoio.indexOf('|') + 1), codigoExameLabApoio.lastIndexOf('|') > codigoExameLabApoio.indexOf('|') ? codigoExameLabApoio.lastIndexOf('|') : codigoExameLabApoio.length()); 
					StringBuilder sql = new StringBuilder("select red_xml \n");
					sql.append("from examerede \n");
					sql.append("where \n  fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
					sql.append("  lae_codigo = ? and \n");
					sql.append("  red_codexame = ? and \n");
					sql.append("  red_codmaterial = ?");
					// An empty exam part such as "SANG|" returns null before any query runs.
					if(Funcoes.textoVazio(exa))
						return null;
					SQL.append(sql);
					ps = st.getConnection().prepareStatement(SQL.toString());
					// A non-numeric lab code throws NumberFormatException, which is logged below
					// and yields null.
					ps.setLong(1, Long.parseLong(codigoLabExterno.trim()));
					ps.setString(2, exa);
					ps.setString(3, mat);
					res = ps.executeQuery();
					
					// Only the first matching row is used.
					if(res.next())
					{
						String tmp = res.getString("red_xml");
						if(Funcoes.textoVazio(tmp))
							return null;
						
						return new CampoImportacaoRedeWS(tmp, xmlExameLabApoio, codigoLabExterno, codigoExameLabApoio, codigoExamePai, materialPai);
					}
					
					return null;
				}
				catch(SQLException e)
				{
					// The logged message includes the SQL text built so far, for diagnosing the
					// query.
					ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "CarregaCamposRelacionamentoRedeWS: 42");
					return null;						
				}
				catch(NumberFormatException e)
				{
					ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "CarregaCamposRelacionamentoRedeWS: 42");
					return null;
				}
				finally
				{
					// Closing the statement also closes its result set.
					if(ps != null)
					{
						try
						{
							ps.close();
						}
						catch(SQLException e)
						{
						}
					}
				}
			}
		}
		
		return new CampoImportacaoRedeWS(xmlExameLabApoio, xmlExameLabApoio, codigoLabExterno, codigoExameLabApoio, codigoExamePai, materialPai);
	}

	private static boolean possuiLabExternoConfigurado(String codigoLabExterno, String codigoExameLabApoio)
	{
		return codigoLabExterno != null && codigoExameLabApoio != null;
	}
}
