/*
 * Builds a Swing report screen, on the inherited report frame, for requisitions that have
 * recollections. The constructor registers lookup, date, hour, combo and checkbox filters. When
 * print is pressed, imprimirPressionado copies each selection into one shared
 * RelatorioRequisicoesRecoletaService, runs its query and turns the returned value objects into
 * grid rows. It then stamps totals of distinct requisitions and distinct requisition/exam/material
 * keys onto every row, builds a header map read back from the same service state, and hands both
 * to a Gerador for preview inside panelCentro. The access module switches between a base and a
 * history module depending on the history checkbox.
 */
package evtevex.laboratorio.relatorios.gerencial.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.model.vo.relatorio.RelatorioRequisicoesRecoletaVO;
import evtevex.relatorio.Gerador;
import evtevex.service.relatorio.RelatorioRequisicoesRecoletaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Relatório de Requisições Recoletas.
 */
public class RelatorioRequisicoesRecoleta extends FrmRelPadrao implements ImprimirRelatorioListener {
	/**
	 * Created once in the constructor and reused on every print; each print overwrites every
	 * filter it sets before querying, and montaDadosCabecalho later reads those same values back.
	 */
	private RelatorioRequisicoesRecoletaService service = null;
	private final String[] ordem = { "Código", "Paciente" };
	private final String[] campoData = { "Requisição", "Entrega", "Coleta" };
	private final String[] campoDataBanco = { "a.req_data", "b.exr_dataentregaprev", "b.exr_datamaterial"};
	private final String[] situacao = new String[] {
		"Todas",
		Tipos.tipoSituacaoExame(""),
		Tipos.tipoSituacaoExame("T"),
		Tipos.tipoSituacaoExame("F"),
		Tipos.tipoSituacaoExame("R"),
		Tipos.tipoSituacaoExame("L"),
		Tipos.tipoSituacaoExame("C"),
		Tipos.tipoSituacaoExame("O"),
		Tipos.tipoSituacaoExame("I"),
		Tipos.tipoSituacaoExame("E"),
		Tipos.tipoSituacaoExame("A"),
		Tipos.tipoSituacaoExame("P")
	};
	/**
	 * Filter keys identify each widget in the inherited frame and are reused as keys of the header
	 * map passed to Gerador.executar, so the report template receives header values under these
	 * names.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_SITUACAO = "filtroSituacao";
	private final String FILTRO_DESTINO = "filtroDestino";
	private final String FILTRO_COLETA = "filtroColeta";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_CONVENIO = "filtroConvenio";
	private final String FILTRO_MEDICO = "filtroMedico";
	private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
	private final String FILTRO_HORA_FINAL = "filtroHoraFinal";
	private final String FILTRO_EXAME = "filtroExame";
	private final String FILTRO_MATERIAL_COLETA = "filtroMaterialColeta";
	private final String FILTRO_SETOR = "filtroSetor";
	private final String FILTRO_ORDEM = "ordemRelatorio";
	private final String FILTRO_INTERVALO_HORA = "intervaloHora";
	private final String FILTRO_CAMPO_DATA = "filtroCampoData";
	private final String FILTRO_REQUISICAO = "filtroRequisicao";
	private final String ORDEM_POR_FILIAL = "ordemPorFilial";
	private final String FILTRO_MOTIVO_RECOLETA = "filtroMotivoRecoleta";
	private final String FILTRO_APRESENTAR_HISTORICO = "apresentarHistorico";

	/**
	 * Construtor padrão.
	 */
	public RelatorioRequisicoesRecoleta() {
		service = new RelatorioRequisicoesRecoletaService();
		montaBarraDescricao("Relatório de Requisições com recoleta", "Listagem de requisições com recoleta", "relatorios/rel_ger_rec_requisicao_recoleta.jpg");
		// Registers this screen as the print listener, so a click on the print button reaches
		// imprimirPressionado.
		adicionaRelatorioListener(this);

		// The branch lookup gets an empty restriction and lists every branch, while the lookups
		// below are restricted with "fil_codigo = " plus the default branch code.
		adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, 
				new String[] {"fil_codigo", "fil_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});

		adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino","fil_codigo = " + Variaveis.filialPadrao, 1, 
				new String[] {"des_codigo", "des_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});

		adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas","fil_codigo = " + Variaveis.filialPadrao, 1, 
				new String[] {"col_codigo", "col_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});

		adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
				new String[] {"con_codigo", "con_fantasia"}, new String[] {"Código", "Fantasia"}, new int[] {70, 0});

		// The doctor lookup shows four columns; the first three (conselho, number, UF) are read
		// back by position 0, 1 and 2 in imprimirPressionado.
		adicionaItemFiltroAvancado(	FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4,
				new String[] {"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[] {"Conselho", "Número", "UF", "Nome"}, new int[] {70,  70, 40, 0}, false,
				new int[] {0, 1, 2});
		
		adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames","fil_codigo = " + Variaveis.filialPadrao, 1, 
				new String[] {"exa_codigo", "exa_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});

		adicionaItemFiltro(FILTRO_MATERIAL_COLETA, "Material", "materialcoleta","fil_codigo = " + Variaveis.filialPadrao, 1, 
				new String[] {"mco_codigo", "mco_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});

		adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores","fil_codigo = " + Variaveis.filialPadrao, 1, 
				new String[] {"set_codigo", "set_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});

		adicionaItemFiltro(FILTRO_MOTIVO_RECOLETA, "Motivo Recoleta", "motivorecoleta","fil_codigo = " + Variaveis.filialPadrao, 1, 
				new String[] {"mrc_codigo", "mrc_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});
		
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
		adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
		adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
		adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);
		// The history checkbox is only added for users granted the history module.
		if (Acesso.getAcesso(getModuloAcessoHistoricoRecoleta()))
			adicionaFiltroCheck(FILTRO_APRESENTAR_HISTORICO, "Apresentar histórico", false);
		// Starts with the base module; actionPerformed replaces it on each click according to the
		// history checkbox.
		setModuloAcesso(getModuloAcesso());
		// Hands the service's static field list to the frame's report configurator.
		setCamposConfigurador(RelatorioRequisicoesRecoletaService.campos);
	}

	private boolean colunaExiste(ResultSet rs, String campo) {
		try {
			return rs.findColumn(campo) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The module is chosen before the superclass handles the event, so the history checkbox
		// state at click time decides which access module applies.
		setModuloAcesso(getTipoRelatorio());
		super.actionPerformed(e);
	}

	/**
	 * Retorna tipo do relatório solicitado
	 * @return long
	 */
	private long getTipoRelatorio() {
		// Base module by default; the history module replaces it only when the history checkbox is
		// ticked.
		long acesso = Long.parseLong("0880101700");
		// Apresentar histórico
		if (getFiltroCheck(FILTRO_APRESENTAR_HISTORICO))
			acesso = Long.parseLong("0880101702");
		return acesso;
	}

	/**
	 * Método disparado pelo evento ao clicar no botão imprimir.
	 */
	@Override
	public void imprimirPressionado() {
		// When validation fails nothing is queried and control falls through to the cursor reset
		// at the end.
		if (isDataValida()) {
			try {
				// Grid columns come from service.getCampos(), the same array used below to fill
				// each row, so cell positions line up with column names.
				ModeloGridTable modelo = new ModeloGridTable(service.getCampos());
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				service.setFiltroFiliais(getSelecionadosFiltro(FILTRO_FILIAL, 0));
				service.setFiltroDestinos(getSelecionadosFiltro(FILTRO_DESTINO, 0));
				service.setFiltroColetas(getSelecionadosFiltro(FILTRO_COLETA, 0));
				service.setFiltroConvenios(getSelecionadosFiltro(FILTRO_CONVENIO, 0));
				// The doctor filter feeds three service lists from one widget, one per column
				// position.
				service.setFiltroConselhos(getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0));
				service.setCrms(getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1));
				service.setUfs(getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2));
				service.setFiltroExames(getSelecionadosFiltro(FILTRO_EXAME, 0));
				service.setFiltroMateriais(getSelecionadosFiltro(FILTRO_MATERIAL_COLETA, 0));
				service.setFiltroSetores(getSelecionadosFiltro(FILTRO_SETOR, 0));
				service.setFiltroMotivoRecoleta(getSelecionadosFiltro(FILTRO_MOTIVO_RECOLETA, 0));
				service.setDataInicial(getFiltroData(FILTRO_DATA_INICIAL));
				service.setDataFinal(getFiltroData(FILTRO_DATA_FINAL));
				service.setHoraInicial(getFiltroHora(FILTRO_HORA_INICIAL));
				service.setHoraFinal(getFiltroHora(FILTRO_HORA_FINAL));
				service.setFiltroOrdem(getFiltroCombo(FILTRO_ORDEM));
				service.setFiltroIntervaloHora(getFiltroCheck(FILTRO_INTERVALO_HORA));
				service.setFiltroApresentarHistorico(getFiltroCheck(FILTRO_APRESENTAR_HISTORICO));

				// Runs the query with every filter set above; a null or empty result warns the
				// user, re-enables printing, restores the cursor and stops.
				List<Object> listDados = service.gerarRelatorio();
				if (listDados == null || listDados.isEmpty()) {
					Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
					habilitaBotaoImprimir(true);
					setCursor(Cursor.getDefaultCursor());
					return ;
				}

				Object[] o;
				Iterator<Object> it = listDados.iterator();
				RelatorioRequisicoesRecoletaVO relatorioVO;
				int contador = 1;
				while (it.hasNext()) {
					relatorioVO = (RelatorioRequisicoesRecoletaVO) it.next();
					o = new Object[service.getCampos().length];
					// Each cell is looked up by the lower-cased field name, e.g.
					// "codigoRequisicao" reads key "codigorequisicao" from getDados(); when
					// getDados() is null the row is added with all cells null.
					for (int i = 0; i < service.getCampos().length && relatorioVO.getDados() != null; i++)
						o[i] = relatorioVO.getDados().get(service.getCampos()[i].toLowerCase());
					
					modelo.addLine(o);
				}
				
				// Totals must be written after every row is in the model, because each row
				// receives the count over the whole result.
				getQtdeEmRecoleta(modelo);
				
				// With no report template configured, the grid is built but nothing is rendered
				// and the print button is re-enabled.
				if (Funcoes.textoVazio(service.getModeloRelatorio())) {
					habilitaBotaoImprimir(true);
					return ;
				}

				// The printer comes from the local parameter "impressoraRelatorio"; the report
				// opens as a half-size preview embedded in panelCentro.
				Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
				gerador.setPai(panelCentro);
				gerador.setPreVisualizar(true);
				gerador.setZoomPreVisualizar(0.5f);
				// Closing the preview clears and repaints the panel and re-enables printing, since
				// the button stays disabled while the preview is open.
				gerador.setAcaoFechar(new Runnable() {
					public void run() {
						panelCentro.removeAll();
						panelCentro.repaint();
						habilitaBotaoImprimir(true);
					}
				});
				// Header values are built only after every service setter above has run, because
				// montaDadosCabecalho reads them from the service.
				Map<String, Object> varFiltro = montaDadosCabecalho();
				gerador.executar(service.getModeloRelatorio(), modelo, varFiltro);
				// Revalidating lets the panel lay out the preview component that the generator
				// placed inside it.
				panelCentro.revalidate();
			} catch (Exception ex) {
				// Any failure in filling, querying or rendering shows the message and stack trace,
				// re-enables printing, and then reaches the cursor reset below.
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
				habilitaBotaoImprimir(true);
			}
		}
		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Counts distinct requisitions and distinct requisition+exam+material keys in two passes over
	 * the model, then writes both counts into every row.
	 */
	private void getQtdeEmRecoleta(ModeloGridTable modelo) {
		String requisicaoAnterior = null;
		String exameAnterior = null;
		int quantidadeRequisicao = 0;
		int quantidadeExame = 0;
		
		ArrayList<String> exames = new ArrayList<>();
		ArrayList<String> requisicoes = new ArrayList<>();
		
		for (int i=0;i<modelo.getRowCount();i++) {
			HashMap<String, Object> o = modelo.getLine(i);
			
			// Each row must carry non-null codigoRequisicao, codigoExame and
			// codigoMaterialColetado values, because toString is called on each of them.
			String codigoRequisicao = o.get("codigoRequisicao").toString();
			String codigoExame = o.get("codigoExame").toString();
			String codigoMaterial = o.get("codigoMaterialColetado").toString();
			
			if (!requisicoes.contains(codigoRequisicao))
				requisicoes.add(codigoRequisicao);
			
			// The exam key is the three codes joined directly, so the same exam and material
			// repeated in one requisition counts once.
			if (!exames.contains(codigoRequisicao + codigoExame + codigoMaterial))
				exames.add(codigoRequisicao + codigoExame + codigoMaterial);
		}
		
		// Example: rows (R1,E1,M1), (R1,E2,M1), (R2,E1,M1) give 2 requisitions and 3 exam keys,
		// and all three rows get 2 and 3 in those columns.
		for (int i=0;i<modelo.getRowCount();i++) {
			modelo.setValueAt(requisicoes.size(), i, modelo.findColumn("quantidadeRequisicoesRecoleta"));
			modelo.setValueAt(exames.size(), i, modelo.findColumn("quantidadeExamesRecoleta"));
		}
	}

	/**
	 * Monta Map com dados informados nos campos de filtro, para impressão no cabeçalho
	 * @return
	 */
	private Map<String, Object> montaDadosCabecalho() {
		// Header map keyed by the filter constants; a key is only present when the matching
		// service value is non-null.
		Map<String, Object> varFiltro = new HashMap<>();
		// One builder is reused for every list and cleared before each one so earlier text does
		// not leak into the next entry.
		StringBuilder buf = new StringBuilder();

		int i = 0;
		// Selected branch codes are joined with ", ", e.g. {"1","3"} gives "1, 3"; an empty array
		// stores an empty string.
		if (service.getFiltroFiliais() != null) {
			for (i = 0; i < service.getFiltroFiliais().length; i++ ) {
				buf.append(service.getFiltroFiliais()[i]);
				if (i < service.getFiltroFiliais().length  - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_FILIAL, buf.toString());
		} else {
			// With no branch selection the header shows the default branch instead of leaving the
			// key out.
			varFiltro.put(FILTRO_FILIAL, Variaveis.filialPadrao);
		}
		
		buf.delete(0, buf.length());
		if (service.getFiltroDestinos() != null) {
			for (i = 0; i < service.getFiltroDestinos().length; i++ ) {
				buf.append(service.getFiltroDestinos()[i]);
				if (i < service.getFiltroDestinos().length  - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_DESTINO, buf.toString());
		}
		
		buf.delete(0, buf.length());
		if (service.getFiltroColetas() != null) {
			for (i = 0; i < service.getFiltroColetas().length; i++ ) {
				buf.append(service.getFiltroColetas()[i]);
				if (i < service.getFiltroColetas().length  - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_COLETA, buf.toString());
		}
		
		buf.delete(0, buf.length());
		if (service.getFiltroConvenios() != null) {
			for (i = 0; i < service.getFiltroConvenios().length; i++ ) {
				buf.append(service.getFiltroConvenios()[i]);
				if (i < service.getFiltroConvenios().length  - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_CONVENIO, buf.toString());
		}
		
		buf.delete(0, buf.length());
		if (service.getFiltroConselhos() != null) {
			for (i = 0; i < service.getCrms().length; i++ ) {
				buf.append(service.getCrms()[i]);
				if (i < service.getCrms().length  - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_MEDICO, buf.toString());
		}
		
		buf.delete(0, buf.length());
		if (service.getFiltroExames() != null) {
			for (i = 0; i < service.getFiltroExames().length; i++ ) {
				buf.append(service.getFiltroExames()[i]);
				if (i < service.getFiltroExames().length  - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_EXAME, buf.toString());
		}

		buf.delete(0, buf.length());
		if (service.getFiltroMateriais() != null) {
			for (i = 0; i < service.getFiltroMateriais().length; i++ ) {
				buf.append(service.getFiltroMateriais()[i]);
				if (i < service.getFiltroMateriais().length  - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_MATERIAL_COLETA, buf.toString());
		}
		buf.delete(0, buf.length());
		if (service.getFiltroSetores() != null) {
			for (i = 0; i < service.getFiltroSetores().length; i++ ) {
				buf.append(service.getFiltroSetores()[i]);
				if (i < service.getFiltroSetores().length  - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_SETOR, buf.toString());
		}

		buf.delete(0, buf.length());
		if (service.getFiltroMotivoRecoleta() != null) {
			for (i = 0; i < service.getFiltroMotivoRecoleta().length; i++ ) {
				buf.append(service.getFiltroMotivoRecoleta()[i]);
				if (i < service.getFiltroMotivoRecoleta().length  - 1)
					buf.append(", ");
			}
			varFiltro.put(FILTRO_MOTIVO_RECOLETA, buf.toString());
		}

		// The dates are taken again from the widgets, while the service values only decide whether
		// the key is included.
		if (service.getDataInicial() != null)
			varFiltro.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));

		if (service.getDataFinal() != null)
			varFiltro.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
		
		if (service.getHoraInicial() != null)
			varFiltro.put(FILTRO_HORA_INICIAL, getFiltroData(FILTRO_HORA_INICIAL));
		
		if (service.getHoraFinal() != null)
			varFiltro.put(FILTRO_HORA_FINAL, getFiltroData(FILTRO_HORA_FINAL));

		if (service.getFiltroIntervaloHora() != null)
			varFiltro.put(FILTRO_INTERVALO_HORA, getFiltroCombo(FILTRO_INTERVALO_HORA));

		if (service.getFiltroApresentarHistorico() != null)
			varFiltro.put(FILTRO_APRESENTAR_HISTORICO, getFiltroCombo(FILTRO_APRESENTAR_HISTORICO));

		if (service.getFiltroOrdem() != null)
			varFiltro.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
		// Returns a new map on each call; Gerador.executar receives it together with the grid.
		return varFiltro;
	}

	/**
	 * Valida filtro de data.
	 * @return boolean
	 */
	private boolean isDataValida() {
		// The initial date is always required, whether or not the hour interval is ticked.
		if (Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))) {
			Funcoes.mensagem(this, "Campo Data deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return false;
		}
		// With the hour interval ticked, both dates and both hours must be filled; each failure
		// warns the user and re-enables printing because the caller returns without doing so.
		if (getFiltroCheck(FILTRO_INTERVALO_HORA) && (Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))
				|| Funcoes.textoVazio(getFiltroHora(FILTRO_HORA_INICIAL)) 
				|| Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL)) 
				|| Funcoes.textoVazio(getFiltroHora(FILTRO_HORA_FINAL)) ) ) {
			Funcoes.mensagem(this, "Os campos de Data e Hora devem ser preenchidos.", Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
			return false;
		}
		return true;
	}

	/**
	 * Concatena o filtro
	 * @param filtro
	 * @return String
	 */
	private String concatenarFiltro(String[] filtro) {
		StringBuilder buf = new StringBuilder();

		if (filtro != null) {
			for (int i = 0; i < filtro.length; i++) {
				if (i > 0)
					buf.append(", ");
				buf.append(filtro[i]);
			}
			return buf.toString();
		}
		return "";
	}

	/**
	* Retorna o módulo de acesso
	* @return long
	*/
	public static long getModuloAcesso() {
		// Base access module, used in the constructor and as the default in getTipoRelatorio.
		return Long.parseLong("0880101700");
	}

	/**
	* Retorna o modulo liberado para configuração do relatório
	 * @return long
	 */
	public static long getModuloConfigurar() {
		// Separate module code for configuring this report, alongside the access and history
		// modules.
		return Long.parseLong("0880101701");
	}
	
	/**
	 * Retorna o módulo para apresentar histórico da recoleta
	 * @return long
	 */
	public static long getModuloAcessoHistoricoRecoleta() {
		// Module that both shows the history checkbox in the constructor and is switched in by
		// getTipoRelatorio when that box is ticked.
		return Long.parseLong("0880101702");
	}

}
