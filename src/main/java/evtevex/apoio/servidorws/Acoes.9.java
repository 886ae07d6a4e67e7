package evtevex.apoio.servidorws;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Classe que gerencia os acessos do sistema
 */
public class Acoes
{
	private Conexao conexao;

	
	
	/**
	 * Relaciona a primeira requisição (mãe) de cada grupo de multiguias com as demais (filhas)
	 * @param st Statement usado nas consultas
	 * @param mapMultiguias Multiguias com uma lista de números de requisição por chave
	 * @param filial Código da filial
	 */
	public void relacionaMultiguia(Statement st, Map<String, ArrayList<String>> mapMultiguias, String filial) throws SQLException
	{
		StringBuilder buf = new StringBuilder();
		if(mapMultiguias != null && !mapMultiguias.isEmpty())
		{
			for (String key : mapMultiguias.keySet())
			{
				ArrayList<String> filhas = mapMultiguias.get(key);
				if(filhas != null){Collections.sort(filhas);}
				//verifica se lista não é nula vazia
				if(filhas != null && !filhas.isEmpty())
				{

					String reqMae = null;
					String reqFilha = null;
					for (int i = 0; i < filhas.size(); i++)
					{
						if(i == 0)
						{
							reqMae = filhas.get(i);
						}
						else
						{
							reqFilha  = filhas.get(i);
						}
						
						if(!Funcoes.textoVazio(reqFilha) && !reqMae.equalsIgnoreCase(reqFilha))
						{
							buf.delete(0, buf.length());
							buf.append("select req_codigo from requisicaorequisicao where fil_codigo = ").append(filial);
							buf.append(" and req_codigo = ").append(reqMae);
							buf.append(" and req_kodigo = ").append(reqFilha);
							ResultSet rs = null;
							
							try
							{
								rs = st.executeQuery(buf.toString());
								
								if(!rs.next())
								{
									buf.delete(0, buf.length());
									buf.append("insert into requisicaorequisicao (fil_codigo, req_codigo, req_kodigo) values (").append(filial);
									buf.append(",");
									buf.append(reqMae);
									buf.append(",");
									buf.append(reqFilha);
									buf.append(")");
									
									st.execute(buf.toString());
								}
							}
							finally
							{
								if(rs != null)
								{
									rs.close();
								}
							}
						}
					}
				}
			}
		
		}
	}
	
