/*
 * Adds a repeat action to the ready tab. The selected row's exams are gathered and narrowed
 * through a selection dialog when there are several or the exam is split. They are then matched
 * back to table rows and each chosen exam is set to situation 5 through BDUtil. Parent exams of
 * split exams are updated as well, then the touched rows are reloaded and the panel is redrawn.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1800;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.SelecionaExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JFrame;

public class AbaProntos extends AbaDefaultProntos
{
	public AbaProntos(JFrame parent, AbstractInterfaceamento equip)
	{
		super(parent, equip);
	}

	public void repetirExame()
	{
		// With no row selected, getSelectedRow gives -1 and nothing happens.
		int row = tabelaExames.getSelectedRow();
		if(row < 0)
			return;

		// The argument exames is the inherited field, not the local list declared further down.
		// ArrayList.clone makes a shallow copy: the row arrays are shared and only the list is
		// new.
		ArrayList requisicaoExames = getRequisicaoExames(row, exames);
		requisicaoExames = (ArrayList)requisicaoExames.clone();

		// With several rows the user always chooses through the dialog, and the list read from it
		// after setVisible replaces the cloned one.
		if(requisicaoExames.size() > 1)
		{
			SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
			tela.setVisible(true);
			requisicaoExames = tela.getRequisicaoExames();
		}
		else
		{
			// A single row opens the dialog only when BDUtil reports the exam as split for this
			// branch, interface, exam and material. On a SQLException the trace is printed and the
			// single row is kept.
			Object[] exame = (Object[])requisicaoExames.get(0);
			String aux = (String)exame[getColIndice("Código")];
			if(ParametrosGerais.isAgruparGuiasInterface())
				aux = (String)exame[getColIndice("Multiguia")];
			// The branch code is the first getDigitosTuboFilial characters of the request code, or
			// of Multiguia when guides are grouped. For example, with 2 digits "0145678" gives
			// "01".
			String fil_codigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = (String)exame[this.getColIndice("Interface")];
			String exa_codigo = (String)exame[this.getColIndice("Exame")];
			String mco_codigo = (String)exame[this.getColIndice("Cód. Mat.")];
			try
			{
				if(BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo))
				{
					SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
					tela.setVisible(true);
					requisicaoExames = tela.getRequisicaoExames();
				}
			} catch (SQLException e)
			{
				e.printStackTrace();
			}
		}

		ArrayList<String> exames = new ArrayList<String>();
		ArrayList<Integer> linhas = new ArrayList<Integer>();
		for(int i=0; i<requisicaoExames.size(); i++)
		{
			Object[] linhaRepeticao = (Object[])requisicaoExames.get(i);
			String reqRepetir = (String)linhaRepeticao[this.getColIndice("Código")];
			String exaRepetir = (String)linhaRepeticao[this.getColIndice("Exame")];
			String matRepetir = (String)linhaRepeticao[this.getColIndice("Cód. Mat.")];
			// Each chosen row is compared with every table row by request, exam and material code,
			// ignoring case. Matching rows are remembered by index so they can be reloaded below.
			for(int j=0;j<tabelaExames.getRowCount();j++)
			{
				Object[] linhaProntos = tabelaExames.getRow(j);
				String reqPronto = (String)linhaProntos[this.getColIndice("Código")];
				if(reqRepetir.equalsIgnoreCase(reqPronto))
				{
					String exaPronto = (String)linhaProntos[this.getColIndice("Exame")];
					String matPronto = (String)linhaProntos[this.getColIndice("Cód. Mat.")];
					if(exaRepetir.equalsIgnoreCase(exaPronto) && matRepetir.equalsIgnoreCase(matPronto))
					{
						ArrayList desmembrado;
						try
						{
							// The row's last element holds the split sub-exams when it is a list.
							// Any other value makes the cast fail, and the row is treated as not
							// split.
							desmembrado = (ArrayList)linhaRepeticao[linhaRepeticao.length-1];
						}catch(Exception e)
						{
							desmembrado = null;
						}
						
						if(desmembrado != null)
						{
							// Only sub-exams whose last column is SIT_REPETIR are kept, using
							// their column 1 as the exam name. The table row is recorded even when
							// none of them match.
							for(int k=0;k<desmembrado.size();k++)
							{
								Object[] exame = (Object[])desmembrado.get(k);
								String situacao = (String)exame[exame.length-1];
								if(situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR))
								{
									exames.add((String)exame[ 1]);
								}
							}
							linhas.add(j);
						}else
						{
							String sit = (String)linhaRepeticao[this.getColIndice("Sit")];
					        // A single selected row is accepted when it is ready as well as when
					        // it is marked for repeat. With several rows, only rows marked for
					        // repeat count.
					        if(sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR) ||
							   (requisicaoExames.size() == 1 && sit.equalsIgnoreCase(SelecionaExame.SIT_PRONTO)))
							{
								exames.add(exaPronto);
								linhas.add(j);
							}
						}
					}
				}
			}
		}
		if(exames.size() > 0)
		{
			try
			{
				// All values come from the first matched row, except the interface code, which is
				// read from the originally selected row.
				String aux = (String)tabelaExames.getValueAt(linhas.get(0), this.getColIndice("Código"));
				if(ParametrosGerais.isAgruparGuiasInterface())
					aux = (String)tabelaExames.getValueAt(linhas.get(0), this.getColIndice("Multiguia"));
				String rec_codigo = (String)tabelaExames.getValueAt(linhas.get(0), this.getColIndice("Tubo"));
				String mco_codigo = (String)tabelaExames.getValueAt(linhas.get(0), this.getColIndice("Cód. Mat."));
				String pac_sexo = (String)tabelaExames.getValueAt(linhas.get(0), this.getColIndice("S"));
				String pac_idade = (String)tabelaExames.getValueAt(linhas.get(0), this.getColIndice("Ide"));
				String pac_nome = (String)tabelaExames.getValueAt(linhas.get(0), this.getColIndice("Paciente"));
				String rack = (String)tabelaExames.getValueAt(linhas.get(0), this.getColIndice("Rack"));
				String fil_codigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String int_codigo = (String)tabelaExames.getValueAt(row, this.getColIndice("Interface"));
				// The request code is what remains after the branch digits, so "0145678" with 2
				// digits gives "45678".
				String req_codigo = aux.substring(ParametrosGerais.getDigitosTuboFilial());
				Statement st = Conexao.getStatement();
				for(String exame : exames)
				{
					// For a split exam, each parent exam is set to situation 5 in both the split
					// record and the exam record before the exam itself is set.
					if(BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_codigo, exame, mco_codigo))
					{
						ExameMaterial[] exaPais = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, rec_codigo, exame, mco_codigo);
						for(ExameMaterial ePai : exaPais)
						{
							String nomeExame = ePai.getNomeExame();
							BDUtil.setDesmSituacao(st, fil_codigo, int_codigo, req_codigo, nomeExame, mco_codigo, rec_codigo, exame, mco_codigo, 5);
							BDUtil.setExmSituacao(st, fil_codigo, req_codigo, nomeExame, mco_codigo, 5, int_codigo, rec_codigo);
						}
					}
					BDUtil.setExmSituacao(st, fil_codigo, req_codigo, exame, mco_codigo, 5, int_codigo, rec_codigo);
				}
				// Conexao.arquivaSQL runs once, after every exam has been updated and before the
				// rows are reloaded.
				Conexao.arquivaSQL();
				for(Integer i : linhas)
					this.reloadLinha(i);
				this.revalidate();
				this.repaint();
			}catch(Exception ex)
			{
				// Any failure, including database errors, is shown with its message and stack
				// trace.
				ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace());
			}
		}
	}
}
