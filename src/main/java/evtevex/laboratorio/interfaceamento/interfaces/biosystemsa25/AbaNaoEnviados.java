/*
 * Handles the tab of unsent exams for the A25 equipment. lote opens a batch dialog and matches
 * each selected requisition against the rows of tabelaExames. For every match it calls
 * transmiteExames, which looks up the material of each exam in the database and hands each exam to
 * the equipment or its listener. After all rows are processed, the listener resolved from the
 * first selected requisition gets a single enviarArquivo call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa25;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.util.Funcoes;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;

public class AbaNaoEnviados extends AbaDefaultNaoEnviados
{

	/**
	 * Kept as the parent window of the ExameLote dialog.
	 */
	private JFrame owner;

	public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip)
	{
		super(parent, equip);
		this.owner = parent;
	} // public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip)

	/*
	 *	(non-Javadoc)
	 * @see evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados#lote()
	 */
	@Override
	protected void lote()
	{

		// Batch sending needs permission 1001001003 and at least one listed exam; otherwise
		// nothing happens.
		if (Acesso.getAcesso(1001001003L) && this.exames != null && this.exames.size() > 0)
		{
			//Mostra tela com a lista de exames para transmição em lote
			ExameLote tela = new ExameLote(this.owner, this.exames,
					this.getColIndice("Código"), this.getColIndice("Tubo"),
					this.getColIndice("Paciente"),
					this.getColIndice("Exame"),
					this.getColIndice("Contador"),
					this.equipamento,
					this.getColIndice("Cód. Mat."),
					this.getColIndice("Interface"),
					true);
			tela.setVisible(true);
			//Transmite os exames
			ConfiguracaoSerial conf = Variaveis.equipamentos.get(0);

			// The selection is read as soon as setVisible returns.
			ArrayList requisicoes = tela.getRequisicoes();

			InterfaceListener il = null;
			// The listener is resolved once from the first selected row. The first
			// getDigitosTuboFilial characters of its Código, with its Interface code, select the
			// port configuration used for every row.
			if (requisicoes.size() > 0)
			{
				Object[] tmp = (Object[]) requisicoes.get(0);
				String fil_codigo = tmp[this.getColIndice("Código")].toString();
				String int_codigo = tmp[this.getColIndice("Interface")].toString();
				fil_codigo = fil_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				il = (InterfaceListener) this.equipamento.getSelectedTab().getConfiguracaoPorta(fil_codigo, int_codigo).getInterfacementoListener();
			}
			for (int i = 0; i < requisicoes.size(); i++)
			{
				Object[] req = (Object[]) requisicoes.get(i);
				String requisicao = req[this.getColIndice("Código")].toString();
				String tubo = req[this.getColIndice("Tubo")].toString();
				String exames = req[this.getColIndice("Exame")].toString();
				String materialCodigo = req[this.getColIndice("Cód. Mat.")].toString();
				String int_codigo = req[this.getColIndice("Interface")].toString();
				String paciente = req[this.getColIndice("Paciente")].toString();

				// Each selected row carries two extra trailing elements: a curve flag at length-2
				// (any non-Boolean counts as false) and a label at length-1.
				Object obj = req[req.length - 2];

				boolean curva = false;

				if (obj instanceof Boolean)
					curva = ((Boolean) req[req.length - 2]).booleanValue();

				for (int j = 0; j < this.tabelaExames.getRowCount(); j++)
				{
					String requisicaoExame = this.tabelaExames.getValueAt(j, this.getColIndice("Código")).toString();
					String tuboExame = this.tabelaExames.getValueAt(j, this.getColIndice("Tubo")).toString();
					String exame = this.tabelaExames.getValueAt(j, this.getColIndice("Exame")).toString();

					//Se é curva sua prioridade e selecionada à primeira ocorrencia da requisicao, senão precisa também verificar o tubo.
					if (requisicao.equalsIgnoreCase(requisicaoExame) && (curva ? true : tubo.equalsIgnoreCase(tuboExame) && exame.contains(exames)))
					{
						// Passing the selected exam string makes transmiteExames send those exams
						// rather than the row's whole exam list.
						transmiteExames(j, exames, tubo, true); //Envia o exame para o equipamento
						curva = false; // Após transmitir o exames de uma curva, as demais são comuns
						try
						{
							//Aguarda 500 milissegundos antes de continuar
							Thread.sleep(500);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				} // for(int j = 0; j < tabelaExames.getRowCount(); j++)

				//Remove a etiqueta de apoio quando a etiqueta coincide com a da requisição
				if (req[req.length - 1] != null)
				{
					String etiqueta = req[req.length - 1].toString();
					// For example, requisição 01000345 with tube 3 and two tube digits gives
					// 0100034503. When that equals the label, the supporting label is cleared on
					// the listener's entry at the same index i.
					String etiquetaRequisicao = requisicao + Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
					if (etiqueta.equalsIgnoreCase(etiquetaRequisicao))
					{
						if (!il.getRequisicoesArquivos().isEmpty())
						{
							il.getRequisicoesArquivos().get(i).setEtiquetaApoiado(null);
						} // if(!il.getRequisicoesArquivos().isEmpty())
					}

				}

			} // for(int i = 0; i < requisicoes.size(); i++)

			// One file send for the whole batch, after every row has been processed.
			if (il != null)
				il.enviarArquivo();
		}
	}// lote()

	public void transmiteExames(int row, String exames, String tubo, boolean isCurva)
	{
		// A negative row or an empty table sends nothing.
		if (row < 0 || this.tabelaExames.getRowCount() <= 0)
			return;
		ConfiguracaoSerial conf = Variaveis.equipamentos.get(0);
		String req_codigo = (String) this.tabelaExames.getValueAt(row, this.getColIndice("Código"));
		String rec_codigo = (String) this.tabelaExames.getValueAt(row, this.getColIndice("Tubo"));
		String mco_codigo = (String) this.tabelaExames.getValueAt(row, this.getColIndice("Cód. Mat."));
		String pac_sexo = (String) this.tabelaExames.getValueAt(row, this.getColIndice("S"));
		String pac_idade = (String) this.tabelaExames.getValueAt(row, this.getColIndice("Ide"));
		String pac_nome = (String) this.tabelaExames.getValueAt(row, this.getColIndice("Paciente"));
		String codigoApoiado = "";
		HashMap<String, String> parametro = new HashMap<String, String>();
		// A non-empty supporting code routes sending through the equipment with this parameter
		// map; otherwise the listener of the first configured equipment is used.
		if (this.tabelaExames.getValueAt(row, this.getColIndice("Cod. Apoiado")) != null)
		{
			codigoApoiado = (String) this.tabelaExames.getValueAt(row, this.getColIndice("Cod. Apoiado"));

			if (!Funcoes.textoVazio(codigoApoiado))
			{
				parametro.put("codigoApoiado", codigoApoiado);
			} // if(!Funcoes.textoVazio(codigoApoiado))
		}

		String pac_exames = "";
		// An empty exames argument means the row's own Exame column is sent.
		if (Funcoes.textoVazio(exames))
		{
			pac_exames = (String) this.tabelaExames.getValueAt(row, this.getColIndice("Exame"));
		}
		else
		{
			pac_exames = exames;
		}

		String hora = TempoUtil.getCurrentTime();
		String data = TempoUtil.getCurrentDateBr();
		String rackpos = null;
		rackpos = (String) this.tabelaExames.getValueAt(row, this.getColIndice("Rack"));
		// Código holds the branch digits followed by the requisition. With two branch digits,
		// 01000345 splits into 01 and 000345.
		String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
		String int_codigo = (String) this.tabelaExames.getValueAt(row, this.getColIndice("Interface"));
		//Pega apenas a requisicao
		req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());
		String codigoMateriais = "";
		String examesMateriais = "";
		String examesSql = "";
		// Exam codes are space-separated, with one placeholder per code; for example GLI URE gives
		// "?, ?".
		String[] codigosExames = pac_exames.split(" ");
		for (String codigoExame : codigosExames)
		{
			if (!examesSql.isEmpty())
				examesSql = examesSql.concat(", ");
			examesSql = examesSql.concat("?");
		} // for(String codigoExame : pac_exames.split(" "))
		String sql = "SELECT mco_codigo, exa_codigo FROM examerequisicaorecipiente WHERE fil_codigo = ? and req_codigo = ? and exa_codigo in (".concat(examesSql).concat(") and rec_codigo = ? ORDER BY exa_codigo");
		try
		{
			PreparedStatement ps = Conexao.getStatement().getConnection().prepareStatement(sql);
			int indice = 1;
			// Values are bound in placeholder order: branch, requisition, each exam code, then
			// tube. A parse or SQL error prints the trace and leaves codigoMateriais empty.
			ps.setLong(indice++, Long.parseLong(fil_codigo.trim()));
			ps.setLong(indice++, Long.parseLong(req_codigo.trim()));
			for (String codigoExame : codigosExames)
				ps.setString(indice++, codigoExame);
			ps.setLong(indice, Long.parseLong(rec_codigo.trim()));
			ResultSet rs = ps.executeQuery();
			// Materials are joined with commas and exams with spaces, in the same row order, so
			// position n of both lists refers to one query row.
			while (rs.next())
			{
				if (!codigoMateriais.isEmpty())
				{
					codigoMateriais = codigoMateriais.concat(",");
					examesMateriais = examesMateriais.concat(" ");
				}
				codigoMateriais = codigoMateriais.concat(rs.getString("mco_codigo"));
				examesMateriais = examesMateriais.concat(rs.getString("exa_codigo"));
			} // while(rs.next())
			ps.close();
		}
		catch (SQLException | NumberFormatException e)
		{
			e.printStackTrace();
		} // try

		try
		{
			// With an empty codigoMateriais the split yields one empty element. The loop then runs
			// once, using the row's material and the first requested exam.
			for (int posicao = 0; posicao < codigoMateriais.split(",").length; posicao++)
			{
				String codigoMaterial = codigoMateriais.split(",")[posicao];
				if (Funcoes.textoVazio(codigoMaterial))
					codigoMaterial = mco_codigo;
				// The material at position posicao is paired with the exam code of the same
				// query row.
				String codigoExame = examesMateriais.isEmpty() ? pac_exames.split(" ")[posicao] : examesMateriais.split(" ")[posicao];
				String resposta = "";

				if (!Funcoes.textoVazio(codigoApoiado))
				{
					resposta = this.equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackpos, null, fil_codigo, int_codigo, req_codigo, codigoMaterial, tubo, codigoExame, "N", parametro);
				}
				else
				{
					resposta = ((InterfaceListener) conf.getInterfacementoListener()).enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackpos, null, fil_codigo, int_codigo, req_codigo, codigoMaterial, rec_codigo, codigoExame, "N", null, tubo);
				}
				if (resposta != null)
				{
					// Responses starting with Erro get 5000 instead of 10000 in the message call.
					this.equipamento.novaMensagem(resposta, 0, (resposta.startsWith("Erro") ? 5000 : 10000));
					// When skipping error lines is enabled, any response containing Erro records
					// the full label (branch, requisition, zero-padded tube) and the exams as an
					// error line.
					if (resposta.indexOf("Erro") >= 0 && this.equipamento.configuracao.getPularLinhaErroAutoenvio())
					{
						String req = fil_codigo + req_codigo;
						req += Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
						this.equipamento.addLinhaErro(req, pac_exames);
					}
				}
			} // for(int posicao=0;posicao < codigoMateriais.length; posicao++)
		}
		catch (Exception ex)
		{
			// Any exception during sending is shown through ErrorLogger with the parent window.
			ErrorLogger.mostraMensagem(this.parent, ex.getMessage(), ex.getStackTrace(), "AbaDefaultNaoEnviados (152)");
		} // try
	}//transmiteExames()
}
