/*
 * Handles serial frames from the analyzer, extending the XS-1000i listener. dataChanged takes each
 * complete frame and switches on its second character: "D" results are queued for the receive
 * thread and acknowledged, "R" host queries are acknowledged and answered by parseHostQuery, and
 * any other frame gets NAK. parseHostQuery finds the queried tube in tabs 0, 1 and 2 in that
 * order, then replies with the tube's data and exams or replies that it does not exist.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxe2100;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000ibi.InterfaceListener
{
	/**
	 * Frame types keyed by the letter in a frame's second character; toString returns that letter
	 * so it can be compared directly.
	 */
	private enum TipoMensagem
	{
		DADOS_ANALISE("D"), DADOS_PESQUISA("R"), DADOS_INFORMACOES_PEDIDO("S");
		
		String codigo = "";
		
		private TipoMensagem(String codigo)
		{
			this.codigo = codigo;
		}
		
		@Override
		public String toString()
		{
			return codigo;
		}
	}
	
	@Override
	public void dataChanged()
	{
		try
		{
			// An empty string means no complete frame is waiting.
			String message = getPortaCOM().removeInputString(getMsgEnd());

			if (!message.equals(""))
			{
				// A one-character frame makes substring(1, 2) throw, so it gets neither ACK nor
				// NAK.
				if (message.substring(1, 2).equalsIgnoreCase(TipoMensagem.DADOS_ANALISE.toString()))
				{
					addListaRecebimento(message);
					restartThreadRecebimento();
					
					// ACK
					getPortaCOM().write(String.valueOf((char) 6));
				}
				else if (message.substring(1, 2).equalsIgnoreCase(TipoMensagem.DADOS_PESQUISA.toString()))
				{
					getPortaCOM().write(String.valueOf((char) 6));
					parseHostQuery(message);
				}
				else
				{
					// NAK
					getPortaCOM().write(String.valueOf((char) 21));
				}
				
				// In receive mode the wait for the next frame continues whether or not a frame was
				// handled.
				if (this.isRX()) // estiver recebendo
				{
					aguardarProximoFrame();
				}
			}
			else
			{
				if (this.isRX()) // estiver recebendo
				{
					aguardarProximoFrame();
				}
			}
		}
		catch (Exception ex)
		{
			// Failures, such as a frame too short for the fixed offsets, are logged and shown to
			// the user instead of leaving dataChanged.
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
			
			try
			{
				// A SQLException here is ignored so the error path itself does not fail on it.
				Conexao.anulaSQL();
			}
			catch (SQLException e){}
		}
	}
	
	/**
	 * Cuts rack (20–24), tube position (24–26) and trimmed sample ID (26–41) from fixed offsets; a
	 * query under 42 characters throws into dataChanged's catch after the ACK was already sent.
	 */
	private String parseHostQuery(String message)
	{
		String numeroRack = message.substring(20, 24);
		String posicaoTubo = message.substring(24, 26);

		String identificacaoAmostra = message.substring(26, 41).trim();
		message.substring(41, 42);

		// The ID is split by the configured digit counts. With counts 2, 6, 2, "0112345601" gives
		// filial "01", requisição "123456" and recipiente "01". The recipiente takes whatever
		// remains, so it may be shorter than its count. A blank ID, one longer than the sum, or one
		// shorter than filial plus requisição, is answered as not existing.
		if ((!Funcoes.textoVazio(identificacaoAmostra)) && identificacaoAmostra.length() <= ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()
				&& identificacaoAmostra.length() >= ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao())
		{
			String fil_codigo = identificacaoAmostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String req_codigo = identificacaoAmostra.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
			String rec_codigo = identificacaoAmostra.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());

			String acao = "N";
			
			// procura a requisição nas abas 0, 1 e 2, nesta ordem
			Object[] req = null;
			ArrayList<String> listaExames = null;
			
			// aba follows each tab searched, so it ends as the tab where the row was found, and
			// its column indices are read below.
			PanelAbaAbstrata aba = equipamento.getTab(0);
			
			req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
			
			if (req == null)
			{
				aba = equipamento.getTab(1);
	    		
				req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
				
				if (req == null)
				{
					
					aba = equipamento.getTab(2);
					req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
					
					if (req != null)
					{
						listaExames = getExamesRequisicoesAba(fil_codigo, req_codigo, rec_codigo, aba);
					}
			
				}else
				{
					// In the pending and ready tabs each matching row holds one exam.
					listaExames = getExamesRequisicoesAba(fil_codigo, req_codigo, rec_codigo, aba);
				}
			}
			else
			{
				// extraindo a listaExames da aba
				String aux = (String) req[aba.getColIndice("Exame")];

				// In the not-sent tab one row lists all exams in Exame separated by spaces, so "A
				// B" gives [A, B]; a blank cell leaves listaExames null.
				if (!Funcoes.textoVazio(aux))
				{
					listaExames = new ArrayList<String>();
					listaExames.addAll(StringUtil.explode(aux, " "));
				}
			}
			
			// A requisição found with no exams is answered as not existing.
			if (req != null && listaExames != null && listaExames.size() > 0)
			{
				String nomePaciente = null;
				// Each field is sent only if the tab has that column, otherwise null is passed.
				if (aba.getColIndice("Paciente") >= 0)
					nomePaciente = (String) req[aba.getColIndice("Paciente")];

				String sexoPaciente = null;
				if (aba.getColIndice("S") >= 0)
					sexoPaciente = (String) req[aba.getColIndice("S")];

				String data = null;
				if (aba.getColIndice("Data") >= 0)
					data = (String) req[aba.getColIndice("Data")];

				String hora = null;
				if (aba.getColIndice("Hora") >= 0)
					hora = (String) req[aba.getColIndice("Hora")];

				String codigoInterfaceamento = null;
				if (aba.getColIndice("Interface") >= 0)
					codigoInterfaceamento = (String) req[aba.getColIndice("Interface")];

				String codigoMaterial = null;
				if (aba.getColIndice("Cód. Mat.") >= 0)
					codigoMaterial = (String) req[aba.getColIndice("Cód. Mat.")];
				
				return enviarRequisicao(nomePaciente, sexoPaciente, null, data, hora, numeroRack, null, fil_codigo, codigoInterfaceamento, req_codigo, codigoMaterial, rec_codigo, StringUtil.implode(listaExames, " "), acao);
			}
			else
			{
				return enviarRequisicaoNaoExistente(identificacaoAmostra, numeroRack, posicaoTubo);
			}
		}
		else
		{
			return enviarRequisicaoNaoExistente(identificacaoAmostra, numeroRack, posicaoTubo);
		}
	}
	
	private ArrayList<String> getExamesRequisicoesAba(String codigoFilial, String codigoRequisicao, String codigoRecipiente, PanelAbaAbstrata componenteAba)
	{
		List<Object[]> reqs = getTodasRequisicaoAba(codigoFilial, codigoRequisicao, codigoRecipiente, componenteAba.getTipoAba());

		ArrayList<String> listaExames = new ArrayList<String>();
		
		for (Object[] r : reqs)
		{
			listaExames.add((String) r[componenteAba.getColIndice("Exame")]);
		}
		
		// Null instead of an empty list, so the caller's null check also covers a tube with no
		// rows.
		return listaExames.size() > 0 ? listaExames : null;
	}
}
