/*
 * Accepts JSON data from the serial port and marks requested exams in the database. dataChanged
 * leaves the port's input buffer alone until it parses as a complete JSON object, then clears it
 * and hands the text to parse. enviarRequisicao updates each exam through one shared Statement,
 * then calls arquivaSQL, refreshes the table and fires a success message. Any exception is logged,
 * anulaSQL is called and an error text is returned.
 */
package evtevex.laboratorio.interfaceamento.padroes.json;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.EventObject;

import org.json.JSONException;
import org.json.JSONObject;

public class InterfaceJSONListener extends AbstractInterfaceamentoListener
{
	public void fcTimedOut(EventObject e) throws Exception
	{
	}

	public void dataChanged()
	{
		String dado = getPortaCOM().getInputString();
		try
		{
			// Only consume the buffer once it holds a complete JSON object
			new JSONObject(dado);
			getPortaCOM().clearInputString();
			parse(dado);
		}
		catch (JSONException e1)
		{
		}
	}

	public void handShakeCharReceived(char byteReceived)
	{
	}

	@Override
	public String getMsgEnd()
	{
		return null;
	}

	@Override
	public String getMsgStart()
	{
		return null;
	}

	@Override
	public String parse(String dado)
	{
		return null;
	}

	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao)
	{
		try
		{
			Statement st = Conexao.getStatement();

			// exames is split on single spaces, so "A B" gives two updates; a null exames throws
			// and falls into the catch.
			for (String exame : exames.split(" "))
			{
				// Action "N" passes situation 1; any other action passes 3.
				atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exame, mco_codigo, int_codigo, null, acao.equals("N") ? 1 : 3);
			}
			Conexao.fecharStatement(st);

			Conexao.arquivaSQL();
			fireAtualizarTabela();
			fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
			return "Enviando requisição de " + pac_nome;
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			try
			{
				Conexao.anulaSQL();
			}
			catch (SQLException e2)
			{
			}

			return "Erro ao enviar exames: " + e.getMessage();
		}
	}
}
