/*
 * Creates a Mercolab lot for one requisition and returns the exam/material pairs that have a lot
 * afterwards. criarLoteFilialExame builds the branch-level loader around the shared exporter and
 * hands off to criarLote. criarLote checks through LoteMercolabDao that there are exams to send
 * and that the lab sends automatically. It then loads the requisition records, reorders their
 * exams, builds the lot, creates containers once a lot code exists, and queries which pairs carry
 * a lot. When either check fails, nothing is created and the result's exam list is empty.
 */
package evtevex.laboratorio.util.impressao.exame.externo.mercolab;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.impressao.ImpressaoException;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaMercolab;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.externo.CarregaExameRequisicao;
import evtevex.laboratorio.util.impressao.exame.externo.CarregarExameRequisicaoFilial;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LoteMercolab {

	private final LoteMercolabDao dao;
	/**
	 * Given to the loader built in criarLoteFilialExame; criarLote creates its own exporter
	 * instance for building the lot.
	 */
	private final ExportacaoParaMercolab mercolab = new ExportacaoParaMercolab();
	
	public LoteMercolab(LoteMercolabDao dao) {
		this.dao = dao;
	}

	public RetornoImpressaoEtiquetas criarLoteFilialExame(boolean isColetaWeb, LaboratorioExterno labExterno, String filial, String requisicao,
			String[] exames, int[] materiais, int tipoEtq, boolean agruparGuiasInterface, Statement st, String filialPadrao, 
			int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial,
			boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, 
			int digitosTuboFilial, int digitosTuboRequisicao, String tipoExportacaoInterface, int digitosTuboTubo, boolean tuboPrimario, 
			boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tamanhoNomeImpressora, 
			String[] impressorasLocais, ImpressorasLabExterno impressoras, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno) throws ImpressaoException {

		// A new loader is created per call and bound to the shared exporter instance.
		CarregaExameRequisicao carregarExameRequisicao = new CarregarExameRequisicaoFilial(mercolab);
		return criarLote(isColetaWeb, labExterno, filial, requisicao, exames, materiais, carregarExameRequisicao, tipoEtq, 
				agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin, 
				imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, 
				agruparEtqPorQtde, digitosTuboFilial, digitosTuboRequisicao, tipoExportacaoInterface, digitosTuboTubo, 
				tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, stEstorno);
	}

	private RetornoImpressaoEtiquetas criarLote(boolean isColetaWeb, LaboratorioExterno labExterno, String filial, String requisicao, String[] exames, 
			int[] materiais, CarregaExameRequisicao carregarExameRequisicao, int tipoEtq, boolean agruparGuiasInterface, Statement st, 
			String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3, 
			String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, int digitosTuboFilial, int digitosTuboRequisicao,
			String tipoExportacaoInterface, int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, 
			String tipoIntegracao, String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras,
			String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, Statement stEstorno) throws ImpressaoException {

		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		List<ExameMaterial> criados = new ArrayList<ExameMaterial>();

		try {
			
			// -1 stands for no lot; only a positive code returned by the exporter leads to
			// container creation.
			int lote = -1;
			ExportacaoParaMercolab mercolab = new ExportacaoParaMercolab();
			boolean etiquetaSelecionada = false;
			
			// Both conditions must hold; otherwise the method skips straight to returning a fresh
			// retorno with an empty exam list.
			if (dao.haExamesEnviarMercolab(filial, requisicao, exames, st) && LoteMercolabDao.isEnvioAutomatico(labExterno)) {
				
				try {
					List<Registro> listaRequisicoesMercolab = carregarExameRequisicao.carregar(isColetaWeb, requisicao, filial, labExterno, 
							-1, agruparGuiasInterface, st, filialPadrao, agruparInterface, stEtq, stEtq2, stEtq3, variaveisLogin,
							digitosTuboFilial, digitosTuboRequisicao, imprimirEtiquetaTriagemSemMaterial,
							imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, 
							agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar, anular);
					
					// Reordering runs only when there are records to reorder.
					if (!listaRequisicoesMercolab.isEmpty()) {
						ordenarExames(listaRequisicoesMercolab, st, isColetaWeb);
					}
					
					List<Registro> listaRequisicoes = new ArrayList<Registro>();
					// For label types 3 and 4, only the record returned by getExameSelecionado
					// goes into the lot. The full list is cleared so that the choice below picks
					// listaRequisicoes, which holds that one record or nothing.
					if (tipoEtq == 3 || tipoEtq == 4){
						Registro exa = mercolab.getExameSelecionado(requisicao, exames, listaRequisicoesMercolab);
						if (exa != null){
							listaRequisicoes.add(exa);
						}	
						listaRequisicoesMercolab.clear();
						etiquetaSelecionada = true;
					}	
					
					// For other label types with no loaded records, listaRequisicoes is also
					// empty, so an empty list is passed either way.
					retorno = mercolab.criarLote(listaRequisicoesMercolab.isEmpty() ? listaRequisicoes : listaRequisicoesMercolab, etiquetaSelecionada, 
							isColetaWeb, agruparInterface, st, stEtq2, stEtq3, variaveisLogin, agruparGuiasInterface, 
							imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial, 
							agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, 
							tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca, arquivar, anular, mapInfoComplementar, filialPadrao, stEstorno);
									
					lote = retorno.getCodigoLote();
					
					if (lote > 0) {
						// Containers are created only after a lot code above zero comes back from
						// the exporter.
						ImprimirEtiquetasColetaTriagem.criaRecipiente(isColetaWeb, filial, requisicao, tipoEtq, true, 
								true, st, stEtq, digitosTuboFilial, digitosTuboRequisicao , digitosTuboTubo, agruparInterface, 
								agruparGuiasInterface, null, null);
					}					
				} catch (Exception e) {
					// Any failure in loading, ordering or building the lot becomes an
					// ImpressaoException with a prefixed message, and the outer catch wraps it
					// once more.
					throw new ImpressaoException("Erro ao carregar requisicoes DB\n" + e.getMessage(), e);
				}
				
				// Queried whether or not a lot code came back, so the result reflects whatever
				// pairs the DAO finds with a lot.
				List<Registro> examesComLote = LoteMercolabDao.verificaExamesComLote(filial, requisicao, exames, materiais, st, agruparInterface);
				
				for (Registro r : examesComLote) {
					// Unlike buscarExamesComLote in ImpressaoMercolab, rows repeating the same
					// exam and material are all kept here.
					ExameMaterial exameMaterial = new ExameMaterial(r.getString("codigoExame".toLowerCase()), r.getInt("codigoMaterial".toLowerCase())); 
					criados.add(exameMaterial);
				}
			}
						
			retorno.setExames(criados);
			return retorno;
		} catch (Exception e) {
			throw new ImpressaoException(e.getMessage(), e);
		}
	}
	
	/**
	 * Moves each exam record inside its requisition's listaexames to the position given by the
	 * matching ExameRequisicaoVO's order, matching on exam code. A copy of the list is iterated
	 * because the original list is changed inside the loop.
	 */
	private void ordenarExames(List<Registro> listaRequisicoes, Statement st, boolean isColetaWeb) {
		for (Registro regRequisicoes : listaRequisicoes) {
			
			// The key holds the branch and requisition codes; the service call below uses
			// Variaveis.filialPadrao rather than a branch passed in.
			Map<String, Object> chave = new HashMap<String, Object>();
			chave.put("fil_codigo", regRequisicoes.getValor("fil_codigo"));
			chave.put("req_codigo", regRequisicoes.getValor("req_codigo"));
			
			List<ExameRequisicaoVO> listaExames = null;
			try {
				listaExames = new ExameRequisicaoService().getVOsIn(chave, st, Variaveis.filialPadrao, isColetaWeb);
			} catch (ThreadDaoException | SQLException e) {
			}
			
			// With no list from the service, this requisition's exams keep their loaded order.
			if (!Funcoes.objectIsNull(listaExames)) {
				List<Registro> listaExame = (List<Registro>) regRequisicoes.getValor("listaexames");
				
				List<Registro> listaBase = new ArrayList<Registro>();
				listaBase.addAll(listaExame);
				
				for (Registro r : listaBase) {
					for (ExameRequisicaoVO bean : listaExames) {
						if (bean.getExame().getCodigo().equals(r.getString("exa_codigo"))) {
							listaExame.remove(r);
							int ordem = bean.getOrdem(); 
							// The position is clamped to the end of the list. For example, with 2
							// records left after the removal and an order of 5, the record goes to
							// index 2.
							if (listaExame.size() < bean.getOrdem()){
								ordem = listaExame.size();
							}
							listaExame.add(ordem, r);
							// Only the first VO with a matching exam code decides the position.
							break;
						}
					}
				}
			}
		}
	}


}
