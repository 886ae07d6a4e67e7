package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.triagem.RecipienteColetaVO;
import evtevex.model.vo.triagem.RecipienteTriagemVO;
import evtevex.model.vo.triagem.RecipienteVO;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.ConstrutorInsert;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Representa uma classe de utilidades para exames.
 * 	
 */
public class ExameUtil {
	
	/** 
	 * Verifica se o exame que está sendo lançado contém agrupamento e retorna o agrupamento se houver
	 */
	public static ResultSet verificaAgrupamentoExame(Statement st,
			Integer codigoFilial,String codigoExame,Integer codigoMaterial, Integer codigoConvenio) throws SQLException{
		
		if (st != null && codigoFilial != null && codigoExame != null && codigoMaterial != null && codigoConvenio != null) {
			ResultSet rs = null;
			
			StringBuilder buf = new StringBuilder();
			buf.append(" select a.exa_kodigo " +
					"       ,a.mco_kodigo " +
					"       ,b.exa_descricao ");
			buf.append("   from exameagrupaexameconvenio a " +
					"   left join exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
			buf.append("  where a.fil_codigo = ").append(codigoFilial);
			buf.append("    and a.exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("' ");
			buf.append("    and a.mco_codigo = ").append(codigoMaterial);
			buf.append("    and a.con_codigo = ").append(codigoConvenio);
			buf.append("    and a.aec_tipo = '").append("F").append("' ");
			rs = Conexao.executeQuery(st, buf.toString());
			
			if(rs.next()){
				return rs;
			}
			
			buf.setLength(0);
			buf.append(" select a.exa_kodigo " +
					"       ,a.mco_kodigo " +
					"       ,b.exa_descricao ");
			buf.append("   from exameagrupaexameconvenio a " +
					"   left join agrupaexameconvenio c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo " +
					"and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.aec_tipo = c.aec_tipo ");
			buf.append("   left join exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
			buf.append("  where a.fil_codigo = ").append(codigoFilial);
			buf.append("    and a.exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("' ");
			buf.append("    and a.mco_codigo = ").append(codigoMaterial);
			buf.append("    and c.aec_ignorarconvenio = true ");
			buf.append("    and a.aec_tipo = '").append("F").append("' ");
			rs = Conexao.executeQuery(st,buf.toString());
				
			if(rs.next()){
				return rs;
			}
			
		}
		
		return null;
	}
	
	/** 
	 * Retorna o agrupamento de exames já existente nessa requisição
	 */
	
	public static ResultSet getAgrupamentoExameRequisicao(Statement st,
			Integer codigoFilial,Integer codigoRequisicao, String codigoExame,Integer codigoMaterial) throws SQLException{
		
		if (st != null && codigoFilial != null && codigoExame != null && codigoMaterial != null) {
			
			ResultSet rs = null;
			
			StringBuilder buf = new StringBuilder();
			buf.append(" select exa_codfilho " +
					"       ,mco_codfilho ");
			buf.append("   from examerequisicaoguiaagrupada ");
			buf.append("  where fil_codigo = ").append(codigoFilial);
			buf.append("    and req_codigo = ").append(codigoRequisicao);
			buf.append("    and exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("' ");
			buf.append("    and mco_codigo = ").append(codigoMaterial);
			rs = Conexao.executeQuery(st, buf.toString());

			if(rs.next()){
				return rs;
			}
			
		}
		return null;
	}
	
	/** 
	 * Valida o exame que está sendo lançado para saber se o caso tem agrupamento e verifica se esse agrupamento já existe nessa requisição
	 */
	
	public static boolean corrigeAgrupamentoExame(Integer codigoFilial,Integer codigoRequisicao, String codigoExame,Integer codigoMaterial, Integer codigoConvenio) throws SQLException
    {
        boolean existeAgrupamento = false;

        Statement stAtual = Conexao.getStatement();
        Statement stRequisicao = Conexao.getStatement();
        Statement stInsert = Conexao.getStatement();
        ResultSet rsAtual = ExameUtil.verificaAgrupamentoExame(stAtual,codigoFilial, codigoExame, codigoMaterial, codigoConvenio);
        ResultSet rsRequisicao = null;

        try
        {
            if (rsAtual != null)
            {
                do{

                    String codigoExameAtual = rsAtual.getString("exa_kodigo");
                    Integer codigoMaterialAtual = rsAtual.getInt("mco_kodigo");

                    boolean temExame = false;

                    rsRequisicao = ExameUtil.getAgrupamentoExameRequisicao(stRequisicao, codigoFilial, codigoRequisicao, codigoExame, codigoMaterial);

                    if (rsRequisicao != null)
                    {
                        rsRequisicao.beforeFirst();
                        while (rsRequisicao.next()) {

                            String codigoExameRequisicao = rsRequisicao.getString("exa_codfilho");
                            Integer codigoMaterialRequisicao = rsRequisicao.getInt("mco_codfilho");

                            if(codigoExameAtual.equalsIgnoreCase(codigoExameRequisicao) && codigoMaterialAtual == codigoMaterialRequisicao.intValue()){
                                temExame = true;
                                break;
                            }
                        }
                    }

                    if (!temExame){

                        StringBuilder buf = new StringBuilder();

                        buf.append(" insert into examerequisicaoguiaagrupada (");
                        buf.append("             fil_codigo ");
                        buf.append("            ,exa_codigo ");
                        buf.append("            ,exa_codfilho ");
                        buf.append("            ,mco_codigo ");
                        buf.append("            ,mco_codfilho ");
                        buf.append("            ,req_codigo ");
                        buf.append("            ,exg_guia ");
                        buf.append("            ,exg_validadeguia ");
                        buf.append("            ,exg_deveguia ");
                        buf.append("            ,exg_dataguia) ");
                        buf.append("      values (");
                        buf.append("             ").append(codigoFilial);
                        buf.append("            ,'").append(StringUtil.textoDB(codigoExame)).append("' ");
                        buf.append("            ,'").append(StringUtil.textoDB(codigoExameAtual)).append("' ");
                        buf.append("            ,").append(codigoMaterial);
                        buf.append("            ,").append(codigoMaterialAtual);
                        buf.append("            ,").append(codigoRequisicao);
                        buf.append("            ,'' ");
                        buf.append("            ,null ");
                        buf.append("            ,true ");
                        buf.append("            ,null) ");

                        Conexao.executeUpdate(codigoFilial.toString(), stInsert, buf.toString());

                        existeAgrupamento = true;
                    }
                }
                while (rsAtual.next());
            }
        }
        catch (Exception e)
        {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e3o foi poss\u00edvel buscar agrupamento.\n"+e.getMessage(), e.getStackTrace());
            return false;
        } finally {
            Conexao.fecharStatement(stAtual, stRequisicao, stInsert);
        }
        
        return ( ( existeAgrupamento ) || ( rsAtual == null && rsRequisicao != null ) );
    }
    
    public static void obterDataHoraExamesControle(Map<String, Object> params, 
                                                   boolean dataAnterioresUsandoColeta, Date dataMaterial
                                                  )
    {
        Date data = ExameUtil.obterDataHoraExamesControle( dataAnterioresUsandoColeta, dataMaterial );
        
        params.put("exc_data", Funcoes.formataData( "MM/dd/yyyy", data )); // data
        
        params.put("exc_hora", Funcoes.formataData( "HH:mm:ss.SSS", data )); // hora
    }
    
    public static Date obterDataHoraExamesControle(boolean dataAnterioresUsandoColeta, Date dataMaterial)
    {
        if ( dataAnterioresUsandoColeta && dataMaterial != null ) {
            return dataMaterial;
        }
        return new Date();
    }

	public static void deletaExamesControle(Map<String, Object> params, Statement st) 
	{
		ExameUtil.deletaExamesControlePerformance(params, st);
	}

	public static void deletaExamesControlePerformance(Map<String, Object> params, Statement st) 
	{
		try
		{
			StringBuilder  bui = new StringBuilder("delete from examescontrole where ");
			
			bui.append("fil_codigo = ").append(params.get("fil_codigo"));
			bui.append(" and pac_codigo = ").append(params.get("pac_codigo"));
			bui.append(" and exa_codigo = '").append(StringUtil.textoDB(params.get("exa_codigo").toString())).append("'");
			bui.append(" and mco_codigo = ").append(params.get("mco_codigo"));
			bui.append(" and req_codigo = ").append(params.get("req_codigo"));
			
			Conexao.executePerformance(String.valueOf(params.get("fil_codigo")), st, bui.toString(), false);
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),e.getMessage(),e.getStackTrace());
		}
	}

	public static void insereExameControle(Map<String, Object> params, Statement st, boolean insertComBdText)
	{
		ExameUtil.insereExameControlePerformance(params, st, insertComBdText);
	}

	public static void insereExameControlePerformance(Map<String, Object> params, Statement st, boolean insertComBdText) 
	{
		try
		{
			String filial = String.valueOf(params.get("fil_codigo"));
			String paciente = String.valueOf(params.get("pac_codigo"));
			String exame = String.valueOf(params.get("exa_codigo"));
			String material = String.valueOf(params.get("mco_codigo"));
			String metodo = String.valueOf(params.get("met_codigo"));
			String requisicao = String.valueOf(params.get("req_codigo"));
			String data = String.valueOf(params.get("exc_data"));
			String hora = String.valueOf(params.get("exc_hora"));
			
			
			if (insertComBdText)
			{
				StringBuilder query = new StringBuilder();
				query.append("insert into examescontrole(");
				query.append("fil_codigo, ");
				query.append("pac_codigo, ");
				query.append("exa_codigo, ");
				query.append("mco_codigo, ");
				query.append("met_codigo, ");
				query.append("exc_data, ");
				query.append("exc_hora, ");
				query.append("req_codigo, ");
				query.append("exc_resultado");
				query.append(") ");
				query.append("values");
				query.append("(");
				query.append(filial).append(", ");
				query.append(paciente).append(", ");
				query.append(DBUtil.bdText(exame)).append(", ");
				query.append(material).append(", ");
				query.append(metodo).append(", ");
				query.append(DBUtil.bdText(String.valueOf(params.get("exc_data")))).append(", ");
				query.append(DBUtil.bdText(ExameUtil.getDataHoraExameControle(st, filial, paciente, exame, material, data, hora))).append(", ");
				query.append(requisicao).append(", ");
				query.append(DBUtil.bdText(String.valueOf(params.get("exc_resultado")))).append(") ");
				
				Conexao.executeUpdatePerformance(String.valueOf(params.get("fil_codigo")), st, query.toString(), false);
			}
			else
			{
				ConstrutorInsert insert = new ConstrutorInsert("examescontrole");
				insert.addCampoValor("fil_codigo"		,filial);
				insert.addCampoValor("pac_codigo"		,paciente);
				insert.addCampoValor("exa_codigo"		,StringUtil.textoDB(exame),true);
				insert.addCampoValor("mco_codigo"		,material);
				insert.addCampoValor("met_codigo"		,metodo);
				insert.addCampoValor("exc_data"			,String.valueOf(params.get("exc_data")),true);
				insert.addCampoValor("exc_hora"			,ExameUtil.getDataHoraExameControle(st, filial, paciente, exame, material, data, hora),true);
				insert.addCampoValor("req_codigo"		,requisicao);
				insert.addCampoValor("exc_resultado"	,StringUtil.textoDB(String.valueOf(params.get("exc_resultado"))),true);
				Conexao.executePerformance(String.valueOf(params.get("fil_codigo")), st, insert.getSQL(), false);
			}
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
	}

	public static String getDataHoraExameControle(Statement st, String filial,
			String paciente, String exame, String material, String data,
			String hora) throws ParseException, SQLException 
	{
			String resultado = "";
			StringBuilder sql = new StringBuilder();
			DateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
			Calendar cal = Calendar.getInstance();
			sql.append(" select to_char(COALESCE(max(exc_hora), null), 'HH24:MI:SS.MS' ) as exc_hora from examescontrole ");
			sql.append(" where fil_codigo = '").append(StringUtil.textoDB(filial)).append("'");
			sql.append(" and pac_codigo = '").append(StringUtil.textoDB(paciente)).append("'");
			sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame));
			sql.append(" and mco_codigo = '").append(StringUtil.textoDB(material)).append("'");
			sql.append(" and exc_data = '").append(StringUtil.textoDB(data)).append("' ");
			sql.append(" and exc_hora = '").append(StringUtil.textoDB(hora)).append("' limit 1");
			ResultSet rs = st.executeQuery(sql.toString());
			if(rs.next())
			{
				resultado = rs.getString("exc_hora");
			}
			else
			{
				resultado = hora;
			}
			rs.close();
			
			// Enquanto o horário já existir, avança 1 milissegundo até achar um livre
			if(!Funcoes.textoVazio(resultado))
			{
				cal.setTime(df.parse(resultado));
				cal.add(Calendar.MILLISECOND, 1);
				resultado = Funcoes.formataData("HH:mm:ss.SSS", cal.getTime());
				resultado = getDataHoraExameControle(st, filial, paciente, exame, material, data, resultado);
			}
			else
				resultado = hora;
			
		
		return resultado;
	}
	/**
	 * Retorno os recipientes do exame/material
	 * @param codigoFilial
	 * @param exaCodigo
	 * @param codigoMaterialColetado
	 * @return List<RecipienteColetaVO>
	 * @throws SQLException
	 */
	public static List<RecipienteColetaVO> getRecipientesColeta(String codigoFilial, String exaCodigo, int codigoMaterialColetado) throws SQLException
	{
		StringBuilder buf = new StringBuilder();
		buf.delete(0,buf.length());
		buf.append("select a.rec_codigo, a.rco_qtde, b.rec_descricao, a.rco_volume, b.unm_codigo, a.rco_interface ");
		buf.append("from recipcoleta a ");
		buf.append("left join recipientes b on a.fil_codigo = b.fil_codigo and a.rec_codigo=b.rec_codigo ");
		buf.append("where a.fil_codigo='").append(StringUtil.textoDB(codigoFilial)).append("' and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exaCodigo)).append(") and a.mco_codigo=").append(codigoMaterialColetado).append(" and b.rec_tipo='").append("C").append("'");
		ResultSet rs= Conexao.executeQuery(Conexao.getStatement(),buf.toString());
		List<RecipienteColetaVO> listaRecipiente = new ArrayList<RecipienteColetaVO>();
		while(rs.next())
		{
			RecipienteColetaVO recipiente = new RecipienteColetaVO();
			ExameVO exame = new ExameVO();
			exame.setCodigo(exaCodigo);
			recipiente.setExame(exame);
			RecipienteVO rec = new RecipienteVO();
			rec.setCodigo(rs.getInt("rec_codigo"));
			rec.setDescricao(rs.getString("rec_descricao"));
			recipiente.setRecipiente(rec);
			MaterialColetaVO materialColeta = new MaterialColetaVO();
			materialColeta.setCodigo(codigoMaterialColetado);
			recipiente.setMatColeta(materialColeta);
			recipiente.setQuantidade(rs.getInt("rco_qtde"));
			recipiente.setVolume(rs.getBigDecimal("rco_volume"));
			recipiente.setRco_interface(rs.getBoolean("rco_interface"));
			recipiente.setUnidade(rs.getString("unm_codigo"));
			listaRecipiente.add(recipiente);
		}
		return listaRecipiente;
	}
	/**
	 * Retorno os recipientes do exame/material
	 * @param codigoFilial
	 * @param exaCodigo
	 * @param codigoMaterialColetado
	 * @return List<RecipienteTriagemVO>
	 * @throws SQLException
	 */
	public static List<RecipienteTriagemVO> getRecipientesTriagem(String codigoFilial, String exaCodigo, int codigoMaterialColetado) throws SQLException
	{
		StringBuilder buf = new StringBuilder();
		buf.delete(0,buf.length());
		buf.append("select a.rec_codigo, a.rtr_qtde, b.rec_descricao, a.rtr_volume, b.unm_codigo, a.rtr_interface ");
		buf.append("from reciptriagem a ");
		buf.append("left join recipientes b on a.fil_codigo = b.fil_codigo and a.rec_codigo=b.rec_codigo ");
		buf.append("where a.fil_codigo='").append(StringUtil.textoDB(codigoFilial)).append("' and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exaCodigo)).append(") and a.mco_codigo=").append(codigoMaterialColetado).append(" and b.rec_tipo='").append("T").append("'");
		ResultSet rs= Conexao.executeQuery(Conexao.getStatement(),buf.toString());
		List<RecipienteTriagemVO> listaRecipiente = new ArrayList<RecipienteTriagemVO>();
		while(rs.next())
		{
			RecipienteTriagemVO recipiente = new RecipienteTriagemVO();
			ExameVO exame = new ExameVO();
			exame.setCodigo(exaCodigo);
			recipiente.setExame(exame);
			RecipienteVO rec = new RecipienteVO();
			rec.setCodigo(rs.getInt("rec_codigo"));
			rec.setDescricao(rs.getString("rec_descricao"));
			recipiente.setRecipiente(rec);
			MaterialColetaVO materialColeta = new MaterialColetaVO();
			materialColeta.setCodigo(codigoMaterialColetado);
			recipiente.setMatColeta(materialColeta);
			recipiente.setQuantidade(rs.getInt("rtr_qtde"));
			recipiente.setVolume(rs.getBigDecimal("rtr_volume"));
			recipiente.setRco_interface(rs.getBoolean("rtr_interface"));
			recipiente.setUnidade(rs.getString("unm_codigo"));
			listaRecipiente.add(recipiente);
		}
		return listaRecipiente;
	}

	public static void atualizaRequisicaoResultadoPDF(String retorno,
			String codigoExame, String codigoMaterial, String codigoFilial,
			String codigoRequisicao, boolean isPdf)
	{
		Statement st = null;
		try 
		{
			st = Conexao.getStatement();
			
			StringBuilder buf = new StringBuilder();
			String resultado = "''";
			String situacao = "";
			
			if(!Funcoes.textoVazio(retorno))
			{
				resultado = StringUtil.textoDBEscape(retorno);
				situacao = "L";
			}
			
			buf.append("update examerequisicaoresultado set ert_resultadopdf = ");
			buf.append(resultado);
			buf.append(" where fil_codigo = '").append(StringUtil.textoDB(codigoFilial)).append("'");
			buf.append(" and req_codigo = '").append(StringUtil.textoDB(codigoRequisicao)).append("'");
			buf.append(" and exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("'");
			buf.append(" and mco_codigo = '").append(StringUtil.textoDB(codigoMaterial)).append("'");
			Conexao.executeUpdate(codigoFilial, Conexao.getStatement(), buf.toString());
			
			buf = new StringBuilder();
			
			buf.append("update examerequisicao set exr_resultadoempdf = '").append(isPdf).append("'");
			
			if(situacao.equalsIgnoreCase("L"))
			{
				buf.append(" ,exr_situacao = '").append("L").append("',");
				buf.append(" exr_datadigita = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("',");
				buf.append(" usr_coddigitador = '").append(Variaveis.login).append("'");
			}

			buf.append(" where fil_codigo = '").append(StringUtil.textoDB(codigoFilial)).append("'");
			buf.append(" and req_codigo = '").append(StringUtil.textoDB(codigoRequisicao)).append("'");
			buf.append(" and exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("'");
			buf.append(" and mco_codigo = '").append(StringUtil.textoDB(codigoMaterial)).append("'");
			Conexao.executeUpdate(codigoFilial, st, buf.toString());
			Conexao.arquivaSQL();
		}
		catch (SQLException e) 
		{
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e3o foi poss\u00edvel atualizar o log de confer\u00eancia autom\u00e1tica.\n"+e.getMessage(), e.getStackTrace());
		} 
		finally
		{
			Conexao.fecharStatement(st);
		}
	}
	
	public static ArrayList<String> verificaFilial(String filial)
	{
	    return verificaFilial(filial, Variaveis.filialPadrao, ParametrosGerais.isPesquisarAnterioresAutocopiaPaciente(), ParametrosGerais.getCopiaPaciente());
	}
    
    public static ArrayList<String> verificaFilial(String filial, String filialPadrao, boolean pesquisarAnterioresAutocopiaPaciente, String copiaPaciente)
	{
		ArrayList<String> filiaisValidas = new ArrayList<String>();
		boolean filialAutoCopia = false;
		
		filial = Funcoes.textoVazio(filial) ? filialPadrao : filial;
		
		if(filial.startsWith("0"))
		{
			String regex = "^0+(?!$)";
			filial = filial.replaceFirst(regex, "");
		}
		
		if(pesquisarAnterioresAutocopiaPaciente && !Funcoes.textoVazio(copiaPaciente))
		{
			String[] filiaisCopia = StringUtil.getValor(copiaPaciente, "filiais").split(",");
			for (int i = 0; i < filiaisCopia.length; i++) 
			{
				if(!filial.equals(filiaisCopia[i]))
				{
					filiaisValidas.add(filiaisCopia[i]);
				}
				else
				{
					filialAutoCopia = true;
				}
			}
		}
		
		// Só considera as filiais de auto cópia quando a filial atual faz parte delas
		if(!filialAutoCopia)
			filiaisValidas = new ArrayList<String>();
	
		filiaisValidas.add(filial);
		
		return filiaisValidas;
	}

}
