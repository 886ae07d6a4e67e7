/*
 * Refreshes the urgent and normal request lists of the material-collection screen from the Salux
 * service, then reloads the exams of whichever request is selected. atualizaRequisicoes first
 * calls buscaDadosSalux, which builds fresh list models, sorts each request into urgent or normal,
 * keeps requests marked as added by F2, and reselects the previously selected request by its code.
 * It then reads the selections again and reloads that request's exams through
 * ColetarMaterialSaluxService. Finally it restores the exam-table row and warns when the exam
 * status changed in the database. The method is synchronized, so two refreshes on the same
 * instance never interleave.
 */
package evtevex.laboratorio.recepcao.coletar.salux;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.coletar.ColetarMaterial;
import evtevex.laboratorio.recepcao.coletar.ThreadDados;
import evtevex.laboratorio.recepcao.util.DadosRequisicao;
import evtevex.service.recepcao.coletar.ColetarMaterialSaluxService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class ThreadDadosSalux extends ThreadDados
{
	public ThreadDadosSalux(ColetarMaterial owner, JList tableUrgente, JList tableNormal, boolean alterarColetado, String filtroColetas, String filtroSituacoesConsiderarUrgente, boolean ordenarPorAlteracao, String filtroConvenios)
	{
		// The superclass gets null for the generic collection filter; this class keeps its own
		// FiltroColetaSalux instead.
		super(owner, tableUrgente, tableNormal, alterarColetado, null, filtroSituacoesConsiderarUrgente, ordenarPorAlteracao, null, filtroConvenios);

		// The raw filter text is converted once here and reused on every refresh.
		this.filtroColetaSalux = FiltroColetaSalux.getFiltroColetaSaluxFromValorFiltro(filtroColetas);
	}
	
    @Override
    public synchronized void atualizaRequisicoes(int rowNormalAnterior, int rowUrgenteAnterior)
    {
    	// The lists are rebuilt first, so the selection indexes read below point into the new
    	// models.
    	buscaDadosSalux(getFiltroSituacoesConsiderarUrgente(), filtroColetaSalux, filtrarConveios());
    	
    	// The incoming arguments are replaced by the selections as they stand after the rebuild,
    	// because buscaDadosSalux reselects the previous request by code.
    	rowNormalAnterior = tableNormal.getSelectedIndex();
    	rowUrgenteAnterior = tableUrgente.getSelectedIndex();
        // The exam row is captured before the exams are reloaded, so it can be selected again
        // afterwards.
        final int rowExames = ColetarMaterial.tableExame.getSelectionModel().getMinSelectionIndex();

    	boolean isSituacaoAlteradaBanco = false;
    	
    	DadosRequisicao requisicao = null;

		// A normal request's exams are reloaded only when an exam row is also selected. An urgent
		// request's exams are reloaded whenever the request is selected.
		if (rowNormalAnterior > -1 && rowExames > -1)
		{
			requisicao = (DadosRequisicao) tableNormal.getModel().getElementAt(rowNormalAnterior);
			
			try 
			{
				ColetarMaterialSaluxService service = new ColetarMaterialSaluxService();
				service.carregarDadosExameRequisicao(requisicao, Acesso.getAcesso(ColetarMaterialSalux.ACESSO_DESMARCAR_COLETADO), ParametrosGerais.getOrdenarSetor());

				// A true result from atualizaObjetosExames triggers the warning at the end that
				// another user changed the exam status.
				isSituacaoAlteradaBanco = ColetarMaterial.atualizaObjetosExames(requisicao);
			} 
			catch (SQLException e) 
			{
				// SQL failures are shown in a dialog and the refresh carries on with the next
				// step.
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Um erro ocorreu ao atualizar os dados do exames.\n" + e.getMessage(), e.getStackTrace());
			}
	    }
		
		if (rowUrgenteAnterior > -1)
		{
			requisicao = (DadosRequisicao) tableUrgente.getModel().getElementAt(rowUrgenteAnterior);
			
			try 
			{
				ColetarMaterialSaluxService service = new ColetarMaterialSaluxService();
				service.carregarDadosExameRequisicao(requisicao, Acesso.getAcesso(ColetarMaterialSalux.ACESSO_DESMARCAR_COLETADO), ParametrosGerais.getOrdenarSetor());
			
				isSituacaoAlteradaBanco = ColetarMaterial.atualizaObjetosExames(requisicao);		
			} 
			catch (SQLException e) 
			{
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Um erro ocorreu ao atualizar os dados do exames.\n" + e.getMessage(), e.getStackTrace());
			}
	    }

        ColetarMaterialSalux.tableExame.getSelectionModel().setSelectionInterval(rowExames, rowExames);
		
		if (isSituacaoAlteradaBanco) 
		{
			Funcoes.mensagem(Laboratorio.getInstancia(), "A situa\u00e7\u00e3o dos exames foi alterada por outro usu\u00e1rio.\nVerifique os dados novamente.", Funcoes.MENSAGEM_AVISO);
		}
    }
    
	/**
	 * New models are filled and then swapped in, so the lists never show a half-built state.
	 */
	private void buscaDadosSalux(String filtroSituacoesConsiderarUrgente, FiltroColetaSalux filtroColetaSalux, String filtrarConveios) 
	{
		try
		{
			// lista auxiliar para verificar requisicoes j\u00e1 adicionadas 
			Set<Integer> requisicoesNaoRemovidas = new HashSet<Integer>();
			// as adicionadas por F2 devem ser acrescentadas manualmente
			List<DadosRequisicao> dadosRequisicoesAddF2 = new ArrayList<DadosRequisicao>();
			// F2-added requests are taken from the current urgent model before it is replaced,
			// because the service query may not return them as urgent.
			DefaultListModel m = (DefaultListModel) tableUrgente.getModel();
			for (int i = 0; i < m.getSize(); i++) 
			{
				if (((DadosRequisicao) m.get(i)).isAdicionarPorF2()) 
				{
					dadosRequisicoesAddF2.add((DadosRequisicao) m.get(i));
				}
			}
			
			DefaultListModel modeloUrgente = new DefaultListModel();
			DefaultListModel modeloNormal = new DefaultListModel();

			// The selected request's code is remembered so it can be found again in the new
			// models. A selection in the urgent list wins over one in the normal list.
			boolean urgenteSelecionado = tableUrgente.getSelectedIndex() > -1;
			String codigoSelecionado = null;
			if (urgenteSelecionado) 
			{
				codigoSelecionado = String.valueOf(((DadosRequisicao)tableUrgente.getModel().getElementAt(tableUrgente.getSelectedIndex())).getCodigo());
			} 
			else if (tableNormal.getSelectedIndex() > -1) 
			{
				codigoSelecionado = String.valueOf(((DadosRequisicao)tableNormal.getModel().getElementAt(tableNormal.getSelectedIndex())).getCodigo());
			}
			
			ColetarMaterialSaluxService service = new ColetarMaterialSaluxService();
			service.setFiltroColetaSalux(filtroColetaSalux);
			service.setConvenios(filtrarConveios);
			service.setSituacoesConsiderarUrgente(filtroSituacoesConsiderarUrgente);
			service.setOrdemPorDataAlteracao(ordenarPorAlteracao);
			
			List<DadosRequisicao> listaDadosRequisicao = service.buscaDadosSalux();
			
			for (DadosRequisicao dadosRequisicao : listaDadosRequisicao) 
			{
				if (!DBUtil.campoNull(dadosRequisicao.getBoxColeta()))  
				{
					dadosRequisicao.setBoxColeta(dadosRequisicao.getBoxColeta());
				}
				
				boolean exameUrgente = verificaExameUrgente(String.valueOf(dadosRequisicao.getCodigo()));

				// A request is urgent when its own flag is set, when one of its exams is urgent,
				// or when its situation code is among the configured urgent situations.
				if (dadosRequisicao.isUrgente() || exameUrgente || verificaSituacaoConsiderarUrgente(dadosRequisicao.getCodigoSituacao())) 
				{
					if (!requisicoesNaoRemovidas.contains(dadosRequisicao.getCodigo())) 
					{
						dadosRequisicao.setLisBoxParent(tableUrgente);
						modeloUrgente.addElement(dadosRequisicao);
					}
				} 
				else
				{
					// A non-urgent request that was added by F2 is kept out of the normal list
					// here. The F2 loop below finds it in neither model and appends it to the
					// urgent list, so it stays there.
					if (!requisicoesNaoRemovidas.contains(dadosRequisicao.getCodigo()) && !dadosRequisicoesAddF2.contains(dadosRequisicao))
					{
						dadosRequisicao.setLisBoxParent(tableNormal);
						modeloNormal.addElement(dadosRequisicao);
					}
				}
			}
			
			// Each F2 request missing from both new models, compared with equals, is appended to
			// the urgent list. This keeps it visible across refreshes.
			for (DadosRequisicao dadosRequisicaoF2 : dadosRequisicoesAddF2) 
			{
				boolean jaAdicionada = false;
				for (int i = 0; i < modeloUrgente.getSize(); i++) 
				{
					DadosRequisicao aux = (DadosRequisicao) modeloUrgente.get(i);
					if (aux.equals(dadosRequisicaoF2)) 
					{
						jaAdicionada = true;
						break;
					}
				}
				if (!jaAdicionada) 
				{
					for (int i = 0; i < modeloNormal.getSize(); i++) 
					{
						DadosRequisicao aux = (DadosRequisicao) modeloNormal.get(i);
						if (aux.equals(dadosRequisicaoF2)) 
						{
							jaAdicionada = true;
							break;
						}
					}
					if (!jaAdicionada) 
					{
						if (!requisicoesNaoRemovidas.contains(dadosRequisicaoF2.getCodigo())) 
						{
							modeloUrgente.addElement(dadosRequisicaoF2);
						}
					}
				}
			}
			
			// setModel clears the list's selection, which is why the remembered code is used below
			// to select the row again.
			tableUrgente.setModel(modeloUrgente);
			tableNormal.setModel(modeloNormal);
		
			if (codigoSelecionado != null) 
			{
				boolean isRemovido = true;
				DadosRequisicao dados = null;
				if (urgenteSelecionado) 
				{
					for (int i = 0; i < tableUrgente.getModel().getSize(); i++) 
					{
						dados = (DadosRequisicao) tableUrgente.getModel().getElementAt(i);
						// Only the list that held the selection is searched. If the request is no
						// longer returned, nothing is selected.
						if (String.valueOf(dados.getCodigo()).equalsIgnoreCase(codigoSelecionado)) 
						{
							tableUrgente.setSelectedIndex(i);
							isRemovido = false;
							break;
						}
					}
				} 
				else 
				{
					for (int i = 0; i < tableNormal.getModel().getSize(); i++) 
					{
						dados = (DadosRequisicao) tableNormal.getModel().getElementAt(i);
						if (String.valueOf(dados.getCodigo()).equalsIgnoreCase(codigoSelecionado)) 
						{
							tableNormal.setSelectedIndex(i); 
							isRemovido = false;
							break;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure is shown against the owner window. If it happens before the models are
			// swapped, both lists keep their old contents.
			ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1501)");
		}
	}
}
