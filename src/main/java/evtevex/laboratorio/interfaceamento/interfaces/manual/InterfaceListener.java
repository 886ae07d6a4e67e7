/*
 * Listener for manually operated equipment, with no serial protocol: the start and end markers are
 * empty, parse returns "", and timeouts and handshake characters are ignored. Sending a
 * requisition means updating each exam's status in the database through one statement, then firing
 * table refreshes for indexes 0 to 2 and a success message.
 */
package evtevex.laboratorio.interfaceamento.interfaces.manual;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.util.logger.ErrorLogger;

import java.sql.Statement;
import java.util.EventObject;

public class InterfaceListener extends AbstractInterfaceamentoListener
{

	/**
	 * This initial instance is replaced in the constructor by one loaded from the stored
	 * configuration.
	 */
	protected InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

	public InterfaceListener()
	{
		// Settings come from the first entry of Variaveis.equipamentos, so that entry must exist
		// before this listener is built.
		ConfiguracaoSerial c = Variaveis.equipamentos.get( 0 );

		this.configuracao = new InterfaceConfiguracao();
		this.configuracao.setXmlVariaveis( c.getVariaveisConfiguracao() );
	}

	@ Override
	public String getMsgEnd()
	{
		return "";
	}

	@ Override
	public String getMsgStart()
	{
		return "";
	}

	@ Override
	public void fcTimedOut( EventObject e ) throws Exception
	{
	}

	@ Override
	public String enviarRequisicao( String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao )
	{
		Statement st;
		try
		{
			st = Conexao.getStatement();
			// Codes are split on single spaces, and a limit of 0 drops trailing empty strings. Two
			// spaces in a row still yield an empty code, which is passed on like the others.
			String[] exms = exames.split( " ", 0 );
			for ( String s : exms )
			{
				// An action of "N" sets status 1; any other action sets 2.
				atualizarSituacaoExame( st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo, int_codigo, rackposition, acao.equals( "N" ) ? 1 : 2 );
			}
			Conexao.fecharStatement( st );
			Conexao.arquivaSQL();
			fireAtualizarTabela( 0 );
			fireAtualizarTabela( 1 );
			fireAtualizarTabela( 2 );
			fireMensagemEnviada( new StringBuilder( "Pedido(s) enviado(s) com sucesso para " ).append( pac_nome ).toString(), 0, 10000 );
			return new StringBuilder( "Enviando requisição de " ).append( pac_nome ).toString();

		}
		catch ( Exception ex )
		{
			// On any failure the error is shown and null is returned instead of the status text.
			ErrorLogger.mostraMensagem( null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace() );
			return null;
		}
	}

	@ Override
	public String parse( String message )
	{
		return "";
	}

	@ Override
	public void dataChanged()
	{
	}

	@ Override
	public void handShakeCharReceived( char c )
	{
	}

}
