/*
 * Checks a convenio's authorization status through its web API and maps the requested exam codes
 * to the lab's exams through that convenio's price table. The configuration XML and the convenio
 * code are fixed by the constructor. Failures in getExamesSolicitacao are added to erros, which
 * keeps growing across calls, while API failures are shown as message dialogs instead.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.faturamento.eletronico.SolicitarStatusAutorizacaoAPI;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ConsultaStatusSolicitacao {

	public String xmlConfig = "";
	public String codigoConvenio = "";
	public List<String> erros = new ArrayList<String>();
	
	public ConsultaStatusSolicitacao( String xmlConfig, String codigoConvenio )
	{
		this.xmlConfig = xmlConfig;
		this.codigoConvenio = codigoConvenio;
	}
	
	public List<SolicitarStatusAutorizacaoAPI.RetornoSolicitacao> getListRetornoConsultaAPI( String codigoSolicitacao  )
	{
		List<SolicitarStatusAutorizacaoAPI.RetornoSolicitacao> listaRetorno = null;
		
		try {
			
			SolicitarStatusAutorizacaoAPI solicitarStatusAPI = new SolicitarStatusAutorizacaoAPI();
			// The query text is appended to the configured URL as is, so that URL must end where a
			// parameter can start, for example with "?".
			String url = StringUtil.getValor( xmlConfig, "caminhoWebService" );
			String token = StringUtil.getValor( xmlConfig, "token" );
			
			if( Funcoes.textoVazio( token ) )
			{
				Funcoes.mensagem( Laboratorio.getInstancia(), "Token Inválido. Verifique as configurações de token do convênio", Funcoes.MENSAGEM_ERRO );
				// An empty token shows an error and returns null without calling the API, the same
				// result as an IOException.
				return null;
			}
			
			url += "api_token=" + token;
			url += "&codigo_solicitacao=" + codigoSolicitacao;
			
			solicitarStatusAPI.solicitarStatusAutorizacao( url );
			
			listaRetorno = solicitarStatusAPI.getListaRetorno();
			
		} 
		catch (IOException e) 
		{
			Funcoes.mensagem( Laboratorio.getInstancia(), "Não foi possível fazer a consulta no código de solicitação.\n" + e.getMessage(),
					Funcoes.MENSAGEM_AVISO );
		}
		
		return listaRetorno;
	}

	public List<Registro> getExamesSolicitacao( String codigoExame, String descricaoExame ) 
	{
		
		// Gets one Registro per matching row, each extended with the loaded ExameVO, the exam code
		// and the description.
		ArrayList<Registro> registro = new ArrayList<Registro>();

		//OBTENDO OS EXAMES DETALHETABELAPREÇO
		StringBuilder buf = new StringBuilder();

		// aspas simples duplicadas para não quebrar o literal SQL
		String codigoExameSql = codigoExame == null ? null : codigoExame.replace( "'", "''" );

		buf.append( "SELECT  a.exa_codigo AS codigoExame, " );
		buf.append( "        a.exa_descricao, " );
		buf.append( "        emc.mco_codigo   AS codigoMaterial, " ); 
		buf.append( "        mc.mco_descricao, " );
		buf.append( "        mc.mco_abreviatura AS descricaomaterial " );
		buf.append( "FROM   exames a  " );
		buf.append( "       INNER JOIN examematcoleta emc  " );
		buf.append( "               ON a.fil_codigo = emc.fil_codigo " );
		buf.append( "               AND emc.exa_codigo = a.exa_codigo  " );
		// Only each exam's default collection material is joined, and the price-table row must use
		// that same material.
		buf.append( "               AND emc.emc_default " );
		buf.append( "       INNER JOIN detalhetabelapreco dtp " );
		buf.append( "               ON  a.fil_codigo = dtp.fil_codigo " );
		buf.append( "               AND a.exa_codigo = dtp.exa_codigo " );
		buf.append( "               AND dtp.mco_codigo = emc.mco_codigo " );
		buf.append( "             JOIN materialcoleta mc " );
		buf.append( "               ON a.fil_codigo = mc.fil_codigo " );
		buf.append( "               AND emc.mco_codigo = mc.mco_codigo " );
		buf.append( "             JOIN convenios con " );
		buf.append( "               ON a.fil_codigo = con.fil_codigo " );
		// The price table is the one linked to the convenio through tpe_codigo.
		buf.append( "               AND con.tpe_codigo = dtp.tpe_codigo " );
		buf.append( " WHERE a.fil_codigo = " ).append( Variaveis.filialPadrao );
		buf.append( " AND con.con_codigo = " ).append( codigoConvenio );
		// Dots and hyphens are removed from the stored code before comparing. For example, stored
		// "10.10-1" matches a passed "10101", so the caller's code must come without punctuation.
		buf.append( " AND replace(replace(dtp.dtp_codamb, '.', ''), '-', '') = " ).append( "'" + codigoExameSql + "'" );
		buf.append( " order by codigoExame " );
		
		
		try
		{
			ResultSet rs = Conexao.executeQuery( Conexao.getStatement(), buf.toString() );
			boolean adicionou = false;
			while( rs.next() )
			{
				// These are overwritten per row, so they hold the last row's values after the loop
				// and keep the caller's values when no row matches.
				codigoExame = rs.getString( "codigoExame" );
				descricaoExame = rs.getString( "exa_descricao" );
				
				Registro reg = new Registro( rs );

				// Loads the full exam for this row's code and takes the first element returned.
				ExameVO exameVO = (ExameVO) new ExameService()
						.load( " where fil_codigo = " + Variaveis.filialPadrao + " and exa_codigo = '" + rs.getString( "codigoExame" ) + "' ;" )
						.toArray()[0];

				reg.setValor( "objetoExame", exameVO );
				reg.setValor( "exame", codigoExame );
				reg.setValor( "descricaoExame", descricaoExame );
				registro.add( reg );

				adicionou = true;
			}

			if( !adicionou )
			{
				// When nothing matched, one error is recorded and an empty list is returned.
				erros.add( "Exame: " + codigoExame + ": " + descricaoExame + " não foi encontrado. \nVerifique a tabela de preços do convênio. \n" );
			}
		}
		catch( Exception e )
		{
			// Any failure in the query or in the exam lookup is recorded, and rows added before it
			// stay in the returned list.
			erros.add( codigoExame + " - " + descricaoExame + "\n" + e.getMessage() );
		}
		
		return registro;
	}

	public List<String> getErros()
	{
		return erros;
	}

	public void setErros( List<String> erros )
	{
		// Replaces the list, so later errors go into the new one.
		this.erros = erros;
	}
	
}