	/**
	 * Retorna se o convênio com código passado como parâmetro enviará os exames para o material de apoio como externo
	 * @param codigoConvenio
	 * @return true ou false - verifica no ini o parametro codigoConveniosIgnorarExterno, se não encontrar nada então retorna true
	 */
	private boolean getConvenioUtilizaMaterialApoioComoExterno(int codigoConvenio)
	{
		String conveniosIgnorar = ParametrosLocais.getParametro("codigoConveniosIgnorarExterno");
		if(conveniosIgnorar != null)
		{
			String[] convenios = conveniosIgnorar.split(",");
			for (String s : convenios)
			{
				if(Funcoes.isNumeric(s.trim()) && Integer.parseInt(s.trim()) == codigoConvenio )
				{
					return false;
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Retorna as especies existentes
	 * 
	 * @param param Parametro enviado da pool de requisições
	 * @return ParametroSet retorno list<ParametroSet> especies.
	 * @throws Exception Erro ocorrido
	 */
	public ParametroSet getEspecies(ParametroSet param) throws Exception
	{
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> especies = new ArrayList<ParametroSet>();
		
		
		if(apoiado.getTipoFilial().equalsIgnoreCase("V"))
		{
			Statement st = conexao.getStatement();
			Statement st2 = conexao.getStatement();
			
			try
			{
				String sql = "select epc_codigo, epc_descricao, epc_cientifico from especie ";
				sql += " where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = conexao.executeQuery(st, sql);
				
				while(rs.next())
				{
					ParametroSet especie = new ParametroSet();
					especie.setInt("codigo", rs.getInt("epc_codigo"));
					especie.setString("descricao", rs.getString("epc_descricao"));
					especie.setString("cientifico", rs.getString("epc_cientifico"));
					especies.add(especie);
				}
			}
			finally
			{
				conexao.fecharStatement(st);
				conexao.fecharStatement(st2);
			}
		}
		paramRetorno.setListParam("especies",especies);
		return paramRetorno;
	}
	
	
	
	/**
	 * Retorna as Raças existentes do EVTEVEX
	 * 
	 * @param param Parametro enviado da pool de requisições
	 * @return ParametroSet retorno list<ParametroSet> raças.
	 * @throws Exception Erro ocorrido
	 */
	public ParametroSet getRacas(ParametroSet param) throws Exception
	{
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		ParametroSet paramRetorno = new ParametroSet();
		List<ParametroSet> racas = new ArrayList<ParametroSet>();
		
		if(apoiado.getTipoFilial().equalsIgnoreCase("V"))
		{
			Statement st = conexao.getStatement();
			Statement st2 = conexao.getStatement();
			
			try
			{
				String sql = "select epc_codigo, rac_codigo, rac_descricao, rac_cientifico from raca ";
				sql += " where fil_codigo = " + apoiado.getCodigoFilial();
				ResultSet rs = conexao.executeQuery(st, sql);
				
				while(rs.next())
				{
					ParametroSet raca = new ParametroSet();
					raca.setInt("especie", rs.getInt("epc_codigo"));
					raca.setInt("codigo", rs.getInt("rac_codigo"));
					raca.setString("descricao", rs.getString("rac_descricao"));
					raca.setString("cientifico", rs.getString("rac_cientifico"));
					racas.add(raca);
				}
			}
			finally
			{
				conexao.fecharStatement(st);
				conexao.fecharStatement(st2);
			}
		}
		paramRetorno.setListParam("racas",racas);
		return paramRetorno;
	}

	/**
	 * Valida o cliente e filial para poder conectar
	 * 
	 * @param param ParametroSet enviado da thread
	 * @return ParametroSet retorno [ok]
	 * @throws Exception Erro ocorrido
	 */
	public ParametroSet validaCliente(ParametroSet param) throws Exception
	{
		ParametroSet paramRetorno = new ParametroSet();
		
		String codigoFilial = param.getString("codigoFilial");
		String codigoCliente = param.getString("codigoCliente");
		
		if(Funcoes.textoVazio(codigoFilial))
		{
			paramRetorno.setBoolean("ok", false);
			return paramRetorno;
		}
		
		if(Funcoes.isNumeric(codigoCliente) && Long.parseLong(codigoCliente) == ParametrosGerais.getCodigoCliente())
		{
			String filial;
			try
			{
				filial = codigoNumerico(codigoFilial);
			}
			catch(NumberFormatException e)
			{
				paramRetorno.setBoolean("ok", false);
				return paramRetorno;
			}
			Statement st = conexao.getStatement();
			//valido a filial do sistema
			StringBuilder bui = new StringBuilder("select fil_codigo from filiais_postocoleta where fil_codigo = ");
			bui.append(filial);
			bui.append(" and fil_apoio = true");
			ResultSet rs = conexao.executeQuery(st, bui.toString());
			paramRetorno.setBoolean("ok",rs.next() && !DBUtil.campoNull(rs.getString("fil_codigo")));
			conexao.fecharStatement(st);
			return paramRetorno;
		}
		
		paramRetorno.setBoolean("ok", false);
		return paramRetorno;
	}
	
	/**
	 * Valida o convenio para conectar.
	 * 
	 * @param param ParametroSet enviado da thread
	 * @return ParametroSet retorno [ok]
	 * @throws Exception Erro ocorrido
	 */
	public ParametroSet validaConvenio(ParametroSet param) throws Exception
	{
		ParametroSet paramRetorno = new ParametroSet();
		
		String codigoFilial = param.getString("codigoFilial");
		String codigoConvenio = param.getString("codigoConvenio");
		
		if(codigoFilial == null || codigoConvenio == null)
		{
			paramRetorno.setBoolean("ok", false);
			return paramRetorno;
		}
		
		String filial;
		String convenio;
		try
		{
			filial = codigoNumerico(codigoFilial);
			convenio = codigoNumerico(codigoConvenio);
		}
		catch(NumberFormatException e)
		{
			paramRetorno.setBoolean("ok", false);
			return paramRetorno;
		}
		
		Statement st = conexao.getStatement();
		//valido o convenio usado
		StringBuilder bui = new StringBuilder("select con_codigo from convenios where fil_codigo = ");
		bui.append(filial);
		bui.append(" and con_codigo = ");
		bui.append(convenio);
		bui.append(" and con_labapoio = true ");
		ResultSet rs = conexao.executeQuery(st, bui.toString());
		paramRetorno.setBoolean("ok",rs.next());
		conexao.fecharStatement(st);
		return paramRetorno;
	}
	
	/**
	 * Obtem a lista de exames para serem importados
	 * @param param ParametroSet enviado da thread
	 * @return ParametroSet retorno [listaExamesImportar] xml com a lista de exames
	 * @throws Exception Erro ocorrido
	 */
	public ParametroSet getListaExamesImportar(ParametroSet param) throws Exception
	{
		ParametroSet paramRetorno = new ParametroSet();
		
		Apoiado apoiado = new Apoiado(param.getString("chave"));
		
		int codigoFilial = apoiado.getCodigoFilial(); 
		
		boolean primeiraConexao = param.getBoolean("primeiraConexao");
		StringBuilder retorno = new StringBuilder("<listagemexames>");
		Statement st = conexao.getStatement();
		Statement st2 = conexao.getStatement();
		
		StringBuilder buf = new StringBuilder();
		ArrayList<String> exames = new ArrayList<String>();
		ArrayList<String> paraExcluir = new ArrayList<String>();
		
		//se for primeira conexao, a listagem é de acordo com os materiais de coleta dos exames
		if(primeiraConexao)
		{
			buf.append("select a.exa_codigo, count(c.exa_codigo) as total ");    
			buf.append("from exames a ");
			buf.append("left join examematcoleta c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
			buf.append("where a.fil_codigo = ");
			buf.append(codigoFilial);
			buf.append(" group by a.exa_codigo ");
			ResultSet rs =  conexao.executeQuery(st, buf.toString());
			while(rs.next())
			{
				buf.setLength(0);
				buf.append("select a.exa_codigo, count(b.exa_codigo) as proibidos ");
				buf.append("from exames a ");
				buf.append("left join examematcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and b.emc_proibidoapoio = true ");
				buf.append("where a.fil_codigo = ");
				buf.append(codigoFilial);
				buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(rs.getString("exa_codigo"))).append("' ");
				buf.append(" group by a.exa_codigo ");
				ResultSet rs2 = conexao.executeQuery(st2, buf);
				int proibidos = 0;
				if(rs2.next())
				{
					proibidos = rs2.getInt("proibidos");
				}
				
				rs2.close();
				
				if(proibidos == rs.getInt("total"))
				{
					//codigo do exame para excluir para não ficar um exame sem materiais.
					//não tem material, então exclui todos os exames
					paraExcluir.add(geraTagExclusao(rs.getString("exa_codigo"),""));
				}
				else if(proibidos != rs.getInt("total"))
				{
					if(proibidos > 0)//então tem exames proibidos, é necessario enviar a tag excluir
					{
						buf.delete(0, buf.length());
						buf.append("select exa_codigo, mco_codigo from examematcoleta where fil_codigo = ");
						buf.append(codigoFilial);
						buf.append(" and exa_codigo = '").append(StringUtil.textoDB(rs.getString("exa_codigo"))).append("'");
						buf.append(" and emc_proibidoapoio = true ");
						ResultSet rsTemp = conexao.executeQuery(st2, buf);
						while(rsTemp.next())
						{
							paraExcluir.add(geraTagExclusao(rs.getString("exa_codigo"), rsTemp.getString("mco_codigo")));
						}
					}
					exames.add(rs.getString("exa_codigo"));
				}
			}
			
		}
		else
		{
			try
			{
				buf.append(getOperacao(st, st2, apoiado, "exames", false));
				
				String[] lista = StringUtil.getValores(buf.toString(), "exame");
				String temp;
				String operacao;
				String material;
				
				for (String s : lista)
				{
					buf.delete(0, buf.length());
					temp = StringUtil.getValor(s, "codigo");
					operacao = StringUtil.getValor(s, "operacao");
					material = StringUtil.getValor(s, "material");
					
					if(!Funcoes.textoVazio(temp))
					{
						if(!Funcoes.textoVazio(operacao))
						{
							paraExcluir.add(geraTagExclusao(temp, material));						
						}
						else
						{
							exames.add(temp);
						}
					}
					
				}
				
				conexao.arquivaSQL();
			}
			catch (Exception ex)
			{
				try
				{
					conexao.anulaSQL();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				ex.printStackTrace();
				exames.clear();
			}
		}
		
		for (String s : exames)
		{
			retorno.append(StringUtil.getTag("exame", s));	
		}
		
		if(!paraExcluir.isEmpty())
		{
			retorno.append("<examesexcluir>");
			for(String s : paraExcluir)
			{
				retorno.append(s);
			}
			retorno.append("</examesexcluir>");
		}
		
		conexao.fecharStatement(st);
		conexao.fecharStatement(st2);
		retorno.append("</listagemexames>");
		paramRetorno.setString("listaExamesImportar", retorno.toString());
		return paramRetorno;
	}

	/**
	 * Gera a tag de excluir exame a ser enviada no xml<br>
	 * - Quando se tratar de todos os exames é enviado somente a tag codigo.
	 * - Quando é um exame com material, é enviado tag codigo e material
	 * @param exame Codigo do exame a ser excluido
	 * @param material Código do material exclusivo
	 * @return Tag, conforme descrição
	 */
	private static String codigoNumerico(String valor)
	{
		if(valor == null)
		{
			return null;
		}
		return String.valueOf(Long.parseLong(valor.trim()));
	}
	
	private String geraTagExclusao(String exame, String material)
	{
		StringBuilder buf = new StringBuilder();
		buf.append("<excluir>");
		buf.append("<codigo>").append(exame).append("</codigo>");
		if(!Funcoes.textoVazio(material))
		{
			buf.append("<material>").append(material).append("</material>");
		}
		buf.append("</excluir>");
		
		return buf.toString();
	}
	
	/**
	 * Retorna o maior código de lote de acordo com a filial e convenio
	 * @param param Dados do cliente
	 * @return ParametroSet <br>- retorno param <b>maiorcodigo</b> do tipo INTEGER<br>
	 * @throws Exception Erro ocorrido
	 */
	public ParametroSet getMaiorCodigoLote(ParametroSet param) throws Exception
	{
		ParametroSet paramRetorno = new ParametroSet();
		
		String codigoFilial = codigoNumerico(param.getString("codigoFilial"));
		String codigoConvenio = codigoNumerico(param.getString("codigoConvenio"));
		Statement st = conexao.getStatement();
		StringBuilder bui = new StringBuilder();
		bui.append("select max(lot_codigo) as maximo from loteapoio where fil_codigo = ");
		bui.append(codigoFilial);
		bui.append(" and con_codigo = ");
		bui.append(codigoConvenio);
		
		ResultSet rs = conexao.executeQuery(st, bui.toString());
		if(rs.next())
		{
			paramRetorno.setInt("maiorcodigo", rs.getInt("maximo"));
		}
		else
		{
			paramRetorno.setInt("maiorcodigo",0);
		}
		
		conexao.fecharStatement(st);
		return paramRetorno;
	}
	
	/**
	 * Obtem a lista de todos os exames que estão no evtevex
	 * 
	 * @param param Parametros de acesso
	 * @return ParametroSet retorno [exames] xml com a lista de exames do evtevex
	 * @throws SQLException Erro ocorrido
	 */
	public ParametroSet getExamesEvtevex(ParametroSet param) throws SQLException
	{
		StringBuilder retorno = new StringBuilder();
		Statement st = conexao.getStatement();
		Statement st2 = conexao.getStatement();
		String codigoFilial = param.getString("codigoFilial");
		String codigoConvenio = param.getString("codigoConvenio");
		if(!Funcoes.textoVazio(codigoFilial))
		{
			codigoFilial = codigoNumerico(codigoFilial);
		}
		if(!Funcoes.textoVazio(codigoConvenio))
		{
			codigoConvenio = codigoNumerico(codigoConvenio);
		}
		boolean primeiraConexao = param.getBoolean("primeiraConexao");
		String codigoExame = "";
		
		if(!param.isNull("codigoExame"))
		{
			codigoExame = param.getString("codigoExame");
		}
		
		ParametroSet paramRetorno = new ParametroSet();
		StringBuilder buf = new StringBuilder();
		ArrayList<String> exames = new ArrayList<String>();
		
		if(primeiraConexao)
		{
			buf.append("select a.exa_codigo from exames a ");  
			buf.append("where a.fil_codigo = ");
			buf.append(codigoFilial);
			if(!Funcoes.textoVazio(codigoExame))
			{
				buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("'");
			}
			ResultSet rs =  conexao.executeQuery(st, buf.toString());
			while(rs.next())
			{
				exames.add(rs.getString("exa_codigo"));
			}
		}
		else
		{
			try
			{
				buf.append(getOperacao(st, st2, codigoFilial, codigoConvenio, "exames"));
				String[] lista = StringUtil.getValores(buf.toString(), "exame");
				String temp;
				
				for (String s : lista)
				{
					temp = StringUtil.getValor(s, "codigo");
					if(!Funcoes.textoVazio(temp))
					{
						exames.add(temp);
					}
				}
				
				conexao.arquivaSQL();
			}
			catch (Exception ex)
			{
				try
				{
					conexao.anulaSQL();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				exames.clear();
			}
		}
		
		if(!exames.isEmpty())
		{
			retorno.append(getExames(codigoFilial, codigoConvenio, exames.toArray(new String[exames.size()])));
		}
		else
		{
			retorno.append("<exames></exames>");
		}
		
		conexao.fecharStatement(st);
		conexao.fecharStatement(st2);
		paramRetorno.setString("exames", retorno.toString());
		return paramRetorno;
	}
	
	/**
	 * Obter a lista de exames
	 * @param codigoFilial código da filial do laboratório
	 * @param codigoConvenio código do convenio
	 * @param exames Array de exames
	 * @return <exames></exames> xml com os exames
	 * @throws SQLException Erro ocorrido
	 */
	private String getExames(String codigoFilial, String codigoConvenio, String[] exames) throws SQLException
	{
		StringBuilder retorno = new StringBuilder("<exames>");
		Statement st = conexao.getStatement();
		Statement st2 = conexao.getStatement();
		
		for(String s : exames)
		{
			retorno.append(xmlExame(codigoFilial, codigoConvenio, s));
		}
		conexao.fecharStatement(st);
		conexao.fecharStatement(st2);
		return retorno.append("</exames>").toString();
	}
}
