package evtevex.laboratorio.interfaceamento.interfaces.selectraflexor;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.SelecionaExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Ready tab for the Selectra Flexor. A repeat only marks the chosen exams as repeating; the
 * equipment gets them again on its next host query.
 */
public class AbaProntos extends AbaDefaultProntos
{
	public AbaProntos(JFrame parent, AbstractInterfaceamento equip)
	{
		super(parent, equip);
	}

	@Override
	public void repetirExame()
	{
		// Verificar se requisicao tem exame desmembrado, pois assim, soh o exame marcado para repeticao serah enviado
		int row = tabelaExames.getSelectedRow();
		if (row < 0)
			return;
		ArrayList requisicaoExames = getRequisicaoExames(row, exames);
		// This is a shallow copy. The list is new, but the row arrays are still shared with the
		// table data.
		requisicaoExames = (ArrayList) requisicaoExames.clone();

		// true se tiver mais de 1 exame na requisicao OU
		// true se algum exame foi desmembrado
		if (requisicaoExames.size() > 1)
		{
			SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
			tela.setVisible(true);
			requisicaoExames = tela.getRequisicaoExames();
		}
		else
		{
			// A lone exam opens the selection dialog only if the database reports it as split.
			Object[] exame = (Object[]) requisicaoExames.get(0);
			String aux = (String) exame[getColIndice("Código")];
			// With grouping on, Código may be blank, so the filial is cut from the multiguia code
			// instead.
			if (ParametrosGerais.isAgruparGuiasInterface())
				aux = (String) exame[getColIndice("Multiguia")];
			String filCodigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String intCodigo = (String) exame[getColIndice("Interface")];
			String exaCodigo = (String) exame[getColIndice("Exame")];
			String mcoCodigo = (String) exame[getColIndice("Cód. Mat.")];

			try
			{
				if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exaCodigo, mcoCodigo))
				{
					SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
					tela.setVisible(true);
					requisicaoExames = tela.getRequisicaoExames();
				}
			}
			catch (SQLException e)
			{
				ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(), e.getStackTrace());
			}
		}

		// A space-separated list of the exam codes to repeat. If it stays blank, nothing is
		// updated.
		String exames = " ";
		ArrayList<Integer> linhas = new ArrayList<Integer>();
		// para cada exame no ArrayList requisicaoExames, procura esta requisicao
		// na tabela e coloca na fila o exame que deve ser repetido
		for (int i = 0; i < requisicaoExames.size(); i++)
		{
			Object[] linhaRepeticao = (Object[]) requisicaoExames.get(i);
			String reqRepetir = (String) linhaRepeticao[getColIndice("Código")];
			if (ParametrosGerais.isAgruparGuiasInterface())
				reqRepetir = (String) linhaRepeticao[getColIndice("Multiguia")];
			String exaRepetir = (String) linhaRepeticao[getColIndice("Exame")];
			String matRepetir = (String) linhaRepeticao[getColIndice("Cód. Mat.")];

			// Table rows are matched to chosen exams by code (or multiguia), exam and material.
			// Matching row indexes are kept so only those rows are reloaded.
			for (int j = 0; j < tabelaExames.getRowCount(); j++)
			{
				Object[] linhaProntos = tabelaExames.getRow(j);
				String reqPronto = (String) linhaProntos[getColIndice("Código")];
				if (ParametrosGerais.isAgruparGuiasInterface())
					reqPronto = (String) linhaProntos[getColIndice("Multiguia")];

				if (reqRepetir.equalsIgnoreCase(reqPronto))
				{
					String exaPronto = (String) linhaProntos[getColIndice("Exame")];
					String matPronto = (String) linhaProntos[getColIndice("Cód. Mat.")];

					if (exaRepetir.equalsIgnoreCase(exaPronto) && matRepetir.equalsIgnoreCase(matPronto))
					{
						ArrayList desmembrado = null;
						try
						{
							// The last element of a chosen row is read as its list of split parts.
							// A failed cast means the exam is not split.
							desmembrado = (ArrayList) linhaRepeticao[(linhaRepeticao.length - 1)];
						}
						catch (Exception e)
						{
							desmembrado = null;
						}
						if (desmembrado != null)
						{
							for (int k = 0; k < desmembrado.size(); k++)
							{
								Object[] exame = (Object[]) desmembrado.get(k);
								// In each split part, the last element holds the chosen situation
								// and index 1 holds the exam code.
								String situacao = (String) exame[exame.length - 1];
								if (situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR))
								{
									exames = exames + exame[1] + " ";
								}
							}
							linhas.add(Integer.valueOf(j));
						}
						else
						{
							String sit = (String) linhaRepeticao[getColIndice("Sit")];
							// An exam that is not split is queued when marked for repetition. It
							// is also queued when it is the only exam and still ready, because no
							// dialog was shown in that case.
							if ((sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) || ((requisicaoExames.size() == 1) && sit.equalsIgnoreCase(SelecionaExame.SIT_PRONTO)))
							{
								exames = exames + exaPronto + " ";
								linhas.add(Integer.valueOf(j));
							}
						}
					}
				}
			}
		}

		// Prepara os parâmetros para chamar repetição //
		if (!exames.trim().isEmpty())
		{
			try
			{
				// The requisição, tube and material all come from the first matched row and are
				// applied to every queued exam.
				String reqCodigo = (String) tabelaExames.getValueAt(linhas.get(0).intValue(), getColIndice("Código"));
				String recCodigo = (String) tabelaExames.getValueAt(linhas.get(0).intValue(), getColIndice("Tubo"));
				String mcoCodigo = (String) tabelaExames.getValueAt(linhas.get(0).intValue(), getColIndice("Cód. Mat."));

				if (ParametrosGerais.isAgruparGuiasInterface())
				{
					reqCodigo = (String) tabelaExames.getValueAt(linhas.get(0).intValue(), getColIndice("Código Temp."));
				}
				// The code is split at the filial width, so with width 2, "01000345" gives "01"
				// and "000345".
				String filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				// The interface is read from the originally selected row, not from the matched
				// row.
				String intCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
				reqCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial());
				try
				{
					Statement st = Conexao.getStatement();
					String[] exms = exames.split(" ", 0);
					for (String s : exms)
					{
						BDUtil.setExmSituacao(st, filCodigo, intCodigo, reqCodigo, s, mcoCodigo, recCodigo, Integer.valueOf(SIT_REPETINDO).intValue());
					}
					// Called once, after every situation update has been issued on the statement.
					Conexao.arquivaSQL();
				}
				catch (Exception ex)
				{
					ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
				}
				equipamento.novaMensagem("", 0, "".startsWith("Erro") ? 5000 : 10000);
				for (Integer i : linhas)
				{
					reloadLinha(i);
				}
				this.revalidate();
				this.repaint();
			}
			catch (Exception ex)
			{
				ErrorLogger.mostraMensagem(this.parent, ex.getMessage(), ex.getStackTrace());
			}
		}
	}
}
