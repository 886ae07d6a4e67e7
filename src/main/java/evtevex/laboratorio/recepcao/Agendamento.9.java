package evtevex.laboratorio.recepcao;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.requisicao.TermoConsentimentoImpressaoAutomatica;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirTermoConsentimento;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.auxiliares.TermoConsentimentoService;
import evtevex.service.recepcao.AgendamentoService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Agendamento extends FrmCadPadraoBean implements ActionListener, LabelDataAgendaListener, ComponentListener, AdjustmentListener, EstornoCaixaListener, CaixaListener{

	private Map<String, Integer> examesImpressos;

	private static final long ACESSO_IMPRIMIR_TERMO_CONSENTIMENTO = Long.parseLong("0200900128");

	private void impressaoAutomatica(RequisicaoVO requisicaoVO, boolean todosExamesFaltaMaterial, boolean coleta, boolean finaliza) {
		try{

			Integer[] guias = RecepcaoUtil.verificaMultiGuias(requisicaoVO.getFilial().getCodigo().toString(), requisicaoVO.getCodigo().toString());

			if (guias != null && guias.length != 0){
				// The main requisition is appended after its multi-guide requisitions, so each of
				// them gets its own per-guide documents. With no multi-guides, only the main one
				// is processed.
				guias = ArraysUtil.concatenar(guias, new Integer[]{requisicaoVO.getCodigo()});
			}else{
				guias = new Integer[]{requisicaoVO.getCodigo()};
			}

			// This map must exist before the loop because imprimeEtiquetaAgendamento reads it
			// without a null check. It lives for the whole call, so labels printed for one guide
			// are not printed again for the next.
			examesImpressos = new HashMap<String, Integer>();

			boolean imprimiuTermoConsentimento = false;

			for (Integer req : guias){

	    		String requisicao = String.valueOf(req);

				// Documentos impressos por requisicao, conforme coleta ou finalizacao do agendamento
				if(requisicaoVO.getConvenio().getImprimirComprovante() && ParametrosLocais.isTrue("imprimirComprovanteAoColetaAgendamento") && coleta){

					Impressao.imprimirComprovante(requisicaoVO.getFilial().getCodigo().toString(), requisicao);

				}else if(requisicaoVO.getConvenio().getImprimirComprovante() && finaliza && ParametrosLocais.isTrue("imprimirComprovanteAoFinalizarAgendamento")){

					Impressao.imprimirComprovante(requisicaoVO.getFilial().getCodigo().toString(), requisicao);

				}

				if(requisicaoVO.getConvenio().getImprimirCapa() && ParametrosLocais.isTrue("imprimirCapaAoColetarAgendamento") && coleta){

					if(ParametrosGerais.getCapaSemMaterial() || !todosExamesFaltaMaterial){

						Impressao.imprimirCapa(requisicaoVO.getFilial().getCodigo().toString(), requisicao);
					}

				}else if(requisicaoVO.getConvenio().getImprimirCapa() && finaliza && ParametrosLocais.isTrue("imprimirCapaAoFinalizarAgendamento")){

					if(ParametrosGerais.getCapaSemMaterial() || !todosExamesFaltaMaterial){

						Impressao.imprimirCapa(requisicaoVO.getFilial().getCodigo().toString(), requisicao);
					}
				}

				if(requisicaoVO.getConvenio().getImprimirAnexo() && ParametrosLocais.isTrue("imprimirAnexoFaturamentoAoColetarAgendamento") && coleta){

					Impressao.imprimirAnexo(requisicaoVO.getFilial().getCodigo().toString(), requisicao);

			    }else if(requisicaoVO.getConvenio().getImprimirAnexo() && finaliza && ParametrosLocais.isTrue("imprimirFaturaAoFinalizarAgendamento")){

				    Impressao.imprimirAnexo(requisicaoVO.getFilial().getCodigo().toString(), requisicao);
			    }

				if(requisicaoVO.getConvenio().getImprimirRecibo() && ParametrosLocais.isTrue("imprimirReciboAoColetarAgendamento") && coleta){

					Impressao.imprimirRecibo(requisicaoVO.getFilial().getCodigo().toString(), requisicao);

				}else if(requisicaoVO.getConvenio().getImprimirRecibo() && finaliza && ParametrosLocais.isTrue("imprimirReciboAoFinalizarAgendamento")){

					Impressao.imprimirRecibo(requisicaoVO.getFilial().getCodigo().toString(), requisicao);

				}
				try {
					if(ParametrosLocais.isTrue("imprimirEtiquetaColetaAoColetarAgendamento") && coleta && requisicaoVO.getConvenio().getImprimirEtiquetaColeta()){

						// Labels are built from requisicaoVO, not from the current guide. On later
						// guides, only exam/material pairs not yet in examesImpressos reach the
						// printer.
						imprimeEtiquetaAgendamento(requisicaoVO);

					}else if(ParametrosLocais.isTrue("imprimirEtqColetaAoFinalizarAgendamento") && finaliza && requisicaoVO.getConvenio().getImprimirEtiquetaColeta()){

						imprimeEtiquetaAgendamento(requisicaoVO);
					}

					// Each guide's label work is committed on its own. A failure rolls back only
					// that guide's label work, and the loop goes on with the next guide.
					Conexao.arquivaSQL();

				}catch (Exception ex) {

					Funcoes.mensagem(this, "Não foi possível imprimir etiquetas de coleta automáticamente.", 1);

					try {

						Conexao.anulaSQL();

					}catch (Exception ex1) {

						Funcoes.mensagem(this, "Não foi possível imprimir etiquetas de coleta automáticamente.", 1);
					}
				}


				if(ParametrosLocais.isTrue("imprimirEtiquetaTriagemAoColetarAgendamento") && coleta && requisicaoVO.getConvenio().getImprimirEtiquetaTriagem()){

					imprimeEtiquetaTriagem(requisicaoVO, requisicao);


				}else if(ParametrosLocais.isTrue("imprimirEtqTriagemAoFinalizarAgendamento") && finaliza && requisicaoVO.getConvenio().getImprimirEtiquetaTriagem()){

					imprimeEtiquetaTriagem(requisicaoVO, requisicao);
				}

				if(ParametrosLocais.isTrue("imprimirMapaAgendamento") && finaliza){

					Impressao.imprimirMapa(requisicaoVO.getFilial().getCodigo().toString(), requisicao, true);

				}
			}


			// Consent terms are printed after the loop, once per call and only for the main
			// requisition. When both coleta and finaliza are true, the second call receives the
			// first result.
			if(ParametrosLocais.isTrue("imprimirTermoConsentimentoAoFinalizarAgendamento") && finaliza){

				imprimiuTermoConsentimento = imprimirTermoConsentimento(imprimiuTermoConsentimento, requisicaoVO.getCodigo().toString(), requisicaoVO.getPaciente().getCodigo());
			}


			if(ParametrosLocais.isTrue("imprimirTermoConsentimentoAoColetarAgendamento") && coleta){

				imprimiuTermoConsentimento = imprimirTermoConsentimento(imprimiuTermoConsentimento, requisicaoVO.getCodigo().toString(), requisicaoVO.getPaciente().getCodigo());
			}

    		examesImpressos = new HashMap<String, Integer>();

    	}catch (Exception e) {

    		// Any failure not caught inside the loop lands here. It skips the remaining guides and
    		// the consent terms.
    		e.printStackTrace();
    		Funcoes.mensagem(this, "Erro na impressão automática.", 1);
		}
	}

	private boolean imprimirTermoConsentimento(boolean imprimiuTermoConsentimento, String codigoReq, Integer codigoPaciente) throws Exception {

    	TermoConsentimentoImpressaoAutomatica termo = TermoConsentimentoImpressaoAutomatica.novaInstancia(getTopLevelAncestor());

		// With no available terms, or when termo is null, nothing is printed and false is
		// returned.
		ArrayList<Integer> listaTermos = new TermoConsentimentoService().getQtdTermosDisponiveis(Variaveis.filialPadrao);

		boolean impresso = false;

		if (termo != null && !listaTermos.isEmpty()){

			if (listaTermos.size() > 1) {

				// With grouping enabled and a term already printed in this call, the selection
				// dialog is not shown. The selection is then read without asking the user.
				boolean exibeSelecaoTermoConsentimento = ParametrosGerais.getAgruparImpressaoTermo() ? !imprimiuTermoConsentimento : true;

				termo.setVisible(exibeSelecaoTermoConsentimento);
			}

			// A single available term is used directly, without any dialog. An empty selection
			// prints nothing.
			String codTermo = listaTermos.size() == 1 ? String.valueOf(listaTermos.get(0)) : termo.getTermoSelecionado();

			if (!Funcoes.textoVazio(codTermo)) {

				impresso = new ImprimirTermoConsentimento().enviarImpressao(getCodigoFilial(), codigoReq, codTermo, ACESSO_IMPRIMIR_TERMO_CONSENTIMENTO,
																	String.valueOf(codigoPaciente));
			}
		}

		return impresso;

	}

	private void imprimeEtiquetaTriagem(RequisicaoVO requisicaoVO, String requisicao) {

		try {

			ArrayList<String> exames = new ArrayList<String>();

			// The list holds exam and material codes in alternating pairs. For example, two exams
			// give four entries: exam1, material1, exam2, material2.
			for (ExameRequisicaoVO exameRequisicaoVO : requisicaoVO.getExames()) {

				exames.add(exameRequisicaoVO.getExame().getCodigo());
				exames.add(String.valueOf(exameRequisicaoVO.getMaterial().getCodigo()));
			}

			if (exames.size() > 0){

				Impressao.imprimirEtiquetaTriagem(requisicaoVO.getFilial().getCodigo().toString(), requisicaoVO.getCodigo().toString(), exames.toArray(new String[exames.size()]), Variaveis.login, true, false);

			}else{
				// With no exams, the whole guide is printed using the guide code and a null exam
				// list.
				if(requisicaoVO.getConvenio().getImprimirEtiquetaTriagem()){

					Impressao.imprimirEtiquetaTriagem(requisicaoVO.getFilial().getCodigo().toString(), requisicao, null, Variaveis.login, false, false);
				}
			}

			Conexao.arquivaSQL();

		}catch (Exception ex) {

			Funcoes.mensagem(this, "Não foi possível imprimir etiquetas de triagem automáticamente.", 1);

			try {

				Conexao.anulaSQL();

			}catch (Exception ex1) {

				Funcoes.mensagem(this, "Não foi possível imprimir etiquetas de triagem automáticamente.", 1);
			}
		}
	}

	private void imprimeEtiquetaAgendamento(RequisicaoVO requisicaoVO)  throws Exception{

		ArrayList<String> exames = new ArrayList<String>();
		ArrayList<Integer> materiais = new ArrayList<Integer>();

		for (ExameRequisicaoVO exameRequisicaoVO : requisicaoVO.getExames()) {

			// Skip an exam already printed in this call with the same material.
			if(examesImpressos.get(exameRequisicaoVO.getExame().getCodigo()) != null	&&

					examesImpressos.get(exameRequisicaoVO.getExame().getCodigo()) == exameRequisicaoVO.getMaterial().getCodigo()){

				continue;
			}

			if(possuiExamesComResultado(exameRequisicaoVO)){//se o exame possuir resultado, nao imprimir etiqueta

				continue;
			}

			exames.add(exameRequisicaoVO.getExame().getCodigo());
			materiais.add(exameRequisicaoVO.getMaterial().getCodigo());

			examesImpressos.put(exameRequisicaoVO.getExame().getCodigo(), exameRequisicaoVO.getMaterial().getCodigo());
		}

		if(requisicaoVO.getExamesMultiguia() != null) {

			for (ExameRequisicaoVO exameMultiguia : requisicaoVO.getExamesMultiguia()) {

				if(examesImpressos.get(exameMultiguia.getExame().getCodigo()) != null	&&

						examesImpressos.get(exameMultiguia.getExame().getCodigo()) == exameMultiguia.getMaterial().getCodigo()){

					continue;
				}

				if(possuiExamesComResultado(exameMultiguia)){//se o exame possuir resultado, nao imprimir etiqueta

					continue;
				}

				exames.add(exameMultiguia.getExame().getCodigo());
				materiais.add(exameMultiguia.getMaterial().getCodigo());

				examesImpressos.put(exameMultiguia.getExame().getCodigo(), exameMultiguia.getMaterial().getCodigo());
			}
		}

		if (exames.size() > 0) {

			int[] m = new int[materiais.size()];

			// The printing call takes a primitive int array, so the material codes are unboxed
			// here.
			for(int i = 0; i < materiais.size(); i++) m[i] = materiais.get(i);

			if (materiais.size() > 0) {

				Impressao.imprimirEtiquetaColeta(requisicaoVO.getFilial().getCodigo().toString(), requisicaoVO.getCodigo().toString(), exames.toArray(new String[exames.size()]), m , true, false, true);

			}else{

				Impressao.imprimirEtiquetaColeta(requisicaoVO.getFilial().getCodigo().toString(), requisicaoVO.getCodigo().toString(),null, null, false, false, true);
			}
		}
	}

	private boolean possuiExamesComResultado(ExameRequisicaoVO exameRequisicaoVO) {

		// Only the "L" comparison trims the value. A null situation throws NullPointerException.
		return (exameRequisicaoVO.getSituacao().trim().equals("L") || exameRequisicaoVO.getSituacao().equals("P") || exameRequisicaoVO.getSituacao().equals("C") ||
				exameRequisicaoVO.getSituacao().equals("I") || exameRequisicaoVO.getSituacao().equals("E"));
	}

	private void coletarAgendamentoAberto(AgendamentoBean agendamento) {

		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);

		// The bean is changed before the database work and keeps these values even if the work is
		// rolled back.
		agendamento.setSituacao("T");
		agendamento.setDataHoraEmColeta(new Date());
		agendamento.setUsuarioEmColeta(usuario);

		try {

			RequisicaoService serviceRequisicao = new RequisicaoService();

			// Atualiza a situacao dos exames sem resultado
			serviceRequisicao.atualizarSituacaoExamesSemResultadoSemCommit(agendamento,"T");
			serviceRequisicao.atualizaRequisicaoTelaColeta(agendamento.getFilial().getCodigo().toString(),agendamento.getRequisicao().getCodigo().toString());

			if(!Funcoes.objectIsNull(agendamento.getRequisicao().getRequisicoesMultiguia())){

				int codigoRequisicaoAgendada = agendamento.getRequisicao().getCodigo();

				for (Integer codigoRequisicao :agendamento.getRequisicao().getRequisicoesMultiguia()) {

					// The shared bean's requisition code is switched to each multi-guide code,
					// because the service reads the code from the bean.
					agendamento.getRequisicao().setCodigo(codigoRequisicao);
					serviceRequisicao.atualizarSituacaoExamesSemResultadoSemCommit(agendamento,"T");
					serviceRequisicao.atualizaRequisicaoTelaColeta(agendamento.getFilial().getCodigo().toString(),codigoRequisicao.toString());
				}

				// The scheduled requisition code is restored so that the later
				// gravaAutoCopiaSemCommit writes against it.
				agendamento.getRequisicao().setCodigo(codigoRequisicaoAgendada);
			}

			Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
			if( mult != null){
				for (int i = 0; i < mult.length; i++){
					serviceRequisicao.atualizarSituacaoExamesSemResultadoSemCommit(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]),"T");
					serviceRequisicao.atualizaRequisicaoTelaColeta(agendamento.getFilial().getCodigo().toString(), String.valueOf(mult[i]));
				}
			}

			AgendamentoService serviceAgendamento = new AgendamentoService();

			// Every update above is uncommitted. The commit below applies all of them together,
			// and the rollback in the catch discards all of them.
			serviceAgendamento.gravaAutoCopiaSemCommit(agendamento, 1, Variaveis.filialPadrao, null);

			Conexao.arquivaSQL();


		}catch(final Exception e) {

			try {Conexao.anulaSQL();} catch (Exception e1) {}

			ErrorLogger.mostraMensagem(this, "Não foi possível marcar o agendamento como em coleta.\n" + e.getMessage(), e.getStackTrace());

		}
	}

	private boolean coletarAgendamentoFinalizado(AgendamentoBean agendamento) {

		// verifica se eh necessario marcar a coleta como de faltar material
		boolean isMarcarColetar = ParametrosLocais.getParametro("marcarAColetar") != null
				&& Integer.parseInt(ParametrosLocais.getParametro("marcarAColetar")) == 1;
		String marcarColetaFaltaMaterial = isMarcarColetar? "T" : "F";

		// The answer 0 means yes. Any other answer leaves the scheduling untouched and returns
		// false.
		int respColetar = Funcoes.mensagem(this, "Deseja retornar a situação do agendamento para EM COLETA?", 4, false);

		// The default 1 (no) keeps exam situations unchanged when the second question is never
		// asked.
		int respSituacao = 1;

		if (respColetar==0){

			respSituacao = Funcoes.mensagem(this, "Deseja alterar a situação dos exames sem resultado para " + Tipos.tipoSituacaoExame(marcarColetaFaltaMaterial) + " ?", 4, true);
			// ZERO -> SIM
			// UM -> NAO

			UsuarioVO usuario = new UsuarioVO();
			usuario.setCodigo(Variaveis.login);

			agendamento.setSituacao("T");
			agendamento.setDataHoraEmColeta(new Date());
			agendamento.setUsuarioEmColeta(usuario);

			try {

				if (respSituacao==0){

					RequisicaoService serviceRequisicao = new RequisicaoService();

					// altera situacao dos exames sem resultado
					serviceRequisicao.atualizarSituacaoExamesSemResultadoSemCommit(
							agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString(), marcarColetaFaltaMaterial);

					if(!Funcoes.objectIsNull(agendamento.getRequisicao().getRequisicoesMultiguia())){

						Integer codigoRequisicaoAgendada = agendamento.getRequisicao().getCodigo();

						for (Integer codigoRequisicao :agendamento.getRequisicao().getRequisicoesMultiguia()) {

							agendamento.getRequisicao().setCodigo(codigoRequisicao);
							serviceRequisicao.atualizarSituacaoExamesSemResultadoSemCommit(agendamento, "F");
						}

						agendamento.getRequisicao().setCodigo(codigoRequisicaoAgendada);
					}

					Integer[] mult = agendamento.getRequisicao().getRequisicoesMultiguia();
					if( mult != null){
						for (int i = 0; i < mult.length; i++){
							serviceRequisicao.atualizarSituacaoExamesSemResultadoSemCommit(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]), marcarColetaFaltaMaterial);
						}
					}

					// This reads the in-memory exam situations, not the values updated in the
					// database above.
					ArrayList<ExameRequisicaoVO> exames = agendamento.getRequisicao().getExames();

					boolean comResultado = false;

					if (exames != null){
						for (int i = 0; i < exames.size(); i++){
							ExameRequisicaoVO exame = exames.get(i);
							if (exame.getSituacao() != null && (exame.getSituacao().equalsIgnoreCase("C") || exame.getSituacao().equalsIgnoreCase("E") ||
									exame.getSituacao().equalsIgnoreCase("I") || exame.getSituacao().equalsIgnoreCase("L") ||
									exame.getSituacao().equalsIgnoreCase("P") || exame.getSituacao().equalsIgnoreCase("T"))){
								comResultado = true;
								break;
							}
						}
					}

					// When no exam is in any of these situations, the requisition and all its
					// multi-guides are marked as excluded inside the same transaction.
					if (!comResultado){
						serviceRequisicao.marcarRequisicaoExcluida(agendamento.getRequisicao().getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString());
						if( mult != null){
							for (int i = 0; i < mult.length; i++){
								serviceRequisicao.marcarRequisicaoExcluida(agendamento.getRequisicao().getFilial().getCodigo().toString(), String.valueOf(mult[i]));
							}
						}
					}
				}

				// The collection screen record is updated only when the marcarAColetar parameter
				// is 1.
				if 	(marcarColetaFaltaMaterial.equals("T")){
					RequisicaoService serviceRequisicao = new RequisicaoService();

					serviceRequisicao.atualizaRequisicaoTelaColeta(agendamento.getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString());
				}

				AgendamentoService serviceAgendamento = new AgendamentoService();

				serviceAgendamento.gravaAutoCopiaSemCommit(agendamento, 1, Variaveis.filialPadrao, null);

				Conexao.arquivaSQL();

			}catch(final Exception e) {

				try {Conexao.anulaSQL();} catch (Exception e1) {}

				ErrorLogger.mostraMensagem(this, "Não foi possível marcar o agendamento como em coleta.\n" + e.getMessage(), e.getStackTrace());

				// False tells the caller that nothing was committed.
				return false;
			}

			// The agenda panel is revalidated only after a successful commit. It is taken from the
			// static current selection, not from the agendamento argument.
			PanelAgendamento agenda = RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getPanelAgendamento();

			if( agenda != null) agenda.revalidate();

			return true;
		}

		return false;
	}
}
